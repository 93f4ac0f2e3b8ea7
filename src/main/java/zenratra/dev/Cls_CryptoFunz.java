/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS7 padding through the "BC" provider,
 * and carries the ciphertext as Base64 text from Cls_Crypto.Base64. An optional hex layer wraps
 * that Base64 text. The instance methods use the stored master key, and overloads take a key
 * directly. Encryption feeds two random bytes into the cipher ahead of the message, and decryption
 * drops the first two plaintext bytes, so both sides must keep that framing and the same IV.
 */
package zenratra.dev;

import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Cls_CryptoFunz {

    private byte[] m_MasterKey = null;

    public Cls_CryptoFunz(final byte[] MasterKey) {
        // clone copies the array, so later changes to the caller's array do not alter the stored
        // key.
        m_MasterKey = MasterKey.clone();
    }


    public String encrypt(final String MessageToEncrypt) {
        return encrypt(this.m_MasterKey, MessageToEncrypt);
    }

    public void setMasterKey(byte[] MasterKey) {
        m_MasterKey = MasterKey.clone();
    }

    public String encrypt_asHex(final String MessageToEncrypt) {
        String mRV = "";
        try {
            String sRV = encrypt(m_MasterKey, MessageToEncrypt);
            // Hex-encodes the characters of the Base64 text, so "QQ==" becomes "51513D3D". If
            // encrypt returns null, getBytes throws, the catch runs and "" comes back.
            mRV = toHexString(sRV.getBytes());
        } catch (Exception ignored) {
        }
        return mRV;

    }

    public String encrypt(final byte[] MasterKey, final String MessageToEncrypt) {
        final byte[] PaddingBytes = new byte[2];
        byte[] encrypted;
        final SecretKeySpec MasterKeySpec;
        // AES accepts only 16-, 24- or 32-byte keys. Any other length makes init throw, and that
        // is caught below and returns null.
        MasterKeySpec = new SecretKeySpec(MasterKey, "AES");
        try {
            final SecureRandom random = new SecureRandom();
            final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding", "BC");
            // Sixteen zero bytes, the same IV that decrypt uses. The two values must match or the
            // first block decrypts wrongly.
            final byte[] IV = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
            cipher.init(Cipher.ENCRYPT_MODE, MasterKeySpec, new IvParameterSpec(IV));
            // two random leading bytes, dropped again on decryption
            random.nextBytes(PaddingBytes);
            // Two bytes are less than one 16-byte block, so update only buffers them and outputs
            // nothing. doFinal then emits them, together with the message, in the ciphertext.
            cipher.update(PaddingBytes);
            encrypted = cipher.doFinal((MessageToEncrypt).getBytes());
        } catch (final Exception e) {
            e.printStackTrace();
            return null;
        }
        return Cls_Crypto.Base64.encode(encrypted);
    }

    public String decrypt(final String EncryptMessage) {
        return decrypt(m_MasterKey, EncryptMessage);
    }

    public String decrypt_fromHEX(final String EncryptMessage) {
        String mRV = "";
        try {
            // Reverses encrypt_asHex: the hex pairs become the Base64 characters again. Malformed
            // hex throws, and the method returns "".
            String sHexMessage = new String(getBytesfromHexString(EncryptMessage));

            mRV = decrypt(m_MasterKey, sHexMessage);

        } catch (Exception ignored) {
        }
        return mRV;
    }

    public String decrypt(final byte[] MasterKey, final String EncryptMessage) {
        byte[] decrypted;
        final byte[] decoded_in;
        final SecretKeySpec MasterKeySpec;
        try {
            decoded_in = Cls_Crypto.Base64.decode(EncryptMessage);
            MasterKeySpec = new SecretKeySpec(MasterKey, "AES");
            final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding", "BC");
            final byte[] IV = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
            cipher.init(Cipher.DECRYPT_MODE, MasterKeySpec, new IvParameterSpec(IV));
            decrypted = cipher.doFinal(decoded_in);
            // Skips the two random leading bytes and decodes the rest as UTF-8.
            return (new String(decrypted, 2, decrypted.length - 2, "UTF8"));
        } catch (final BadPaddingException BPE) {
            // wrong key or corrupted data: silently return null
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static byte[] getBytesfromHexString(String HexString) {
        final byte[] mRV;

        // Each pair of hex digits yields one byte. For "0AFF" the loop gives {0x0A, (byte) 0xFF},
        // where 255 is cast to -1. An odd length makes the last substring throw.
        mRV = new byte[HexString.length() / 2];
        String sItem;
        for (int i = 0; i < HexString.length(); i = i + 2) {
            sItem = HexString.substring(i, i + 2);
            mRV[i / 2] = (byte) Integer.parseInt(sItem, 16);
        }
        return mRV;
    }

    public static String toHexString(byte[] bytes) {
        final char hexDigit[] = {
                '0', '1', '2', '3', '4', '5', '6', '7',
                '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
        };
        final char[] buf = new char[bytes.length * 2];
        for (int i = 0, x = 0; i < bytes.length; i++) {
            // Masking maps a signed byte to 0..255, so -1 becomes 255 and is written as "FF".
            final int b = bytes[i] & 0xff;
            buf[x++] = hexDigit[b / 16];
            buf[x++] = hexDigit[b % 16];
        }
        return new String(buf);
    }

}
