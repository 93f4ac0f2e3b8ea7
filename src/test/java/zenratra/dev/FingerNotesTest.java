/*
 * Drives the finger-notes notebook on top of a started main screen. Notes are taken with next and
 * previous, given a point, saved, loaded again and deleted, and the tests check the files in
 * hpaddata. Note names carry the time to the second, so a test that makes two notes waits one
 * second on the looper clock between them.
 */
package zenratra.dev;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;

import java.io.File;
import java.time.Duration;

import org.junit.Test;

/** Job 19: the finger-notes notebook. */
public class FingerNotesTest extends Device {

    /** The note names carry the time to the second: let one pass. */
    static void aSecondLater() {
        // Advances the main looper clock by one second, so that the next note gets a different
        // name from the last one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Takes the next note and adds one blue point, so the note has a change to save.
     */
    static cls_FingerNotes.inner_cls_FingerNote drawn(cls_FingerNotes book) {
        cls_FingerNotes.inner_cls_FingerNote note = book.m_GetNextNote();
        note.m_AddPoint(1, 2, Color.BLUE, 4, true);
        return note;
    }

    @Test
    public void nextAddsAtTheEndSavesModifiedAndPreviousStopsAtFirst() {
        cls_FingerNotes book = new cls_FingerNotes(startMain());
        cls_FingerNotes.inner_cls_FingerNote first = book.m_GetNextNote();
        // Next on an unchanged note returns that same note and adds nothing.
        assertSame(first, book.m_GetNextNote());
        assertEquals(1, book.m_Items.size());
        first.m_AddPoint(1, 2, Color.BLUE, 4, true);
        aSecondLater();
        // Once the first note has a point, next saves it (file written, modified flag cleared) and
        // adds a second note at index 1.
        cls_FingerNotes.inner_cls_FingerNote second = book.m_GetNextNote();
        assertNotSame(first, second);
        assertEquals(1, book.m_SelectedIndexNote);
        assertTrue(new File(data, first.m_NoteFileName).exists());
        assertFalse(first.bFlagNoteModified);
        // Previous stops at the first note, so calling it twice still returns the first note.
        assertSame(first, book.m_GetPrevNote());
        assertSame(first, book.m_GetPrevNote());
        assertSame(second, book.m_GetNextNote());
        assertEquals(2, book.m_Items.size());
    }

    @Test
    public void loadAllReadsNamesThenStrokesAndBackground() {
        cls_FingerNotes book = new cls_FingerNotes(startMain());
        cls_FingerNotes.inner_cls_FingerNote note = drawn(book);
        note.m_sBackgroundCode = "DARK";
        book.m_SaveCurrentIfModified();

        // A fresh notebook loads only the names at first. The note has no taps and the background
        // reads "COPYBOOK" until the full load reads the stroke and "DARK".
        cls_FingerNotes loaded = new cls_FingerNotes(main.get());
        assertTrue(loaded.m_LoadAllNotes());
        assertEquals(1, loaded.m_Items.size());
        assertEquals("COPYBOOK", loaded.m_GetSelectedBackground());
        assertSame(loaded.m_Items.get(0), loaded.m_GetPrevNote());
        assertEquals(0, loaded.m_SelectedIndexNote);
        cls_FingerNotes.inner_cls_FingerNote read = loaded.m_GetIndexNote(0);
        assertEquals(note.m_NoteFileName, read.m_NoteFileName);
        assertEquals(0, read.m_Taps.size());
        assertTrue(read.m_LoadFromFileComplete());
        assertEquals(Color.BLUE, read.m_Taps.get(0).m_Color);
        assertEquals("DARK", loaded.m_GetSelectedBackground());
        // Nothing besides hpaddata appears in the storage root.
        assertArrayEquals(new String[] {"hpaddata"}, data.getParentFile().list());
    }

    @Test
    public void deleteCurrentKeepsTheLastNoteAndDeleteAllEmptiesTheFolder() throws Exception {
        cls_FingerNotes book = new cls_FingerNotes(startMain());
        cls_FingerNotes.inner_cls_FingerNote first = drawn(book);
        aSecondLater();
        cls_FingerNotes.inner_cls_FingerNote second = drawn(book);
        book.m_SaveCurrentIfModified();
        // Deleting the current second note removes its file and selects the first note. Deleting
        // the only note left returns false and keeps the note and its file, though the note then
        // has no taps.
        assertTrue(book.m_DeleteCurrentNote());
        assertFalse(new File(data, second.m_NoteFileName).exists());
        assertEquals(0, book.m_SelectedIndexNote);
        assertSame(first, book.m_GetSelectedNote());

        assertFalse(book.m_DeleteCurrentNote());
        assertEquals(1, book.m_Items.size());
        assertTrue(new File(data, first.m_NoteFileName).exists());
        assertEquals(0, first.m_Taps.size());

        // Delete-all leaves hpaddata empty.
        assertTrue(book.m_DeleteAllNotes());
        assertEquals(0, data.list().length);

        // With a plain file in place of hpaddata, the directory check returns false.
        assertTrue(data.delete() && data.createNewFile());
        assertFalse(Cls_Funz.m_checkDirectoryApp("hpaddata"));
    }
}
