package zenratra.dev;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Cls_Crypto {

    /**
     * AES-256 key for a text (the empty text too): HMAC-SHA256 of the text, keyed with the app's
     * root tag, so the same text always gives the same 32 bytes.
     */
    public static byte[] hmacFromPassword(final String Password) {
        try {
            final Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(Cls_GlobalProp.ROOT_TAG.getBytes("UTF8"), "HmacSHA256"));
            return mac.doFinal(Password.getBytes("UTF8"));
        } catch (final Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Text form of the cipher bytes kept in the data files: Base64 on one line, plain ASCII, so
     * that Cls_CryptoFunz can carry it as hex.
     */
    public static class Base64 {

        public static String encode(final byte[] Data) {
            return android.util.Base64.encodeToString(Data, android.util.Base64.NO_WRAP);
        }

        public static byte[] decode(final String Text) {
            return android.util.Base64.decode(Text, android.util.Base64.NO_WRAP);
        }
    }
}
