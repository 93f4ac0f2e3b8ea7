/*
 * Checks the item drawing screen and the note file. Strokes go in as raw touch events, the
 * recorded taps are read back as text, and dialogs are answered by pressing a button of the newest
 * dialog. The first two tests go through the main screen and an item made with the Device helpers.
 * The last two drive the note class directly, with the fixed name "0000" and a key text set by
 * hand, so they need no screen.
 */
package zenratra.dev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Job 12: the drawn note of an item, and the note file's rules. */
public class DrawNoteTest extends Device {

    /** One finger stroke from (x1,y1) to (x2,y2) on the drawing view. */
    static void stroke(View view, float x1, float y1, float x2, float y2) {
        // All three events share one timestamp. A stroke here is one down, one move and one up,
        // and the assertions below show that the view records the down and move points and then
        // adds a (-10,-10) tap on lift.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x2, y2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x2, y2, 0));
    }

    /**
     * Writes each tap as "x,y " in float form, so taps at (10,20) and (30,40) give "10.0,20.0
     * 30.0,40.0 ".
     */
    static String taps(cls_FingerNote note) {
        StringBuilder s = new StringBuilder();
        for (cls_FingerNoteTap tap : note.m_Taps) s.append(tap.m_X).append(',').append(tap.m_Y).append(' ');
        return s.toString();
    }

    /**
     * Idles the main looper after the click so that the dialog's handler has run before the next
     * assertion.
     */
    static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void drawSaveAndReopenWithTheItemsOwnKey() throws Exception {
        startMain();
        add(0, 0, "Sketch", "", "", "", "");
        // Debug mode is on only while the note opens. The loop below checks that nothing logged in
        // that time holds the part of the item's key after the ';'.
        Cls_Funz.bFlagModalitaDebug = true;
        Frm_DrawNote draw = openNote();
        Cls_Funz.bFlagModalitaDebug = false;
        // Opening the note gives the item a key text with a ';'. A fresh data object read from the
        // files returns the same text, so the key was saved with the item.
        String key = Frm_Main.m_MainDoc.m_Items.get(0).m_sUUIDCoding;
        assertTrue(key.contains(";"));
        for (ShadowLog.LogItem log : ShadowLog.getLogs()) assertFalse(log.msg.contains(key.split(";")[1]));
        Cls_MainData reread = new Cls_MainData(app);
        reread.m_LoadData("");
        assertEquals(key, reread.m_Items.get(0).m_sUUIDCoding);

        stroke(draw.m_drawView, 10, 20, 30, 40);
        assertEquals("10.0,20.0 30.0,40.0 -10.0,-10.0 ", taps(draw.m_oNote));
        click(draw, R.id.frmDraw_btSave);
        assertTrue(draw.isFinishing());
        File file = new File(data, "atchnote/" + Frm_Main.m_MainDoc.m_Items.get(0).m_CreaNomeNota());
        // The saved file must not hold the hex form of the plain text "10;20".
        assertFalse(new String(Files.readAllBytes(file.toPath())).contains(Cls_CryptoFunz.toHexString("10;20".getBytes())));

        // Reopening keeps the item's key and reads the same three taps back.
        Frm_DrawNote again = openNote();
        assertEquals(key, Frm_Main.m_MainDoc.m_Items.get(0).m_sUUIDCoding);
        assertEquals("10.0,20.0 30.0,40.0 -10.0,-10.0 ", taps(again.m_oNote));
    }

