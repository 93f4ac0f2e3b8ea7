/*
 * Checks the screens around the main list: backup, app info, the rate prompt, exit, the menu
 * screen and the tool screen. Each test either starts the main screen through the Device helpers
 * and follows the intents it sends, or builds a screen alone and reads its result. The rate prompt
 * test uses newStart directly, as startMain would hide the prompt.
 */
package zenratra.dev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Jobs 13 to 18: backup, app info, rate prompt, exit, menu screen and tool screen. */
public class ScreensTest extends Device {

    @Test
    public void backupZipsDataFolderAndOffersItToMail() throws Exception {
        startMain();
        add(0, 0, "Sketch", "", "", "", "");
        Frm_DrawNote draw = openNote();
        DrawNoteTest.stroke(draw.m_drawView, 1, 1, 2, 2);
        click(draw, R.id.frmDraw_btSave);

        // The backup goes out as a chooser around a send-multiple intent. Its zip, named with 14
        // digits, sits beside hpaddata.
        click(main.get(), R.id.btSendBackup);
        Intent chooser = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("/hpaddata"));
        ArrayList<Uri> attached = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        File zip = new File(attached.get(0).getPath());
        assertTrue(zip.getName().matches("bckZenraTra\\d{14}\\.zip"));
        assertEquals(data.getParentFile(), zip.getParentFile());
        List<String> names = new ArrayList<>();
        try (ZipFile z = new ZipFile(zip)) {
            for (ZipEntry e : Collections.list(z.entries())) names.add(e.getName());
        }
        Collections.sort(names);
        // With no key set, the zip holds only the note file and main0.xml.
        assertEquals(List.of("hpaddata/atchnote/" + Frm_Main.m_MainDoc.m_Items.get(0).m_CreaNomeNota(), "hpaddata/main0.xml"), names);
    }

    @Test
    public void appInfoShowsManifestVersion() {
        startMain();
        click(main.get(), R.id.frmMain_btImageButton_HPIcon);
        Frm_AppInfo info = open(main.get(), Frm_AppInfo.class);
        // The info title ends with the version in parentheses. OK closes the screen, and the
        // menu's Info opens it again.
        assertTrue(((TextView) info.findViewById(R.id.lblTitle_frmInfo)).getText().toString().endsWith("(v1.9.5)"));
        click(info, R.id.btOk_frmInfo);
        assertTrue(info.isFinishing());
        shadowOf(main.get()).clickMenuItem(R.id.menuInfo);
        open(main.get(), Frm_AppInfo.class);
    }

    @Test
    public void ratePromptEverySecondStartUntilDiscarded() {
        // Starts 2, 4 and 6 show the prompt and starts 1, 3 and 8 do not. Rate opens the store
        // page, and Remainders only puts the prompt off. Discard at start 6 sets FLAGDISCARDRATE,
        // so start 8, which would be a prompt start, shows none.
        assertNull(shadowOf(newStart()).getNextStartedActivity());
        frm_RateApp rate = open(newStart(), frm_RateApp.class);
        click(rate, R.id.frmRateApp_BtOKRateIt);
        assertEquals(Uri.parse("market://details?id=zenratra.dev"), shadowOf(rate).getNextStartedActivity().getData());
        assertTrue(rate.isFinishing());
        assertNull(shadowOf(newStart()).getNextStartedActivity());
        click(open(newStart(), frm_RateApp.class), R.id.frmRateApp_BtRemainders);
        newStart();
        rate = open(newStart(), frm_RateApp.class);
        click(rate, R.id.frmRateApp_Discard);
        assertTrue(rate.isFinishing());
        assertTrue(app.getSharedPreferences("hidpadprefs", Context.MODE_PRIVATE).getBoolean("FLAGDISCARDRATE", false));
        newStart();
        assertNull(shadowOf(newStart()).getNextStartedActivity());
    }

    @Test
    public void exitFinishesMain() {
        startMain();
        shadowOf(main.get()).clickMenuItem(R.id.menuExit);
        assertTrue(main.get().isFinishing());
    }

    @Test
    public void menuScreenResultsAreActedOn() {
        // The first three buttons return RESULT_OK with their reply, and the main screen then
        // starts the matching screen. Cancel returns RESULT_CANCELED with "NOTHING" and nothing is
        // started.
        int[] buttons = {R.id.btNewItem_frmMenu, R.id.btMasterKeyUpdate_frmMenu, R.id.btAddInfo_frmAddInfo, R.id.btAnnulla_frmMenu};
        String[] replies = {"ADDNEW", "CHANGE", "APPINFO", "NOTHING"};
        Class<?>[] then = {Frm_Edit_Item.class, Frm_MasterKey_Update.class, Frm_AppInfo.class, null};
        startMain();
        for (int i = 0; i < buttons.length; i++) {
            main.get().startActivityForResult(new Intent(main.get(), Frm_Menu.class), 1);
            Frm_Menu menu = open(main.get(), Frm_Menu.class);
            click(menu, buttons[i]);
            assertEquals(then[i] == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, shadowOf(menu).getResultCode());
            assertEquals(replies[i], shadowOf(menu).getResultIntent().getStringExtra("OPREQ"));
            back(menu);
            Intent next = shadowOf(main.get()).getNextStartedActivity();
            assertEquals(then[i] == null ? null : then[i].getName(), next == null ? null : next.getComponent().getClassName());
        }
    }

    @Test
    public void toolScreenStoresFirstRealChange() {
        int[] spinners = {R.id.spinnerTool, R.id.spinnerPenColor, R.id.spinnerBrush, R.id.spinnerBackground};
        int[] picks = {1, 2, 3, 1};
        // The starting values are set so that each pick below is a change. Each fresh tool screen
        // closes with RESULT_OK and "TOOLPROC" "OK" after one pick.
        Cls_GlobalProp.m_Prop_ToolSelected = 1;
        Cls_GlobalProp.m_Prop_IndexPrefsColor = Color.BLACK;
        Cls_GlobalProp.m_Prop_IndexPrefsBrush = 4;
        Cls_GlobalProp.m_Prop_CurrentBackground = "COPYBOOK";
        for (int i = 0; i < spinners.length; i++) {
            frm_Tool tool = Robolectric.buildActivity(frm_Tool.class).setup().get();
            pick(tool, spinners[i], picks[i]);
            assertTrue(tool.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(tool).getResultCode());
            assertEquals("OK", shadowOf(tool).getResultIntent().getStringExtra("TOOLPROC"));
        }
        // Tool position 1 gives 2, color position 2 gives red, brush position 3 gives 6 and
        // background position 1 gives "POST-IT".
        assertEquals(List.of(2, Color.RED, 6, "POST-IT"), List.of(Cls_GlobalProp.m_Prop_ToolSelected,
                Cls_GlobalProp.m_Prop_IndexPrefsColor, Cls_GlobalProp.m_Prop_IndexPrefsBrush, Cls_GlobalProp.m_Prop_CurrentBackground));
    }
}
