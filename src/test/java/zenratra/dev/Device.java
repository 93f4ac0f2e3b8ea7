package zenratra.dev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The device's part for every test: external storage mounted, storage permission granted, a clean
 * hpaddata/. Then screens are opened from the intents the app sends, and results handed back.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Device {
    Application app;
    File data;
    ActivityController<Frm_Main> main;
    private Activity opener;
    private Intent opened;

    @Before
    public void device() {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        data = new File(Environment.getExternalStorageDirectory(), "hpaddata");
        delete(data);
    }

    static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) for (File c : children) delete(c);
        f.delete();
    }

    /** Starts the main screen; one that runs already is closed first, as at a new start of the app. */
    Frm_Main newStart() {
        if (main != null) main.pause().stop().destroy();
        main = Robolectric.buildActivity(Frm_Main.class).setup();
        return main.get();
    }

    /** A new start whose rate prompt, if one opens (ScreensTest tests it), is put off. */
    Frm_Main startMain() {
        if (shadowOf(newStart()).peekNextStartedActivity() != null)
            click(open(main.get(), frm_RateApp.class), R.id.frmRateApp_BtRemainders);
        return main.get();
    }

    /** Opens the screen that `from` started last, with the intent it sent. */
    <T extends Activity> T open(Activity from, Class<T> screen) {
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        opener = from;
        opened = started;
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    /** The opened screen has finished: its result, if any, goes back, and the main screen resumes. */
    void back(Activity screen) {
        assertTrue(screen.isFinishing());
        main.pause();
        if (shadowOf(screen).getResultIntent() != null)
            shadowOf(opener).receiveResult(opened, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        main.resume();
    }

    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /** Picks a spinner's entry as a user would; its listener runs on the next layout. */
    static void pick(Activity screen, int id, int position) {
        ((Spinner) screen.findViewById(id)).setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Fills the open edit screen: type 0 Password, 1 Phone; privacy 0 Open, 1 Protected, 2 Critical. */
    static void fill(Frm_Edit_Item edit, int type, int privacy, String descr, String account, String password, String phone, String note) {
        pick(edit, R.id.spinnerTypeNote, type);
        if (edit.findViewById(R.id.spinnerPrivacy).isEnabled()) pick(edit, R.id.spinnerPrivacy, privacy);
        type(edit, R.id.txtDescr, descr);
        type(edit, R.id.txtAccount, account);
        type(edit, R.id.txtPassword, password);
        type(edit, R.id.frmEdit_txtPhone, phone);
        type(edit, R.id.txtAddNote, note);
    }

    /** Adds an item with the add button and the edit screen. */
    void add(int type, int privacy, String descr, String account, String password, String phone, String note) {
        click(main.get(), R.id.frmMain_btAdd);
        Frm_Edit_Item edit = open(main.get(), Frm_Edit_Item.class);
        fill(edit, type, privacy, descr, account, password, phone, note);
        click(edit, R.id.btConfermaEditPwd);
        back(edit);
    }

    /** Sets the first master key with the key button. */
    void firstKey(String key) {
        click(main.get(), R.id.btKey);
        Frm_MasterKey_Update update = open(main.get(), Frm_MasterKey_Update.class);
        type(update, R.id.txtMasterKey, key);
        type(update, R.id.txtMasterKeyReType, key);
        click(update, R.id.btOk_frmUpdKey);
        back(update);
    }

    /** The key button while a key exists: logs in with the key, or logs off. */
    Frm_MasterKey_Input keyButton(String key) {
        click(main.get(), R.id.btKey);
        Frm_MasterKey_Input input = open(main.get(), Frm_MasterKey_Input.class);
        if (key != null) type(input, R.id.txtInputMasterKey, key);
        click(input, R.id.btSetPwd_frmInsertPwd);
        if (input.isFinishing()) back(input);
        return input;
    }

    /** The first row's note button: the drawing screen for its item. */
    Frm_DrawNote openNote() {
        rowControl(0, "Note").performClick();
        return open(main.get(), Frm_DrawNote.class);
    }

    /** The descriptions that the main list shows, in order. */
    List<String> rows() {
        ListView list = main.get().findViewById(R.id.addresslst);
        List<String> rows = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
            rows.add(((TextView) row(i).findViewById(R.id.label1)).getText().toString());
        return rows;
    }

    /** The row control that shows this word. */
    View rowControl(int position, String word) {
        ArrayList<View> found = new ArrayList<>();
        row(position).findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    View row(int position) {
        ListView list = main.get().findViewById(R.id.addresslst);
        return list.getAdapter().getView(position, null, list);
    }
}