    @Test
    public void eraserClearAndCancelAsk() {
        startMain();
        add(0, 0, "Sketch", "", "", "", "");
        Frm_DrawNote draw = openNote();
        stroke(draw.m_drawView, 100, 100, 200, 200);
        // The first pencil click switches to the eraser, which the red pen icon shows.
        click(draw, R.id.frmDraw_btPencil);
        assertEquals(R.drawable.pen_red, shadowOf(((ImageButton) draw.findViewById(R.id.frmDraw_btPencil)).getDrawable()).getCreatedFromResId());
        // The eraser touch at (105,94) lies 5 and 6 away from the tap at (100,100), so that tap
        // becomes (-10,-10). The tap at (200,200) stays.
        stroke(draw.m_drawView, 105, 94, 105, 94);
        assertEquals("-10.0,-10.0 200.0,200.0 -10.0,-10.0 ", taps(draw.m_oNote));
        click(draw, R.id.frmDraw_btPencil);
        // A second click goes back to tool 1.
        assertEquals(1, Cls_GlobalProp.m_Prop_ToolSelected);

        // Clear-all asks first. No keeps the three taps, and Yes empties the list.
        click(draw, R.id.frmDraw_btClearAll);
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(3, draw.m_oNote.m_Taps.size());
        click(draw, R.id.frmDraw_btClearAll);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, draw.m_oNote.m_Taps.size());

        // A directory at the note file's path makes the save fail, and the screen then stays open.
        // The directory is removed afterwards.
        File blocked = new File(data, "atchnote/" + Frm_Main.m_MainDoc.m_Items.get(0).m_CreaNomeNota());
        assertTrue(new File(blocked, "in-the-way").mkdirs());
        click(draw, R.id.frmDraw_btSave);
        assertFalse(draw.isFinishing());
        delete(blocked);

        // Cancel also asks first, and Yes closes the screen. No note file exists afterwards,
        // because nothing was saved.
        click(draw, R.id.frmDraw_btCancel);
        assertFalse(draw.isFinishing());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(draw.isFinishing());
        assertFalse(new File(data, "atchnote/" + Frm_Main.m_MainDoc.m_Items.get(0).m_CreaNomeNota()).exists());
    }

    @Test
    public void noteReadsBackOnlyWithItsKeyAndEraseTakesTheSquare() {
        // The key text is set before the save. A reader with the same text gets both taps and the
        // color back, and a reader with another text gets no taps.
        cls_FingerNote note = new cls_FingerNote("0000");
        note.m_sHexStringCoding = "seed";
        note.m_AddPoint(100, 100, 0xFF0000FF, 6, true);
        note.m_AddPoint(106.5f, 100, 0xFF0000FF, 6, true);
        note.m_SaveNote();
        File file = new File(data, "atchnote/" + note.m_NoteFileName);

        cls_FingerNote same = new cls_FingerNote("0000");
        same.m_sHexStringCoding = "seed";
        assertTrue(same.m_LoadFromFile(file, false));
        assertEquals("100.0,100.0 106.5,100.0 ", taps(same));
        assertEquals(0xFF0000FF, same.m_Taps.get(0).m_Color);
        cls_FingerNote other = new cls_FingerNote("0000");
        other.m_sHexStringCoding = "other";
        other.m_LoadFromFile(file, false);
        assertEquals(0, other.m_Taps.size());

        // Erasing takes a square around the point. (94,106) is exactly 6 from (100,100) on both
        // axes and erases it. (100,93.5) is 6.5 from (106.5,100) on both axes and erases nothing.
        assertTrue(same.m_ErasePoint(94, 106));
        assertEquals("-10.0,-10.0 106.5,100.0 ", taps(same));
        assertFalse(same.m_ErasePoint(100, 93.5f));
    }

    @Test
    public void removeDeletesTheSavedFileAndAFailedSaveSaysSo() {
        // No key text is set here, and the save still succeeds. Remove deletes the file, and a
        // directory placed at the same path makes the next save return false.
        cls_FingerNote note = new cls_FingerNote("0000");
        note.m_AddPoint(1, 1, 0xFF0000FF, 6, true);
        assertTrue(note.m_SaveNote());
        File file = new File(data, "atchnote/" + note.m_NoteFileName);
        assertTrue(file.exists());
        note.m_RemoveNote();
        assertFalse(file.exists());

        assertTrue(new File(file, "in-the-way").mkdirs());
        assertFalse(note.m_SaveNote());
    }
}
