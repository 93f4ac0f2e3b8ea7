/*
 * Keeps an ordered, in-memory list of notes, each a list of tap points, plus the index of the note
 * on screen, and ties each note to one XML file in the app's data directory. m_LoadAllNotes fills
 * the list from that directory, reading only each file's name and prefix; a note's taps and
 * settings come from m_LoadFromFileComplete. m_GetNextNote and m_GetPrevNote move the selection,
 * and each first saves the note being left if it was changed. Deletion works on the selected note
 * and keeps the index inside the list. Errors are logged and turned into null or false returns
 * rather than thrown.
 */
package zenratra.dev;

import android.graphics.Color;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class cls_FingerNotes
{
    /**
     * Index into m_Items of the note on screen; -1 means nothing is selected yet. It is changed by
     * m_GetIndexNote, m_GetNextNote, m_GetPrevNote and m_DeleteCurrentNote.
     */
    public int m_SelectedIndexNote = -1;
    /**
     * After m_LoadAllNotes the order is file-name order; notes made by m_GetNextNote are appended
     * at the end.
     */
    public ArrayList <inner_cls_FingerNote> m_Items = new ArrayList<inner_cls_FingerNote>(); // lista di note...

    AppCompatActivity m_refActivity = null;

    public cls_FingerNotes (AppCompatActivity refactivity)
    {
        m_SelectedIndexNote = -1;
        m_Items.clear();

        m_refActivity = refactivity;
    }

    /**
     * Appends a blank note with a freshly generated file name and returns its index, which is
     * always the last position; it returns -1 only if building or adding the note throws. Nothing
     * is written to disk and the selection is not changed.
     */
    private int m_AddNewNote()
    {
        int nRet = -1;

        try
        {
            inner_cls_FingerNote clsTmpNew = new inner_cls_FingerNote ("0000");

            Cls_Funz.LogCat("m_AddNewNote() step1", true);

            m_Items.add(clsTmpNew);

            Cls_Funz.LogCat("m_AddNewNote() step2", true);
            nRet = m_Items.size()-1;
            Cls_Funz.LogCat("Return:" + Cls_Funz.ToString(nRet), true);

        } catch (Exception exc)
        {
            Cls_Funz.LogCat("m_AddNewNote() exc:" + exc.getMessage(), true);
        }

        return nRet;
    }

    /**
     * Writes the selected note to its file only when bFlagNoteModified is set, then clears the
     * flag, so paging back and forth without edits does not rewrite files. With no selection (-1)
     * it does nothing; an index past the end throws inside get and is only logged.
     */
    public void m_SaveCurrentIfModified()
    {
        try
        {
            if (m_SelectedIndexNote >= 0)
            {
                inner_cls_FingerNote clsNote = m_Items.get(m_SelectedIndexNote);
                if (clsNote.bFlagNoteModified == true)
                {
                    clsNote.m_SaveNote();
                    clsNote.bFlagNoteModified = false;
                }
            }

        } catch (Exception exc)
        {
            Cls_Funz.LogCat("m_SaveCurrentIfModified() " + exc.getMessage(), true);
        }
    }

    /**
     * Returns the note at nIndex and makes it the selected one. A negative index returns null, and
     * an index past the end throws inside get, which is logged, so it also returns null with the
     * selection unchanged. Unlike m_GetNextNote and m_GetPrevNote, it does not save the note being
     * left.
     */
    public inner_cls_FingerNote m_GetIndexNote (int nIndex)
    {
        inner_cls_FingerNote clsTmp = null;
        try
        {
            if (nIndex >= 0)
            {
                clsTmp = m_Items.get(nIndex);
                if (clsTmp != null)
                    m_SelectedIndexNote = nIndex;
            }
        } catch (Exception exc)
        {
            Cls_Funz.LogCat("m_GetIndexNote() " + exc.getMessage(), true);
        }

        return clsTmp;
    }

    /**
     * Reads m_Items at the current index without changing it; null when the index is -1.
     */
    public inner_cls_FingerNote m_GetSelectedNote ()
    {
        inner_cls_FingerNote clsTmpCurr = null;

        try
        {

            if (m_SelectedIndexNote >= 0)
                clsTmpCurr = m_Items.get(m_SelectedIndexNote);

        } catch (Exception exc)
        {
            Cls_Funz.LogCat("m_GetSelectedNote() " + exc.getMessage(), true);
        }

        return clsTmpCurr;
    }

    /**
     * With no selected note the literal code is returned, the same value a note's
     * m_sBackgroundCode field starts with.
     */
    public String m_GetSelectedBackground()
    {
        String sCodeBack = "COPYBOOK";

        try
        {

            inner_cls_FingerNote clsTmpCurr = m_GetSelectedNote();
            if (clsTmpCurr != null)
                sCodeBack = clsTmpCurr.m_sBackgroundCode; //restituisce il codice del background della nota

        } catch (Exception exc)
        {
            Cls_Funz.LogCat("m_GetSelectedBackground() " + exc.getMessage(), true);
        }

        return sCodeBack;
    }

    /**
     * Saves the note being left, then moves the selection forward one place, adding a note at the
     * end when needed. With an empty list, a first note is added; the index is still -1, so nPos
     * is 0 and the plain step branch selects and returns it. With 3 notes and index 2, a last note
     * with taps makes it append a fourth and select index 3, while a last note with no taps is
     * returned again, so blank notes do not pile up.
     */
    public inner_cls_FingerNote m_GetNextNote ()
    {
        inner_cls_FingerNote clsTmpCurrret = null;
        try
        {
            m_SaveCurrentIfModified();

            Cls_Funz.LogCat("m_GetNextNote()", true);

            int nRet = 0;


            if (m_Items.size() == 0)
                nRet = m_AddNewNote();

            // With no selection (-1), nPos is 0, so the first note is chosen.
            int nPos = m_SelectedIndexNote + 1;

            // devo aggiungere una nota all'arrai e restituire quella...
            if (nPos > m_Items.size()-1) // > perchè parte da 0...
            {
                // se sono l'ultima controllo che possa averla anche se vuota a questo punto (e quindi ritorno quella, se è vuota

                if (m_SelectedIndexNote == (m_Items.size()-1) && m_Items.get(m_SelectedIndexNote).m_Taps.size() == 0)
                {
                    Cls_Funz.LogCat("No... non aggiungo nulla...", true);
                    // The check reads m_Taps, which stays empty for a note read by m_LoadAllNotes
                    // until m_LoadFromFileComplete runs on it.
                    clsTmpCurrret = m_Items.get(m_SelectedIndexNote);
                } else
                {
                    // Here the selection is the last note, so nPos equals the old list size, which
                    // is the index nRet of the note just appended.
                    nRet = m_AddNewNote();

                    clsTmpCurrret = m_Items.get(nRet);

                    m_SelectedIndexNote = nPos;

                    Cls_Funz.LogCat("Nuova nota aggiunta 02", true);
                }
            }else
            {
                // posso caricare quella successiva all'array e restituirla
                Cls_Funz.LogCat("getNext0001", true);
                // Plain step forward inside the list; the next note is returned as stored, without
                // reading its file here.
                m_SelectedIndexNote = nPos;
                Cls_Funz.LogCat("getNext0002", true);

                Cls_Funz.LogCat("next index:" + Cls_Funz.ToString(m_SelectedIndexNote), true);

                clsTmpCurrret = m_Items.get(m_SelectedIndexNote);
            }

        } catch (Exception exc)
        {
            Cls_Funz.LogCat("m_GetNextNote() " + exc.getMessage(), true);
        }
        
        return clsTmpCurrret;
    }

    /**
     * Saves the current note, then steps back one. At index 0, or with no selection yet, it selects
     * and returns the first note; with no notes it returns null.
     */
    public inner_cls_FingerNote m_GetPrevNote ()
    {
        inner_cls_FingerNote clsTmpCurrent = null;
        try
        {
            // The same save-before-leaving step as in m_GetNextNote, so edits to the note being
            // left are written first.
            m_SaveCurrentIfModified();

            Cls_Funz.LogCat("m_GetPrevtNote()", true);

            // se non ho note non faccio nulla, altrimenti semplicemente mi muovo nell'indice...
            if (m_Items.size() > 0)
            {
                // Controllo se sono a 0 (o senza selezione), se è così ritorno l'0
                if (m_SelectedIndexNote <= 0)
                {
                    // la seleziono e la ritorno
                    m_SelectedIndexNote = 0;
                    clsTmpCurrent = m_Items.get (0);

                }else
                {
                    // decremento l'indice di uno e metto nella sua postazione
                    m_SelectedIndexNote = m_SelectedIndexNote - 1;
                    clsTmpCurrent = m_Items.get(m_SelectedIndexNote);

                }
            }
        } catch (Exception exc)
        {
            Cls_Funz.LogCat("m_GetPrevNote() " + exc.getMessage(), true);
        }

        return clsTmpCurrent;
    }

    /**
     * Accepts a candidate only if its absolute path contains an underscore and the text .xml, and
     * it is a regular file. Both text checks look at the whole path, not just the name, so an
     * underscore in a directory name satisfies the first one; subdirectories fail the isFile
     * check.
     */
    private boolean m_CheckNoteFilename (File flTesting)
    {
       boolean bJumpFile = false;

       String sTmpPath = flTesting.getAbsolutePath();

       Cls_Funz.LogCat("check:" + sTmpPath, true);

       if (sTmpPath.contains("_") == false)
           bJumpFile = true;

       // verifico che sia un nome file valido...
       if (sTmpPath.contains(".xml") == false)
           bJumpFile = true;

       // controllo se si tratta di file...
       try
       {
           // Any exception while testing the path rejects the file.
           File fTest = new File(sTmpPath);
           if (fTest.isFile() == false)
               bJumpFile = true;

       }catch (Exception exc)
       {
           bJumpFile = true;
       }

       return !bJumpFile;
    }

    /**
     * Fills m_Items with one note per accepted file in the data directory, sorted by name, so list
     * order and next/prev paging follow file-name order. Each file is read with bJustLoadParams
     * set, which fills only name, path and prefix; taps stay empty and background, colour and
     * brush keep the constructor's values until a full load. m_Items is not cleared first, so a
     * second call adds every file again. Returns true unless an exception escapes, including when
     * the directory check fails or no files are found.
     */
    public boolean m_LoadAllNotes ()
    {
        boolean bFlagRet = false;

        try
        {
            // Leggo tutti i file della directory:
            String sDir = Cls_Funz.m_getDirectoryApp("hpaddata");

            Cls_Funz.LogCat("dir:" + sDir, true);

            if (Cls_Funz.m_checkDirectoryApp("hpaddata"))
            {
                Cls_Funz.LogCat("ok caricamento..", true);

                // listFiles gives null when the path is not a directory or cannot be read; the
                // null check below skips that case.
                File[] arrayFiles = new File(sDir).listFiles();

                if (arrayFiles != null)
                {
                    List <File> listSortedFiles = new ArrayList<File>();
                    listSortedFiles.addAll(Arrays.asList(arrayFiles));

                    // ordino i file per nome
                    SortFileName intObjSorter = new SortFileName();
                    Collections.sort (listSortedFiles, intObjSorter);

                    // scansiono con indici i file e vado via via...
                    int nCountFiles = listSortedFiles.toArray().length;

                    if (nCountFiles > 0)
                    {
                        for (int i = 0; i<nCountFiles; i++)
                        {
                            File flTMPLoad = (File)listSortedFiles.toArray()[i];

                            if (m_CheckNoteFilename (flTMPLoad))
                            {
                                // Caricare tutti questi file...
                                inner_cls_FingerNote clsTmpNote = new inner_cls_FingerNote("0000");
                                // The load replaces the constructor's generated name and path with
                                // the file's own, so a later save writes back onto the same file.
                                // Only notes whose load returns true are kept.
                                if (clsTmpNote.m_LoadFromFile(flTMPLoad, true))
                                    m_Items.add(clsTmpNote);
                            }
                        }
                    }
                }
            }

            bFlagRet = true;
        } catch (Exception exc)
        {
            Cls_Funz.LogCat("m_LoadAllNotes() " + exc.getMessage(), true);
        }


        return bFlagRet;
    }

    /**
     * Removes the selected note and its file, except when it is the only note: then its taps are
     * cleared and the emptied note is saved in place, and false tells the caller the note still
     * exists. A valid selection is needed; with -1 the get call throws, which is logged, and false
     * is returned.
     */
    public boolean m_DeleteCurrentNote()
    {
        boolean bFlagRet = false;

        try
        {
            if (m_Items.size() == 1)
            {
                m_Items.get(m_SelectedIndexNote).m_CleanNote ();
                m_Items.get(m_SelectedIndexNote).m_SaveNote();
                return false;
            }
            else
            {
                // Sicuramente più di 1 elemento, quindi cancello il file di quello attualmente onDisplay e a quel punto lo rimuovo dagli item, ritornando anche true

                m_Items.get(m_SelectedIndexNote).m_RemoveNote();
                m_Items.remove(m_SelectedIndexNote);

                // Keeps the index in range when the removed note was the last one: with 3 notes
                // and index 2, the list drops to 2 and the index moves to 1. Otherwise the index
                // stays where it was and now points at the note that followed the removed one.
                if (m_SelectedIndexNote == m_Items.size())
                    m_SelectedIndexNote--;

                bFlagRet = true;
            }
        } catch (Exception exc)
        {
            Cls_Funz.LogCat("m_DeleteCurrentNote() " + exc.getMessage(), true);
        }

        return bFlagRet;
    }

    /**
     * Orders files by name with String.compareTo; m_DeleteAllNotes sorts its listing with it,
     * which sets only the order in which files are deleted.
     */
    Comparator<? super File> filecomparator = new Comparator<File>(){
        public int compare(File file1, File file2)
        { return String.valueOf(file1.getName()).compareTo(file2.getName()); } };

    /**
     * Deletes every entry listed in the data directory, not only files that pass
     * m_CheckNoteFilename, and ignores each delete result. m_Items and the selection are not
     * touched. Returns true unless an exception escapes, even if some deletions failed.
     */
    public boolean m_DeleteAllNotes()
    {
        boolean bFlagRet = false;

        // cancello tutti i file delle note...

        try
        {
            // Leggo tutti i file della directory:
            String sDir = Cls_Funz.m_getDirectoryApp("hpaddata");

            Cls_Funz.LogCat("dir delete:" + sDir, true);

            if (Cls_Funz.m_checkDirectoryApp("hpaddata"))
            {
                Cls_Funz.LogCat ("delete all", true);

                File[] arrayFiles = new File(sDir).listFiles();

                if (arrayFiles!=null)
                {
                    Cls_Funz.LogCat ("delete..", true);
                    // INIT TO DELETE ALL
                    Arrays.sort(arrayFiles, filecomparator);
                    for (File flTMPLoad: arrayFiles)
                    {
                        flTMPLoad.delete();
                    }
                }
            }

            bFlagRet = true;

        } catch (Exception exc)
        {
            Cls_Funz.LogCat("m_LoadAllNotes() " + exc.getMessage(), true);
        }

        return bFlagRet;
    }


    /**
     * Compares by File.getName with String.compareTo, which is case-sensitive and orders by UTF-16
     * code units, so an uppercase letter sorts before any lowercase one.
     */
    public class SortFileName implements Comparator<File>
    {
        @Override
        public int compare(File o1, File o2)
        {
        return o1.getName().compareTo(o2.getName());
        }
    }

    /**
     * One note: its tap list, the drawing settings saved with it and the file it belongs to. As an
     * inner class, each instance is tied to the cls_FingerNotes that created it.
     */
    public class inner_cls_FingerNote
    {
        /**
         * Half-width of the square eraser box used by m_ErasePoint, in the same units as the tap
         * coordinates.
         */
        public static final float RANGE_ERASER = 6;
        /**
         * Raised by m_AddPoint when bModificate is set and by m_ErasePoint on a hit; cleared only
         * by m_SaveCurrentIfModified after a save.
         */
        public boolean bFlagNoteModified = false;
        /**
         * Set by m_LoadFromFileComplete even when the load fails, so the file is read in full at
         * most once.
         */
        public boolean bFlagNoteLoadComplete = false;
        /**
         * Used by m_LoadFromFileComplete to open the file; m_SaveNote and m_RemoveNote build their
         * path from the directory and m_NoteFileName instead.
         */
        public String m_NoteFileDir = ""; // percorso dir + filename completo
        public String m_NoteFileName = ""; // solo nome file (da usare)...
        /**
         * Set only when the note is read from a file, to the file name's text before the first
         * underscore; the constructor leaves it empty.
         */
        public String m_sPrefixNote = "";
        public int m_nColorWork = Color.BLACK;
        public int m_nBrushWork = Cls_GlobalProp.CONST_BRUSH_DEFAULT;
        public String m_sBackgroundCode = "COPYBOOK";
        /**
         * Taps in the order they were added; erased taps stay in the list with NULLCOORD
         * coordinates.
         */
        public ArrayList <cls_FingerNoteTap> m_Taps = new ArrayList<cls_FingerNoteTap>();

        /**
         * Settings come from the current new-note configuration, overriding the field
         * initializers. sPrefixNote is used only to build the file name and is not stored in
         * m_sPrefixNote.
         */
        public inner_cls_FingerNote(String sPrefixNote)
        {
            m_sBackgroundCode = Cls_GlobalProp.config_BACKGROUND_NEWNOTE;
            m_nColorWork = Cls_GlobalProp.config_COLOR_NEWNOTE;
            m_nBrushWork = Cls_GlobalProp.config_BRUSH_NEWNOTE;

            Cls_Funz.LogCat("NEW:background:" + m_sBackgroundCode, true);
            Cls_Funz.LogCat("NEW:brush:" + Cls_Funz.ToString(m_nBrushWork), true);
            Cls_Funz.LogCat("NEWW:color:" + Cls_GlobalProp.m_DecodeColor(m_nColorWork), true);


            m_Taps.clear();


            // nextInt(999) yields 0 to 998; appended right after the date text, it makes it less
            // likely that two notes created with the same date string share a name.
            String sRND = Cls_Funz.ToString(new Random().nextInt(999));
            m_NoteFileName = sPrefixNote + "_" + Cls_Funz.GetCurrentDate_YYYYMMDDHHMMSS() + sRND + ".xml";
            // The name is appended to the directory string with no separator added.
            m_NoteFileDir = Cls_Funz.m_getDirectoryApp("hpaddata") + m_NoteFileName;


            Cls_Funz.LogCat("Nuova nota." + m_NoteFileDir, true);
        }

        /**
         * Appends one tap and always returns true. The modified flag is raised only when
         * bModificate is set; adding with it false leaves the flag as it was.
         */
        public boolean m_AddPoint (float X, float Y, int nColor, float Spessore, boolean bModificate)
        {
            boolean bFlagRet = true;

            if (bModificate)
                bFlagNoteModified = true;

            cls_FingerNoteTap clsTmpNew = new cls_FingerNoteTap(X, Y, nColor, Spessore);

            m_Taps.add (clsTmpNew);

            return bFlagRet;
        }

        /**
         * Marks every tap inside a square of half-width RANGE_ERASER around (X, Y) as erased by
         * setting both coordinates to NULLCOORD, leaving the tap in the list. Bounds are
         * inclusive: at (100, 50) it hits taps with X from 94 to 106 and Y from 44 to 56. Returns
         * true and raises the modified flag if at least one tap was hit.
         */
        public boolean m_ErasePoint (float X, float Y)
        {
            boolean bFlagRet = false;


            float nInitX = X-RANGE_ERASER;
            float nEndX = X+RANGE_ERASER;
            float nInitY = Y-RANGE_ERASER;
            float nEndY = Y+RANGE_ERASER;



            try
            {
                Iterator<cls_FingerNoteTap> it = m_Taps.iterator();

                while (it.hasNext())
                {
                    cls_FingerNoteTap clsTMP = it.next();

                    // Only X is tested because erasing always sets both coordinates together.
                    if (clsTMP.m_X != Cls_GlobalProp.NULLCOORD) //per non sprecare doppi controlli
                    {
                        if (clsTMP.m_X >= nInitX && clsTMP.m_X <= nEndX)
                        {
                            if (clsTMP.m_Y >= nInitY && clsTMP.m_Y <= nEndY)
                            {
                                // ERASED
                                bFlagNoteModified = true;

                                clsTMP.m_X = Cls_GlobalProp.NULLCOORD;
                                clsTMP.m_Y = Cls_GlobalProp.NULLCOORD;

                                bFlagRet = true;
                            }
                        }
                    }
                }


            } catch (Exception ex)
            {
                Cls_Funz.LogCat("m_ErasePoint() " + ex.getMessage(), true);
            }



            return bFlagRet;
        }

        /**
         * Empties the tap list in memory only; the file is unchanged until the note is saved.
         * Returns false in every case.
         */
        public boolean m_CleanNote()
        {
            boolean bFlagRet = false;

            try
            {
                m_Taps.clear();
            } catch (Exception exc)
            {
                Cls_Funz.LogCat("m_RemoveNote() " + exc.getMessage(), true);
            }

            return bFlagRet;
        }


        /**
         * Deletes the note's file, then clears its taps; the delete result is ignored and the
         * method returns false on every path.
         */
        public boolean m_RemoveNote ()
        {
            boolean bFlagRet = false;

            try
            {
                String sFullFilename = Cls_Funz.m_getDirectoryApp("hpaddata") + m_NoteFileName;
                File fFile = new File(sFullFilename);
                fFile.delete(); // proviamo a cancellare
                m_CleanNote (); // Pulisco l'oggetto e lo svuoto del contenuto...

            } catch (Exception exc)
            {
                Cls_Funz.LogCat("m_RemoveNote() " + exc.getMessage(), true);
            }

            return bFlagRet;
        }


        /**
         * Rewrites the note's file from scratch: any old file is deleted and the XML is printed
         * line by line. The body holds three fntparam entries, BACKGROUND, COLOR and BRUSH, each a
         * KEY;value string passed through Cls_CryptoFunz.toHexString, then one fntcoord per tap
         * encoded the same way, erased taps included. It does not clear bFlagNoteModified;
         * m_SaveCurrentIfModified does that. Returns true only when the writing block finishes.
         */
        public boolean m_SaveNote ()
        {
            boolean bFlagRet = false;

            try
            {
                String sDir;
                sDir = Cls_Funz.m_getDirectoryApp("hpaddata");

                Cls_Funz.LogCat("SAVE DIR>" + sDir, true);
                Cls_Funz.LogCat("PREFISSO>" + m_sPrefixNote, true);

                //Creo la directory se non esiste
                try
                {
                    File THEDIR = new File(sDir);
                    // mkdirs returns false when the directory already exists, so its result is not
                    // checked; the exists test below tries once more.
                    THEDIR.mkdirs();

                    Cls_Funz.LogCat("PROVA A CREARE..", true);

                    if (!THEDIR.exists())
                    {
                        Cls_Funz.LogCat("CREATA", true);
                        THEDIR.mkdirs();
                    }
                } catch (Exception  exc)
                {
                    exc.printStackTrace();
                    Cls_Funz.LogCatEx(exc, "CreateDir_Err");
                    return false;
                }

                // Salvo la nota nella directory...

                String sFullFilename = sDir + m_NoteFileName;

                Cls_Funz.LogCat("NOME FILENAME>" + m_NoteFileName, true);
                Cls_Funz.LogCat("SAVE FILENAME>" + sFullFilename, true);

                File fileDir = new File (sFullFilename);

                // The file is recreated empty before writing, so the new content fully replaces
                // the old.
                if (fileDir.exists())
                    fileDir.delete();

                Cls_Funz.LogCat(sFullFilename, true);

                try
                {
                    fileDir.createNewFile();
                    // PrintStream records write errors internally instead of throwing, so the
                    // IOException catch below sees failures from createNewFile or from opening the
                    // stream.
                    PrintStream stmOUT = new PrintStream(fileDir);

                    stmOUT.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");

                    stmOUT.println("<zenratra version=\"" + Cls_GlobalProp.sVersione + "\">");

                    stmOUT.println("    <fntbody>");

                    // getBytes here and new String on load both use the default charset. The
                    // background code is upper-cased, and m_LoadFromFile upper-cases it again.
                    stmOUT.println("        <fntparam>" + Cls_CryptoFunz.toHexString(("BACKGROUND;" + m_sBackgroundCode.toUpperCase()).getBytes()) + "</fntparam>");

                    Cls_Funz.LogCat("bck:" + m_sBackgroundCode.toUpperCase(), true);

                    stmOUT.println("        <fntparam>" + Cls_CryptoFunz.toHexString(("COLOR;" + Cls_GlobalProp.m_DecodeColor(m_nColorWork)).getBytes()) + "</fntparam>");
                    stmOUT.println("        <fntparam>" + Cls_CryptoFunz.toHexString(("BRUSH;" + Cls_Funz.ToString(m_nBrushWork)).getBytes()) + "</fntparam>");

                    int nCountTaps = m_Taps.size();

                    if (m_Taps.size() > 0)
                    {
                        for (int i = 0; i<nCountTaps; i++)
                        {
                            cls_FingerNoteTap clsTmp = m_Taps.get(i);
                            // Each tap becomes X;Y;colour;thickness, the four-part form that
                            // m_LoadFromFile reads back into a tap with its own colour and
                            // thickness.
                            String sCoordTest = Cls_Funz.ToString(clsTmp.m_X) + ";" + Cls_Funz.ToString(clsTmp.m_Y);
                            sCoordTest = sCoordTest + ";" + Cls_Funz.ToString(clsTmp.m_Color);
                            sCoordTest = sCoordTest + ";" + Cls_Funz.ToString(clsTmp.m_Spessore);
                            String sHex = Cls_CryptoFunz.toHexString(sCoordTest.getBytes());

                            stmOUT.println("        <fntcoord>" + sHex + "</fntcoord>");
                        }
                    }

                    stmOUT.println("    </fntbody>");
                    stmOUT.println("</zenratra>");
                    stmOUT.close();

                } catch (IOException e)
                {
                    e.printStackTrace();
                    Cls_Funz.LogCatEx(e, "m_SaveData()");
                    return false;
                }

                bFlagRet = true;
            } catch (Exception exc)
            {
                Cls_Funz.LogCat("m_SaveNote() " + exc.getMessage(), true);
            }

            return bFlagRet;
        }


        /**
         * Reads the note's whole file at most once per instance. The flag is set in finally, so a
         * failed or throwing load is not retried, and later calls return true with whatever was
         * read.
         */
        public boolean m_LoadFromFileComplete ()
        {
            boolean bFlagRet = false;

            try
            {
                if (bFlagNoteLoadComplete == false)
                {
                    bFlagRet = m_LoadFromFile (new File(m_NoteFileDir), false);
                }else
                    bFlagRet = true;
            } catch (Exception exc)
            {
                Cls_Funz.LogCat("m_LoadFromFileComplete() " + exc.getMessage(), true);
            }finally
            {
                bFlagNoteLoadComplete = true;
            }

            return bFlagRet;
        }

        /**
         * Returns the text before the first underscore, for example 0000 from 0000_x.xml; a name
         * without an underscore comes back whole, because split then returns a single element.
         */
        private String m_GetPrefix (String sNomeFile)
        {
            String sRet = "";

            Cls_Funz.LogCat ("prefix-creanomefile:" + sNomeFile, true);

            String[] arrayNomeSplit = sNomeFile.split("_");

            if (arrayNomeSplit.length >= 0)
                sRet = arrayNomeSplit[0]; // mi prendo il primo elemento...


            Cls_Funz.LogCat("prefix:" + sRet, true);

            return sRet;
        }

        /**
         * Name, full path and prefix are always taken from flLoad first. With bJustLoadParams that
         * is all, and the file is not opened. Otherwise the XML is parsed, the root must be
         * "zenratra", and only the direct children of the first fntbody are read. Taps are
         * appended to m_Taps, which is not cleared here, so a second full load would duplicate
         * them; m_LoadFromFileComplete guards against that. A wrong root still returns true with
         * nothing read.
         */
        private boolean m_LoadFromFile (File flLoad, boolean bJustLoadParams)
        {
            boolean bFlagRet = false;

            try
            {

                Cls_Funz.LogCat ("caricamento01.." + flLoad.getName(), true);

                Cls_Funz.LogCat ("1)>" + flLoad, true);
                Cls_Funz.LogCat ("2)>" + m_NoteFileName, true);

                // assegnazioni nome fullpath e assegnazione nomefile...

                m_NoteFileDir = flLoad.getAbsolutePath();
                m_NoteFileName = flLoad.getName();

                Cls_Funz.LogCat ("2b)>" + m_NoteFileName, true);

                m_sPrefixNote = m_GetPrefix (m_NoteFileName);

                if (bJustLoadParams)
                    return true;

                DocumentBuilderFactory docFactory = null;
                DocumentBuilder docBuilder = null;
                Document doc = null;
                // The stream is closed in the finally around parse, whether parsing succeeds or
                // throws.
                FileInputStream fStream = new FileInputStream(flLoad);
                Element root;
                docFactory = DocumentBuilderFactory.newInstance();
                // niente DTD ne' entita' esterne, dove il parser lo permette
                try
                {
                    // A parser that does not support this feature makes setFeature throw; the
                    // empty catch lets parsing go on without it.
                    docFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                } catch (Exception exc)
                {
                }
                docFactory.setExpandEntityReferences(false);
                docBuilder = docFactory.newDocumentBuilder();
                try
                {
                    doc = docBuilder.parse(fStream);
                } finally
                {
                    fStream.close();
                }
                boolean nRet = true;

                root = doc.getDocumentElement();
                if (!(root != null && root.getTagName().equals("zenratra")))
                {
                    Cls_Funz.LogCat ("Caricamento file, verifica fallita", true);
                    nRet = false;
                }


                if (nRet == true)
                {
                    Cls_Funz.LogCat ("caricamento..", true);

                    Node NodoCorrente = null;
                    NodeList TuttiISuperiori = null;
                    NodeList TuttiGliInferiori = null;

                    // getElementsByTagName searches the whole tree, so the first fntbody in
                    // document order is used even if it is not a direct child of the root.
                    TuttiISuperiori = doc.getElementsByTagName("fntbody");
                    if (TuttiISuperiori.getLength() > 0)
                    {
                        TuttiGliInferiori = TuttiISuperiori.item(0).getChildNodes();

                        int i = 0;

                        for (i = 0; i < TuttiGliInferiori.getLength(); i++)
                        {
                            NodoCorrente = TuttiGliInferiori.item(i);

                            // Child nodes include text nodes such as whitespace between elements;
                            // their names never match, so they are skipped.
                            if (NodoCorrente.getNodeName().equals("fntparam") == true)
                            {

                                Cls_Funz.LogCat ("loop...", true);

                                try
                                {
                                    String sTmp = NodoCorrente.getTextContent();

                                    // Decoding and splitting share one try, so a malformed entry
                                    // is logged and skipped without stopping the rest of the file.
                                    String sDecodedParam = new String(Cls_CryptoFunz.getBytesfromHexString(sTmp));

                                    String sSplitTmp[] = sDecodedParam.split(";");

                                    // Only an exact KEY;value pair is accepted; a value containing
                                    // another semicolon gives three parts and is ignored.
                                    if (sSplitTmp.length == 2)
                                    {
                                        if (sSplitTmp[0].equals("BACKGROUND"))
                                        {
                                            if (!sSplitTmp[1].equals(""))
                                            {
                                                Cls_Funz.LogCat ("Background:" + sSplitTmp[1], true);

                                                m_sBackgroundCode = sSplitTmp[1].toUpperCase();
                                            }
                                        }
                                    }

                                    if (sSplitTmp.length == 2)
                                    {
                                        if (sSplitTmp[0].equals("COLOR"))
                                        {
                                            if (!sSplitTmp[1].equals(""))
                                            {
                                                Cls_Funz.LogCat ("Color:" + sSplitTmp[1], true);
                                                // The colour is stored as text and turned back into
                                                // an int by m_DecodeColorStr.
                                                m_nColorWork = Cls_GlobalProp.m_DecodeColorStr (sSplitTmp[1].toUpperCase());
                                            }
                                        }
                                    }

                                    if (sSplitTmp.length == 2)
                                    {
                                        if (sSplitTmp[0].equals("BRUSH"))
                                        {
                                            if (!sSplitTmp[1].equals(""))
                                            {
                                                Cls_Funz.LogCat ("Brush:" + sSplitTmp[1], true);

                                                m_nBrushWork = Cls_Funz.ParseString_toInt(sSplitTmp[1].toUpperCase());

                                                // Brush widths of 1 or less fall back to the
                                                // configured default: BRUSH;1 gives
                                                // config_BRUSH_NEWNOTE, while BRUSH;8 gives 8.
                                                if (m_nBrushWork <= 1)
                                                    m_nBrushWork = Cls_GlobalProp.config_BRUSH_NEWNOTE;
                                            }
                                        }
                                    }

                                } catch (Exception ex)
                                {
                                    Cls_Funz.LogCat ("m_readParams() " + ex.getMessage(), true);
                                }
                            }

                            if (NodoCorrente.getNodeName().equals("fntcoord") == true)
                            {
                                try
                                {
                                    String sTmp = NodoCorrente.getTextContent();

                                    String sDecodedCoord = new String(Cls_CryptoFunz.getBytesfromHexString(sTmp));

                                    String sSplitTmp[] = sDecodedCoord.split(";");

                                    // Such a tap gets the colour and thickness configured for new
                                    // notes at load time, not the ones in force when it was saved.
                                    if (sSplitTmp.length == 2) // retrocompatibility.
                                    {
                                        float X = Cls_Funz.ParseString_toFloat(sSplitTmp[0]);
                                        float Y = Cls_Funz.ParseString_toFloat(sSplitTmp[1]);

                                        // versione retrocompatibile: colore e spessore di default
                                        cls_FingerNoteTap clsTmpTAP = new cls_FingerNoteTap(X, Y);

                                        m_Taps.add (clsTmpTAP);
                                    }

                                    // Entries with any other number of parts, such as three, add
                                    // no tap.
                                    if (sSplitTmp.length == 4)
                                    {
                                        float X = Cls_Funz.ParseString_toFloat(sSplitTmp[0]);
                                        float Y = Cls_Funz.ParseString_toFloat(sSplitTmp[1]);

                                        int nColor = Cls_Funz.ParseString_toInt(sSplitTmp[2]);

                                        float Spessore = Cls_Funz.ParseString_toFloat(sSplitTmp[3]);

                                        cls_FingerNoteTap clsTmpTAP = new cls_FingerNoteTap(X, Y, nColor, Spessore);

                                        m_Taps.add (clsTmpTAP);
                                    }

                                } catch (Exception ex)
                                {
                                    Cls_Funz.LogCat ("m_readCoords() " + ex.getMessage(), true);
                                }
                            }
                        }
                    }
                }

                bFlagRet = true;
            } catch (Exception exc)
            {
                Cls_Funz.LogCat("m_AddNoteFromFile() exc " + exc.getMessage(), true);
            }

            return bFlagRet;
        }
    }
}
