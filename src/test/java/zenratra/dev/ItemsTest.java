/*
 * Works the main list as a user would. Items are added, edited and removed through the edit
 * screen, and rows are read from the list's adapter. A fresh data object loaded from the files
 * shows what was saved. Tests that need protected items log in first with firstKey.
 */
package zenratra.dev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Jobs 2 and 8 to 11: the main list, its search, and adding, editing, removing and using items. */
public class ItemsTest extends Device {

    @Test
    public void searchMatchesAnyCaseSortedAndProtectedOnlyAfterLogin() {
        // Items four and two are protected. The search for "MAIL" ignores case and skips "Bank",
        // and the results are sorted without regard to case, so "apple mail" comes before "Mail
        // box".
        startMain();
        firstKey("key1");
        add(0, 0, "Mail box", "me", "pw", "", "");
        add(0, 1, "Bank", "u", "p", "", "");
        add(0, 0, "apple mail", "", "", "", "");
        add(0, 2, "Mailing secret", "", "", "", "");
        type(main.get(), R.id.txtFind, "MAIL");
        click(main.get(), R.id.frmMain_btSearchIcon);
        assertEquals(Arrays.asList("apple mail", "Mail box", "Mailing secret"), rows());

        // A new start logs off, so only the two open matches are shown.
        startMain();
        type(main.get(), R.id.txtFind, "mail");
        click(main.get(), R.id.frmMain_btSearchIcon);
        assertEquals(Arrays.asList("apple mail", "Mail box"), rows());
    }

    @Test
    public void addWhileLoggedOffIsOpenAndBlankDescriptionBecomesDate() throws Exception {
        startMain();
        // The menu's Add starts the edit screen with MODALITA "1". Taking that intent here leaves
        // the add button's intent as the next one that open() reads.
        shadowOf(main.get()).clickMenuItem(R.id.menuAdd);
        assertEquals("1", shadowOf(main.get()).getNextStartedActivity().getStringExtra("MODALITA"));
        click(main.get(), R.id.frmMain_btAdd);
        Frm_Edit_Item edit = open(main.get(), Frm_Edit_Item.class);
        Spinner privacy = edit.findViewById(R.id.spinnerPrivacy);
        // While logged off, the privacy spinner is disabled and fixed at Open, so fill skips it.
        assertFalse(privacy.isEnabled());
        assertEquals("Open", privacy.getSelectedItem());
        // Type position 1 (Phone) hides the account fields and shows the phone field. The blank
        // description " " is replaced with a text that holds digits.
        fill(edit, 1, 0, " ", "", "", "5550101", "");
        assertEquals(View.GONE, edit.findViewById(R.id.frmEdit_LinearLayoutAccount).getVisibility());
        assertEquals(View.VISIBLE, edit.findViewById(R.id.frmEdit_LinearLayoutPhone).getVisibility());
        click(edit, R.id.btConfermaEditPwd);
        back(edit);

        String date = rows().get(0);
        assertTrue(date, date.matches(".*\\d.*"));
        String saved = new String(Files.readAllBytes(new File(data, "main0.xml").toPath()));
        // The phone number is not stored as plain text in main0.xml.
        assertFalse(saved.contains("5550101"));
        Cls_MainData reread = new Cls_MainData(app);
        reread.m_LoadData("");
        Cls_MainData.HPItem item = reread.m_Items.get(0);
        // The stored codes differ from the spinner positions. Phone at position 1 is stored as
        // type 2, and Open at position 0 as privacy 1.
        assertEquals(Arrays.asList(2, 1, "5550101", date),
                Arrays.asList(item.m_nItemType, item.m_nPrivacyCategory, item.m_Telefono, item.m_Descrizione));
    }

