/*
 * Sets, checks, changes and drops the master key through the key button, the menu and the two key
 * screens. Results are read from toasts, the key icon's drawable, the list rows and a fresh data
 * object.
 */
package zenratra.dev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;
import android.widget.ImageButton;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Jobs 3 to 7: the master key. */
public class MasterKeyTest extends Device {

    /**
     * Returns the drawable resource the key button shows: key_icon2 while logged in and key_icon1
     * while logged off.
     */
    int keyIcon() {
        return shadowOf(((ImageButton) main.get().findViewById(R.id.btKey)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void firstKeyWritesBothFilesAndLogsIn() {
        startMain();
        // With no key set, the key button shows a toast and opens the update screen, where the
        // current-key field is disabled.
        click(main.get(), R.id.btKey);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Master Key is not defined"));
        Frm_MasterKey_Update update = open(main.get(), Frm_MasterKey_Update.class);
        assertFalse(update.findViewById(R.id.txtCurrentPassword).isEnabled());
        type(update, R.id.txtMasterKey, "key1");
        type(update, R.id.txtMasterKeyReType, "key1");
        click(update, R.id.btOk_frmUpdKey);
        back(update);

        // The first key writes both data files and logs in, and a fresh data object accepts the
        // key.
        assertTrue(new File(data, "main0.xml").exists());
        assertTrue(new File(data, "main1.xml").exists());
        assertEquals(R.drawable.key_icon2, keyIcon());
        assertTrue(new Cls_MainData(app).m_CheckPwd("key1"));
    }

    @Test
    public void updateRefusesBadKeysAndStaysOpen() {
        startMain();
        firstKey("key1");
        shadowOf(main.get()).clickMenuItem(R.id.menuChangePsw);
        Frm_MasterKey_Update update = open(main.get(), Frm_MasterKey_Update.class);
        // Each row holds the current key, the new key, the retyped key and the expected toast. A
        // key of spaces counts as empty, and a space inside a key or a '#' is refused.
        String[][] cases = {
                {"wrong", "abc", "abc", "Current Key don't match."},
                {"key1", "abc", "abd", "New Key fields don't match."},
                {"key1", " ", " ", "New Key cannot be empty!"},
                {"key1", "a b", "a b", "New Key cannot contains <SPACE> character "},
                {"key1", "ab#1", "ab#1", "New Key contains>invalid characters. Please, check it."},
        };
        for (String[] c : cases) {
            type(update, R.id.txtCurrentPassword, c[0]);
            type(update, R.id.txtMasterKey, c[1]);
            type(update, R.id.txtMasterKeyReType, c[2]);
            click(update, R.id.btOk_frmUpdKey);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
            assertFalse(c[1], update.isFinishing());
        }
    }

    @Test
    public void loginWithTheRightKeyLoadsProtectedItems() {
        startMain();
        firstKey("key1");
        add(0, 1, "Hidden", "", "", "", "");
        add(0, 0, "Shown", "", "", "", "");
        // A new start logs off, so only the open item is shown.
        startMain();
        assertEquals(Collections.singletonList("Shown"), rows());

        // A wrong key shows "Invalid Key" and the screen stays open. The right key closes it and
        // loads the protected item, sorted before "Shown".
        Frm_MasterKey_Input input = keyButton("wrong");
        assertEquals("Invalid Key", ShadowToast.getTextOfLatestToast());
        assertFalse(input.isFinishing());
        type(input, R.id.txtInputMasterKey, "key1");
        click(input, R.id.btSetPwd_frmInsertPwd);
        back(input);
        assertEquals(Arrays.asList("Hidden", "Shown"), rows());
        assertEquals(R.drawable.key_icon2, keyIcon());
    }

    @Test
    public void logOffHidesProtectedItems() {
        startMain();
        firstKey("key1");
        add(0, 2, "Critical", "", "", "", "");
        add(0, 0, "Open", "", "", "", "");
        // While logged in, the key screen's button reads "Log Off Key". Pressing it with no key
        // typed hides the critical item and restores the logged-off icon.
        Frm_MasterKey_Input input = keyButton(null);
        assertEquals("Log Off Key", ((Button) input.findViewById(R.id.btSetPwd_frmInsertPwd)).getText().toString());
        assertEquals(Collections.singletonList("Open"), rows());
        assertEquals(R.drawable.key_icon1, keyIcon());
    }

    @Test
    public void changeKeyRewritesProtectedFileAndNeedsLogin() {
        startMain();
        firstKey("key1");
        add(0, 1, "Protected", "", "", "", "");
        shadowOf(main.get()).clickMenuItem(R.id.menuChangePsw);
        Frm_MasterKey_Update update = open(main.get(), Frm_MasterKey_Update.class);
        type(update, R.id.txtCurrentPassword, "key1");
        type(update, R.id.txtMasterKey, "key2");
        type(update, R.id.txtMasterKeyReType, "key2");
        click(update, R.id.btOk_frmUpdKey);
        back(update);
        assertEquals("Password Changed Successfully", ShadowToast.getTextOfLatestToast());

        // After the change, the old key fails and the new key reads the protected item from the
        // file.
        Cls_MainData reread = new Cls_MainData(app);
        assertFalse(reread.m_CheckPwd("key1"));
        reread.m_LoadData("key2");
        assertEquals("Protected", reread.m_Items.get(0).m_Descrizione);

        // After a new start nobody is logged in, so the change menu shows a toast and starts no
        // screen.
        startMain();
        shadowOf(main.get()).clickMenuItem(R.id.menuChangePsw);
        assertEquals("Login using Master Key before you change it", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main.get()).getNextStartedActivity());
    }
}
