/*
 * Drives the data class directly. It checks which data file an item goes to by privacy, and which
 * master key loads which items. The files are read as text only to count their items.
 */
package zenratra.dev;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The rules of the data files: which file an item goes to, and which key opens it. */
public class MainDataTest extends Device {

    static List<String> descriptions(Cls_MainData doc) {
        List<String> list = new ArrayList<>();
        for (Cls_MainData.HPItem item : doc.m_Items) list.add(item.m_Descrizione + "/" + item.m_nPrivacyCategory);
        return list;
    }

    /**
     * Splitting on "<docitem " gives one more part than there are items, so 2 items give 3 parts.
     */
    int docitems(String file) throws Exception {
        return new String(Files.readAllBytes(new File(data, file).toPath())).split("<docitem ").length - 1;
    }

    @Test
    public void openItemsInMain0AndTheOthersInMain1UnderTheMasterKey() throws Exception {
        Cls_MainData doc = new Cls_MainData(app);
        assertTrue(doc.m_ChangePassword("key1"));
        // Privacy 1 goes to main0.xml and privacies 2 and 3 go to main1.xml. Non-ASCII text and a
        // ';' in the password come back unchanged.
        doc.m_AddItem_ZenraTra(5, "Café €", "ü", "p;w", 1, "", "", "20260101000000", "20260101000000");
        doc.m_AddItem_ZenraTra(5, "Protected", "", "", 2, "", "", "20260101000000", "20260101000000");
        doc.m_AddItem_ZenraTra(2, "Critical", "", "", 3, "555", "", "20260101000000", "20260101000000");
        assertEquals(1, docitems("main0.xml"));
        assertEquals(2, docitems("main1.xml"));

        Cls_MainData other = new Cls_MainData(app);
        assertFalse(other.m_CheckPwd("key2"));
        assertTrue(other.m_CheckPwd("key1"));
        // A wrong key loads only the open item, without an error. The right key loads all three
        // items in the order they were added.
        other.m_LoadData("key2");
        assertEquals(List.of("Café €/1"), descriptions(other));
        other.m_LoadData("key1");
        assertEquals(List.of("Café €/1", "Protected/2", "Critical/3"), descriptions(other));
        assertEquals("p;w", other.m_Items.get(0).m_Password);
        assertEquals("555", other.m_Items.get(2).m_Telefono);
    }

    @Test
    public void aFileThatCannotBeWrittenFailsTheSave() {
        Cls_MainData doc = new Cls_MainData(app);
        // A directory at main1.xml's path makes the key change fail. One at main0.xml's path makes
        // the save fail, though main1.xml is still written as a file.
        assertTrue(new File(data, "main1.xml/in-the-way").mkdirs());
        assertFalse(doc.m_ChangePassword("key1"));
        delete(data);
        assertTrue(new File(data, "main0.xml/in-the-way").mkdirs());
        assertFalse(doc.m_SaveData());
        assertTrue(new File(data, "main1.xml").isFile());
    }

    @Test
    public void hexReadsBackEveryByte() {
        byte[] bytes = {0, 0x7F, (byte) 0x80, (byte) 0xFF};
        assertArrayEquals(bytes, Cls_CryptoFunz.getBytesfromHexString(Cls_CryptoFunz.toHexString(bytes)));
    }
}