    @Test
    public void editShowsTheItemAndSavesChanges() {
        startMain();
        add(0, 0, "Old", "user", "pw", "", "a note");
        rowControl(0, "Edit").performClick();
        Frm_Edit_Item edit = open(main.get(), Frm_Edit_Item.class);
        // Edit opens the same screen with MODALITA "2" and the saved fields filled in.
        assertEquals("2", edit.getIntent().getStringExtra("MODALITA"));
        assertEquals("user", ((TextView) edit.findViewById(R.id.txtAccount)).getText().toString());
        assertEquals("a note", ((TextView) edit.findViewById(R.id.txtAddNote)).getText().toString());
        type(edit, R.id.txtDescr, "New");
        type(edit, R.id.txtPassword, "pw2");
        click(edit, R.id.btConfermaEditPwd);
        back(edit);

        // The new description and password reach both the list and the file, and the account is
        // unchanged.
        assertEquals(Collections.singletonList("New"), rows());
        Cls_MainData reread = new Cls_MainData(app);
        reread.m_LoadData("");
        assertEquals(Arrays.asList("New", "user", "pw2"), Arrays.asList(reread.m_Items.get(0).m_Descrizione,
                reread.m_Items.get(0).m_Account, reread.m_Items.get(0).m_Password));
    }

    @Test
    public void removeDeletesTheItemAndItsNote() {
        startMain();
        add(0, 0, "Keep", "", "", "", "");
        add(0, 0, "Drop", "", "", "", "");
        // The list is sorted, so "Drop" is row 0, while in the data it is item 1, having been
        // added second. The note is drawn on "Drop".
        Frm_DrawNote draw = openNote();
        DrawNoteTest.stroke(draw.m_drawView, 10, 10, 50, 50);
        click(draw, R.id.frmDraw_btSave);
        File note = new File(data, "atchnote/" + Frm_Main.m_MainDoc.m_Items.get(1).m_CreaNomeNota());
        assertTrue(note.exists());

        rowControl(0, "Remove").performClick();
        Frm_Edit_Item remove = open(main.get(), Frm_Edit_Item.class);
        // Remove opens the edit screen with its fields disabled. Confirming deletes the item and
        // its note file.
        assertFalse(remove.findViewById(R.id.txtDescr).isEnabled());
        click(remove, R.id.btConfermaEditPwd);
        back(remove);
        assertEquals(Collections.singletonList("Keep"), rows());
        assertFalse(note.exists());
    }

    @Test
    public void rowDetailsCopyCallAndSms() {
        startMain();
        add(0, 0, "Site", "joe", "secret", "", "");
        add(1, 0, "Mom", "", "", "5550101", "");
        // The list is sorted, so "Mom" is row 0 and "Site" is row 1. Clicking the label shows the
        // detail, and a second click hides it.
        View site = row(1);
        View detail = site.findViewById(R.id.listitem_detail);
        site.findViewById(R.id.label1).performClick();
        assertEquals(View.VISIBLE, detail.getVisibility());
        site.findViewById(R.id.label1).performClick();
        assertEquals(View.GONE, detail.getVisibility());

        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The User and Pwd buttons copy the field to the clipboard and show a toast.
        rowControl(1, "User").performClick();
        assertEquals("joe", clipboard.getText().toString());
        assertEquals("USERNAME Field Copied!", ShadowToast.getTextOfLatestToast());
        rowControl(1, "Pwd").performClick();
        assertEquals("secret", clipboard.getText().toString());
        assertEquals("PASSWORD Field Copied!", ShadowToast.getTextOfLatestToast());

        View mom = row(0);
        // The call button is hidden on a password item. On a phone item, call and SMS start dial
        // and send-to intents for "tel:" and "smsto:" with the number.
        assertEquals(View.GONE, site.findViewById(R.id.frmEdit_btImageButton_Call).getVisibility());
        mom.findViewById(R.id.frmEdit_btImageButton_Call).performClick();
        Intent dial = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5550101", dial.getDataString());
        mom.findViewById(R.id.frmEdit_btImageButton_SMS).performClick();
        Intent sms = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:5550101", sms.getDataString());
    }
}
