/*
 * Holds the app's items (notes, contacts, reminders, accounts) in memory and stores them as two
 * encrypted XML files in a hpaddata folder on external storage. Items with privacy category 1 go
 * to main0.xml, keyed by the fixed DEFAULT_PWD, and items with a higher category go to main1.xml,
 * keyed by the user password in USER_PWD. Every add, edit and delete rewrites the files through
 * m_SaveData. m_LoadData rebuilds m_Items by reading main0, which clears the list, and then main1,
 * which appends to it. Each file's header holds DEFAULT_PWD encrypted with that file's key, so
 * decrypting it back shows whether the key is right. m_SelectItems_ZenraTra builds the filtered,
 * sorted copies in m_SelectedItems that callers display.
 */
package zenratra.dev;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

// Classe dati principali
//
// Campi di Suggestion attualmente supportati
// 1) Account
// 2) Password

class Cls_MainData
{
	// Costanti
	// 1 : Nota
	// 2 : Contatto
	// 3 : Promemoria
	// 4 : HandNote
	// 5 : Account
	static final int TYPENOTE = 1;
	static final int TYPECONTACT = 2;
	static final int TYPEPROMEMORIA = 3;
	static final int TYPEHANDNOTE = 4;
	/**
	 * Also used on load as the type of an item whose line has no type field or whose type does not
	 * parse.
	 */
	static final int TYPEACCOUNT = 5;
	
	// Password predefinita per l'applicazione
	static final String DEFAULT_PWD="__*MAL3D3TT4PR1M4V3RA4@$!_**cKEFr3tt4c'era[01@**$";
	/**
	 * Written as the root element on save; on load, a document whose root has any other name is
	 * rejected.
	 */
	static String ROOT_TAG="zenratra";
	
    // Classe di dettaglio per gli item
    public class HPItem
    {
        // Dati in comune fra tutte le tipologie
    	// PROPRIETA' PUBLIC_DATA
        public int		m_nItemType;
        /**
         * Index of the source item in m_Items. Only the copy constructor sets it, so a selected
         * copy can be mapped back to the item to edit or delete.
         */
        public int		m_nRootPosition;
        public int	m_IconID;
        public String	m_Descrizione;
        public String	m_NomeEsteso;
        public String	m_Telefono;
        public String 	m_Account;
        public String  	m_Password;
        /**
         * 1 means public: the item is saved in main0 and shown without the user password. Any
         * value above 1 means protected: the item is saved in main1.
         */
        public int 		m_nPrivacyCategory;
        public String  	m_AddItemNote;
       /**
        * The insert date and m_sUUIDCoding together make up the attached note's file name, and
        * m_EditItem_ZenraTra changes neither, so edits keep pointing at the same note file.
        */
       public String  	m_strDTInsert;
        public String  	m_strDTUpdate;
        public String  	m_sUUIDCoding;
        // FINE PROPRIETA' PUBLIC_DATA

        public HPItem()
        {
            // New items start as notes with privacy 2 and empty strings, not null, because the
            // save, search and name-building code call string methods on these fields directly.
            m_nItemType=TYPENOTE;
            m_nRootPosition=0;
            m_IconID=0;

            m_Descrizione="";
            m_NomeEsteso="";
            m_Telefono="";
            
            m_Account="";
            m_Password="";
            m_nPrivacyCategory=2;
            m_AddItemNote="";
            m_strDTInsert="";
            m_strDTUpdate="";
            m_sUUIDCoding="";
       }
        /**
         * Copies every field and records nPosizione as the item's index in m_Items, so code
         * working on the copy can reach the original.
         */
        public HPItem(HPItem oItemSrc,int nPosizione) {
        	// Costruttore di copia
        	  this.m_nItemType=oItemSrc.m_nItemType;
              this.m_IconID=oItemSrc.m_IconID;

              this.m_Descrizione=oItemSrc.m_Descrizione;
              this.m_NomeEsteso=oItemSrc.m_NomeEsteso;
              this.m_Telefono=oItemSrc.m_Telefono;
              
              this.m_Account=oItemSrc.m_Account;
              this.m_Password=oItemSrc.m_Password;
              this.m_nPrivacyCategory=oItemSrc.m_nPrivacyCategory;
              this.m_AddItemNote=oItemSrc.m_AddItemNote;
              this.m_strDTInsert=oItemSrc.m_strDTInsert;
              this.m_strDTUpdate=oItemSrc.m_strDTUpdate;
              this.m_sUUIDCoding=oItemSrc.m_sUUIDCoding;
              
              this.m_nRootPosition=nPosizione;
        };
        /**
         * Builds the note file name as "hpnote_", then four characters, then m_strDTInsert, then
         * ".xml". Each of the four characters is the second character of
         * Cls_CryptoFunz.toHexString applied to one character of the UUID's first ';' segment, at
         * positions 0, 3, 11 and 12. If that segment is shorter than 13 characters, the substring
         * call throws, the error is logged and "" is returned instead of a name.
         */
        public	String m_CreaNomeNota()
        {
            // Crea il nome dell'item da associare come nota
            String sNomeTMP="";
            String sNomeRet="";
            String[] sUUID_Nota;

            try
            {
	            sUUID_Nota=m_sUUIDCoding.split(";");
	            sNomeTMP=Cls_CryptoFunz.toHexString(sUUID_Nota[0].substring(0,1).getBytes()).substring(1,2);
	            sNomeTMP=sNomeTMP+Cls_CryptoFunz.toHexString(sUUID_Nota[0].substring(3,4).getBytes()).substring(1,2);
	            sNomeTMP=sNomeTMP+Cls_CryptoFunz.toHexString(sUUID_Nota[0].substring(11,12).getBytes()).substring(1,2);
	            sNomeTMP=sNomeTMP+Cls_CryptoFunz.toHexString(sUUID_Nota[0].substring(12,13).getBytes()).substring(1,2);
	            sNomeTMP="hpnote_"+sNomeTMP;
	           sNomeTMP=sNomeTMP+m_strDTInsert;
	            
	            sNomeRet=sNomeTMP+".xml";
            }
            catch (Exception ex)
            {
                Cls_Funz.LogCat("m_CreaNomeNota() "+ex.getMessage(),true);
            }
            return sNomeRet;
        }      

        /**
         * Returns the note folder path ending in '/', and creates the folder with mkdirs when it
         * does not exist yet. "atchnote" is appended directly to whatever
         * Cls_Funz.m_getDirectoryApp("hpaddata") returns, with no separator added here. Any
         * exception makes the method return "".
         */
        public	String m_CheckNoteDirectory()
        {
            // Crea il percorso della nota.
            // Provvede anche a creare la directory se ne verifica la necessità.
            String sNomeRet="";
            File oCartellaNote;

            try
            {
	            sNomeRet=Cls_Funz.m_getDirectoryApp("hpaddata")+"atchnote";
                Cls_Funz.LogCat(sNomeRet,true);
                oCartellaNote = new File(sNomeRet);
                Cls_Funz.LogCat("PROVA A CREARE.."+sNomeRet,true);
                if (oCartellaNote.exists()==false)
                {
                    Cls_Funz.LogCat("CREATA",true);
                    oCartellaNote.mkdirs();
                }
                sNomeRet=sNomeRet+"/";
            }
            catch (Exception ex)
            {
                sNomeRet="";
                Cls_Funz.LogCat("m_GetNoteDirs() "+ex.getMessage(),true);
            }
            return sNomeRet;
        }      
    }

    /**
     * Key for main1.xml on every save. While it is empty, m_SaveData writes only main0.xml.
     */
    String USER_PWD="";
    /**
     * In the code shown, only m_ChangePassword sets this. It decides whether protected items can
     * appear in m_SelectedItems.
     */
    boolean PWD_INPUT_CORRECTLY=false;	// Indica se è stata inserita correttamente la password utente

    // IMPOSTAZIONI APPLICATIVE
    private Context m_oContext=null;

    // IMPOSTAZIONI FLAG
    public boolean m_flagLoadRequested=false;
    /**
     * Reset at the start of every main1 load, and set only when the main1 header check value
     * decrypts correctly.
     */
    public boolean m_STATUSFLAG_PwdChecked=false;

    // Impostazioni schermata
    public boolean m_flagMostraNote=true;
    public boolean m_flagMostraContatti=true;
    
    // FUNZIONI DI CIFRATURA DI DEFAULT
    Cls_CryptoFunz oFunzCryptDefault=new Cls_CryptoFunz(Cls_Crypto.hmacFromPassword(DEFAULT_PWD));
    
	// QUESTE SONO LE VERE RACCOLTE DI DATI, DA SALVARE ALLA FINE SU FILE
    public ArrayList<HPItem> m_Items;

	// Elementi selezionati, è un utile raccolta che viene calcolata con m_SelectItems_ZenraTra
    public ArrayList<HPItem> m_SelectedItems;
	
    /**
     * Both lists start empty. Nothing is read from disk until m_LoadData or m_CheckPwd is called.
     */
    public Cls_MainData(Context oContext)
    {
         m_Items = new ArrayList<HPItem>(); 
         m_SelectedItems = new ArrayList<HPItem>(); 

         m_oContext=oContext;
    }
    /**
     * Empties only the in-memory list; the files and m_SelectedItems are untouched. It always
     * returns true.
     */
    public boolean m_CleanAll()
    {
        m_Items.clear();
        return true;
    }
    
    /**
     * Reports only whether main1.xml exists under external storage. That file appears once a save
     * has run with a non-empty USER_PWD. The method does not test any password and does not check
     * whether storage is mounted.
     */
    public boolean getUserPasswordIsValid()
    {
    	// Controlla che l'utente ha impostato correttamente la password
        boolean PWDIsSet=false;
        final String FILENAME="/hpaddata/main1.xml";
        File FilePWDVerifica;
        // Verifica se l'utente ha impostato la password
        FilePWDVerifica = new File(Environment.getExternalStorageDirectory().getAbsolutePath().concat(FILENAME));
        if (FilePWDVerifica.exists()==true)
        {
        	// La password è stata correttamente impostata
        	PWDIsSet=true;
        }
        else
        {
        	PWDIsSet=false;
        }
         
        return PWDIsSet;
    }
    /**
     * Stores the new key and rewrites both files, with main1 now encrypted under it. On success it
     * reloads from disk so m_STATUSFLAG_PwdChecked reflects the new main1 header, then marks the
     * password as entered. If the save fails, USER_PWD still holds the new value and the method
     * returns false.
     */
    public boolean m_ChangePassword(String sNuovaPassword)
    {
        USER_PWD=sNuovaPassword;
        boolean bRet=true;
        Cls_Funz.LogCat("Proviamo a salvare..",true);
        if (m_SaveData(USER_PWD)==true)
        {
            // Salvataggio effettuato
            m_Items.clear();
            // The reload result is not checked; PWD_INPUT_CORRECTLY is set either way.
            m_LoadData(USER_PWD);
            // <------------ QUA IMPOSTO LA PASSWORD CORRETTA
            PWD_INPUT_CORRECTLY=true;  // ------------------------------------<
            Cls_Funz.LogCat("Password Correctly!",true);

        }
        else
        {
            bRet=false;
        }
        return bRet;
        
    }
    
    /**
     * Appends a new item and saves at once. The UUID and root position stay at their constructor
     * defaults. Returns the save result; the item stays in m_Items even when the save fails.
     */
    public boolean m_AddItem_ZenraTra(int nItemType,String sDescrizione,String sAccount,String sPassword,int nPrivacyStatus,String sTelefono,String sNote,String sDataInsert,String sDataUpdate)
    {
        // Aggiungi un ZenraTra
       HPItem oAdding=new HPItem();
        oAdding.m_nItemType=nItemType;
        oAdding.m_Descrizione=sDescrizione;
        oAdding.m_Account=sAccount;
        oAdding.m_Password=sPassword;
        oAdding.m_Telefono=sTelefono;
        oAdding.m_nPrivacyCategory=nPrivacyStatus;
        oAdding.m_AddItemNote=sNote;
        oAdding.m_strDTInsert=sDataInsert;
        oAdding.m_strDTUpdate=sDataUpdate;
        m_Items.add(oAdding);
 
        return m_SaveData(USER_PWD);
    }
    
    /**
     * Overwrites the item at nItemIndex in place, keeping its insert date and UUID, then saves.
     * nItemIndex is a position in m_Items, such as a selected copy's m_nRootPosition, not a
     * position in m_SelectedItems. An index out of range throws from get, because nothing here
     * catches it.
     */
    public boolean m_EditItem_ZenraTra(int nItemIndex,int nItemType,String sDescrizione,String sAccount,String sPassword,int nPrivacyStatus,String sTelefono,String sNote,String sDataUpdate)
    {
        // Modifica un ZenraTra esistente
       HPItem oEditing=m_Items.get(nItemIndex);
   
        oEditing.m_nItemType=nItemType;
        oEditing.m_Descrizione=sDescrizione;
        oEditing.m_Account=sAccount;
        oEditing.m_Password=sPassword;

        oEditing.m_Telefono=sTelefono;
        oEditing.m_nPrivacyCategory=nPrivacyStatus;
        oEditing.m_AddItemNote=sNote;
        oEditing.m_strDTUpdate=sDataUpdate;
        
        return m_SaveData(USER_PWD);
    }

    
    /**
     * Works in two separate steps. First it deletes the item's attached note file, and any failure
     * there is only logged. Then it removes the item and rewrites the files. Returns the save
     * result, or false when the index is invalid, since the second catch absorbs that exception.
     */
    public boolean m_DeleteItem_Pwd(int nItemIndex)
    {
            // Rimuovi gli item specificati.
            boolean bRet=false;
        
            try
            {
	            HPItem oTMP=m_Items.get(nItemIndex);
	            String sNotaURL;
	            File oFileNota;
	            if (oTMP!=null)
	            {
	                // Eliminiamo l'eventuale nota associata.
	                sNotaURL=oTMP.m_CreaNomeNota();
	                String sFileNotePath=oTMP.m_CheckNoteDirectory();
	                // The name is rebuilt from the UUID and the insert date, so it matches the
	                // file that was named the same way when the note was created.
	                oFileNota=new File(sFileNotePath +sNotaURL);
	                if (oFileNota.isFile()==true)
	                {
	                    // Elimina la nota
	                    oFileNota.delete();
	                    Cls_Funz.LogCat("Rimozione nota "+oFileNota.getName(),true);
	                }
	            }
            }
            catch (Exception ex)
            {
                Cls_Funz.LogCat("m_DeleteItem_Pwd_step1() "+ex.getMessage(),true);
            }
            
            try
            {
                // Rimuovi gli item dall'elenco a video
                m_Items.remove(nItemIndex);
                // Removing an item shifts every later index down by one. Copies already in
                // m_SelectedItems then hold stale m_nRootPosition values until the selection is
                // rebuilt.
                bRet=m_SaveData(USER_PWD);
            }
            catch (Exception ex)
            {
                Cls_Funz.LogCat("m_DeleteItem_Pwd_step2() "+ex.getMessage(),true);
            }
            return bRet;
    }

    /**
     * Returns null instead of throwing when the position is out of range. The long is narrowed
     * with a plain int cast.
     */
    public HPItem m_GetItem(long lPosition)
    {
    	HPItem oItemRet=null;
    	try
    	{
	    	oItemRet=m_Items.get((int)lPosition);
    	}
    	catch (Exception ex)
    	{
    		// L'item per questa posizione non è stato trovato
    	}
        return oItemRet;

    }
    
    /**
     * Deletes main0.xml, then main1.xml, then the hpaddata folder, but only when external storage
     * is mounted; the delete results are not checked. By File.delete rules the folder is removed
     * only if it is already empty. m_Items is not cleared.
     */
    public void m_DeleteAllDoc()
    {
    	// Elimina tutti i documenti crittografati

    	final String FILENAME1="/hpaddata/main0.xml";
    	final String FILENAME2="/hpaddata/main1.xml";
    	
    	final String FILENAME3="/hpaddata";

    	// Elimina tutti i documenti definitivamente dal supporto locale
    	File FileApp;
    	String sNomeFile;
    	final String  sCardPath;

  	    String state = Environment.getExternalStorageState();
  	    if (Environment.MEDIA_MOUNTED.equals(state)) 
  	    {
            // Ottengo il path di accesso alla SDCARD Esterna
            sCardPath=Environment.getExternalStorageDirectory().getAbsolutePath();
            // Rimuovi i file ormai non necessari.
            
            sNomeFile=sCardPath.concat(FILENAME1);
            FileApp=new File(sNomeFile);
            FileApp.delete();

            sNomeFile=sCardPath.concat(FILENAME2);
            FileApp=new File(sNomeFile);
            FileApp.delete();
            
            sNomeFile=sCardPath.concat(FILENAME3);
            FileApp=new File(sNomeFile);
            FileApp.delete();
  	    }
    }
 
    /**
     * Rebuilds m_SelectedItems from m_Items. An item is kept when its description contains the
     * search text, ignoring case, and it is either public (category 1) or the user password has
     * been entered. Each kept item is copied with its m_Items index. For example, with "Bank" at
     * category 1, "Mail" at category 2 and no password entered, an empty search text gives only
     * "Bank". The method always returns true.
     */
    public boolean m_SelectItems_ZenraTra(String sElementoDaRicercare)
    {
        // Sulla base della password inserita e dalla ricerca selezioni i documenti verificando tutte le opzioni relative.
        boolean bResult=true;

        // Creo una lista del tutto uguale ma priva di ambiguità
        m_SelectedItems.clear();
        int nCounterItemTotali=m_Items.size();
        int x;
        HPItem oItem;
        HPItem oItemCopy;

        // This guard is needed because the do-while body runs once before its test. On an empty
        // list the selection stays cleared.
        if (m_Items.size()<1) return bResult;
        x=0;
        do
        {
            oItem=m_Items.get(x);
            if (oItem.m_nItemType!=TYPEACCOUNT)
            {
                // Nessun filtro applicato sul tipo
            }
            if (oItem.m_Descrizione.toUpperCase().contains(sElementoDaRicercare.toUpperCase())==true &&
                (PWD_INPUT_CORRECTLY==true || oItem.m_nPrivacyCategory==1))
            {
            	// Ho trovato l'elemento
                oItemCopy=new HPItem(oItem,x);
                m_SelectedItems.add(oItemCopy);
            }
        }
        while (++x<nCounterItemTotali);
        // Upper-casing makes "apple" and "Apple" compare equal. Collections.sort is stable, so
        // such ties keep their m_Items order.
        if(m_SelectedItems.size()>1)
        {
        	// Ordina per descrizione
        	Collections.sort(m_SelectedItems,new Comparator<HPItem>() 
        		{
        		@Override
				public int compare(HPItem a,HPItem b)
                {
                    return a.m_Descrizione.toUpperCase().compareTo(b.m_Descrizione.toUpperCase());
                }
                }
        	);
       }

        bResult=true;
       return bResult;
    }
    
    /**
     * Reads only main1.xml's header with the given password and reports whether its check value
     * decrypts to DEFAULT_PWD. No items are loaded and USER_PWD is not changed, but
     * m_STATUSFLAG_PwdChecked is updated. Returns false when the file is missing or cannot be
     * parsed.
     */
    public boolean m_CheckPwd(String strPwdInputUser)
    {
        boolean bRessult=false;
        bRessult=m_LoadData_subType(2,strPwdInputUser,true);

        return bRessult;
    }
        
    /**
     * Saves with the current USER_PWD.
     */
    public boolean m_SaveData()
    {
    	return m_SaveData(USER_PWD);
    }
    
    /**
     * Always writes main0.xml with the default key. It writes main1.xml only when USER_PWD is
     * non-empty, yet keys that file with strPwdInputUser. The main1 call sits to the left of &&,
     * so it runs even when main0 failed. The result is true only if every attempted write
     * succeeded.
     */
    public boolean m_SaveData(String strPwdInputUser)
    {
    	// Salva i dati relativi all'utilizzo dell'applicazione
    	// Il primo file contiene gli item con privacy 1
    	// Il secondo, solo se è impostata la password utente, contiene gli item protetti
    	boolean bRessult=false;
    	
    	try
		{
    		bRessult=m_SaveData_subType(1,DEFAULT_PWD);
 
        	if (USER_PWD.equals("")==false)
        	{
        		bRessult=m_SaveData_subType(2,strPwdInputUser) && bRessult;
        	}
		}
		catch (Exception ex)
		{
			Cls_Funz.LogCatEx(ex,"m_SaveData");
			bRessult=false;
		}
		return bRessult;
    }
    /**
     * Rewrites one file from scratch: an XML header, then a docheader holding the file type
     * (detail 11) and DEFAULT_PWD encrypted with this file's key (detail 14), then one docitem for
     * each matching item. Returns false when storage is not mounted, the folder step throws, the
     * type is neither 1 nor 2, or an IOException occurs.
     */
    private boolean m_SaveData_subType(int nFileType,String strPwdInputUser)
    {
    	// Salva i files
    	// Tipo 1 : main0.xml, cifrato con la password predefinita
    	// Tipo 2 : main1.xml, cifrato con la password utente
        boolean bCompleta=false;

        final String FILENAME1="/hpaddata/main0.xml";
        final String FILENAME2="/hpaddata/main1.xml";
        
        File file;
        PrintStream printStream;
        String sAttribute;

  	    String state = Environment.getExternalStorageState();
	    Cls_Funz.LogCat("step001b",true);

  	    if (Environment.MEDIA_MOUNTED.equals(state)) 
  	    {    		
  	    	bCompleta=true;
            // Ottengo il path di accesso alla SDCARD Esterna
            String sCardPath=Environment.getExternalStorageDirectory().getAbsolutePath();
 	    	Cls_Funz.LogCat("step001a",true);
 
      		// Crea la directory se necessario
			File dir;
      		
			try
			{
				dir = new File(sCardPath.concat("/hpaddata/"));
				dir.mkdirs(); 
				if (dir.exists()==false)
				{
					dir.mkdirs();
				}
			}
			catch (Exception ex)
			{
                ex.printStackTrace();
                Cls_Funz.LogCatEx(ex, "CreateDir_Err");
				return false;
			}
	    	Cls_Funz.LogCat("step001",true);
	    	String sFileName;
   
	    	if (nFileType==1)
	    	{
	    	   sFileName=sCardPath.concat(FILENAME1);
	    	}
	    	else if (nFileType==2)
	    	{
	    	   sFileName=sCardPath.concat(FILENAME2);
	    	}
	    	else
	    	{
	    		return false;
	    	}
	    	Cls_Funz.LogCat("Save:".concat(sFileName),true);
	    	
            file = new File(sFileName );
 	        try {

	            // Se esisiste la rimuovo.
	            if (file.exists()==true)
	            {
	            	file.delete();
	            }
	            
	            // The old file is deleted first, so the new content replaces it completely rather
	            // than being appended.
	            file.createNewFile();
                printStream = new PrintStream(file);
	            // intestazione
                printStream.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");

                // The version attribute is written here but m_LoadData_subType never reads it.
                printStream.println("<" + ROOT_TAG + " version=\"" + Cls_Funz.GetVersionName(m_oContext) + "\">");
                Cls_Funz.LogCat(Cls_Funz.GetVersionName(m_oContext), true);
                int nTotaleItems=m_Items.size();
                int nCurrentIndex=0;

                HPItem iTMP=null;
                printStream.println("  " + "<docheader>");
                // The helper is first built from strPwdInputUser. For type 1 it is swapped for the
                // shared default helper, so the argument only takes effect for type 2.
                Cls_CryptoFunz oCrypt = new Cls_CryptoFunz(Cls_Crypto.hmacFromPassword(strPwdInputUser));

                // Salva la password default, serve per il check
                if (nFileType==1)
                {
                    oCrypt=oFunzCryptDefault;
                }
                else if (nFileType!=2)
                {
                	oCrypt=null;
                }
                
                // Detail 11 is stored as plain text, and the loader skips it; only detail 14 is
                // checked.
                printStream.println("<itemdata detail=\"" + "11" + "\">" + Cls_Funz.ToString(nFileType) + "</itemdata>");
                // This is the check value. Decrypting it with the right key gives DEFAULT_PWD
                // back, which is how loading and m_CheckPwd recognise a correct password.
                printStream.println("      " + "<itemdata detail=\"" + "14" + "\">" + oCrypt.encrypt_asHex(DEFAULT_PWD) + "</itemdata>");
                printStream.println("  " + "</docheader>");

                if (m_Items.size()>0)
                {
                    do
                    {
                        iTMP=m_Items.get(nCurrentIndex);
                        // Type 1 keeps category 1 and type 2 keeps categories above 1, so a full
                        // save splits m_Items across the two files. An item with category 0 or
                        // below matches neither file.
                        if ( (iTMP.m_nPrivacyCategory==1 && nFileType==1) ||
                        	    (iTMP.m_nPrivacyCategory>1  && nFileType==2))
                        {
                        	// Blocco elementi rappresentati dalle note
                            printStream.println("  " + "<docitem detail=\"" + Cls_Funz.ToString(iTMP.m_nItemType)  + "\">");
                            
                            // -----------DATI DA CIFRARE-----------

                            sAttribute = "";
                            // Ten encrypted fields joined by ';' in a fixed order: description,
                            // account, password, category, note, insert date, update date, type,
                            // phone, UUID. m_LoadData_subType reads them back by position, so any
                            // change to this order must be made there too.
                            sAttribute = sAttribute+oCrypt.encrypt_asHex(iTMP.m_Descrizione);
                            sAttribute = sAttribute+";";
                            sAttribute = sAttribute+oCrypt.encrypt_asHex(iTMP.m_Account);
                            sAttribute = sAttribute+";";
                            sAttribute = sAttribute+oCrypt.encrypt_asHex(iTMP.m_Password);
                            
                            sAttribute = sAttribute+";";
                            sAttribute = sAttribute+oCrypt.encrypt_asHex(Cls_Funz.ToString(iTMP.m_nPrivacyCategory));
                            sAttribute = sAttribute+";";
                            sAttribute = sAttribute+oCrypt.encrypt_asHex(iTMP.m_AddItemNote);
                            
                            sAttribute = sAttribute + ";";
                            sAttribute = sAttribute + oCrypt.encrypt_asHex(iTMP.m_strDTInsert);
                            sAttribute = sAttribute + ";";
                            sAttribute = sAttribute + oCrypt.encrypt_asHex(iTMP.m_strDTUpdate);
                            
                            sAttribute = sAttribute + ";";
                            sAttribute = sAttribute + oCrypt.encrypt_asHex(Cls_Funz.ToString(iTMP.m_nItemType));
                            sAttribute = sAttribute + ";";
                            sAttribute = sAttribute + oCrypt.encrypt_asHex(iTMP.m_Telefono);
                            
                            sAttribute = sAttribute + ";";
                            sAttribute = sAttribute + oCrypt.encrypt_asHex(iTMP.m_sUUIDCoding);
                            // ---------FINE DATI DA CIFRARE---------

                            // Scrivi definitivamente l'attributo
                            printStream.println("      " + "<itemdata" + ">" + sAttribute + "</itemdata>");

                            // Chiudi il content
                            printStream.println("  " + "</docitem>");
                            Cls_Funz.LogCat("tipo:".concat(Cls_Funz.ToString(iTMP.m_nItemType)),true);
                   }
                        // Proseguo
                        nCurrentIndex=nCurrentIndex+1;
                   }
                   while (nCurrentIndex<nTotaleItems);
                }
                // Chiusura root
                printStream.println("</" + ROOT_TAG + ">");
                // PrintStream does not throw on println and records write errors through
                // checkError instead. Only a failure while creating or opening the file reaches
                // the catch below.
                printStream.close();
            }
            catch (IOException e1)
            {
                e1.printStackTrace();
                Cls_Funz.LogCatEx(e1,"m_SaveData()");
                bCompleta=false;
            }
  	    }
        return bCompleta;
    }

    /**
     * Loads main0 with the default key, which clears m_Items, then main1 with the user key, which
     * appends. The main0 result is ignored and only main1's outcome is returned. So with no main1
     * file, public items are still loaded but the method returns false.
     */
    public boolean m_LoadData(String sPwdInputUser) {
    	// APRE ENTRAMBI I FILES CONTENENTI I DATI DI ZENRATRA
        m_LoadData_subType(1,DEFAULT_PWD,false);
        return m_LoadData_subType(2, sPwdInputUser, false);
    }
                
        
    /**
     * Inside this method bRet means failure, and the method returns its negation. Type 1 clears
     * m_Items before reading, and type 2 resets m_STATUSFLAG_PwdChecked. Items are read only when
     * the root tag matches and the header check value decrypts to DEFAULT_PWD. With bOnlyVerify
     * set on type 2, the method stops after the header and returns that check.
     */
    private boolean m_LoadData_subType(int nFileType,String strPwdInputUser,boolean bOnlyVerify)
    {
       final String FILENAME1="/hpaddata/main0.xml";
       final String FILENAME2="/hpaddata/main1.xml";

       String sFileName;
       int nCurrentIndexHeader=0;
       
       // Determina il file da caricare: main0 (tipo 1) o main1 (tipo 2)
   	   final String  sCardPath=Environment.getExternalStorageDirectory().getAbsolutePath();
       if (nFileType==1)
       {
    	   	m_Items.clear();
       		sFileName=sCardPath.concat(FILENAME1);
       }
       else if (nFileType==2)
       {
       		m_STATUSFLAG_PwdChecked=false;
    	   sFileName=sCardPath.concat(FILENAME2);
       }
       else
       {
    	   return false;
       }
       Cls_Funz.LogCat("Load:".concat(sFileName), true);
       
       final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
       String strDecriptItem="";
       int i = 0;
       Node node;
       boolean bRet;

       try {
    	   Cls_CryptoFunz oCryptHelper = new Cls_CryptoFunz(Cls_Crypto.hmacFromPassword(strPwdInputUser));

           // Decrypt string
           if (nFileType == 1) {
               // Mirrors the save: type 1 always decrypts with the shared default helper, whatever
               // password is passed.
               oCryptHelper = oFunzCryptDefault;
           }
           else if (nFileType != 2) {
               oCryptHelper = null;
           }
        
            // Carica il file dei dati
            final DocumentBuilder builder = factory.newDocumentBuilder();
           final Document doc;
           // try-with-resources closes the stream even when parsing throws. A missing file ends in
           // the IOException catch and makes the method return false.
           try (FileInputStream oStream = new FileInputStream(sFileName)) { doc = builder.parse(oStream); }

            // Se il documento non include la root ROOT_TAG,
            // allora è considerato come errato.
            bRet=false;
            final Element elementRoot = doc.getDocumentElement();
            // A wrong root only marks the load as failed. The header and item blocks below are
            // then skipped, because both need bRet to be false.
            if (elementRoot==null || !elementRoot.getTagName().equals(ROOT_TAG))
            {
                // Documento scartato
                bRet=true;
         }

            // Leggiamo l'header
            boolean bPwdCheck=false;
            if (bRet==false)
            {
                // Ricevi tutti gli item dell'header
                final NodeList nodes_header = doc.getElementsByTagName("docheader");
                Cls_Funz.LogCat("Total of item : " + nodes_header.getLength(),true);
                for (i = 0; i < nodes_header.getLength(); i++) {
                    final Node node_header = nodes_header.item(i);
                    
                    // Ottieni i children.
                    final NodeList nodes_item = node_header.getChildNodes();
                    for (nCurrentIndexHeader=0;nCurrentIndexHeader<nodes_item.getLength();nCurrentIndexHeader++)
                    {
                    	node=nodes_item.item(nCurrentIndexHeader);
                        Cls_Funz.LogCat("header...",true);

                        // getChildNodes also returns whitespace text nodes between elements; this
                        // check skips them.
                        if (!node.getNodeName().equals("itemdata")) continue;

                        try
                        {
                         // If an itemdata has attributes but no detail, getNamedItem returns null
                         // and getNodeValue throws. The inner catch then marks the whole load as
                         // failed.
                         if (node.getAttributes().getLength()>0)
                         {
                           // Legge attributo "detail"
                           // per determinare il tipo di richiesta
                           strDecriptItem=node.getAttributes().getNamedItem("detail").getNodeValue();
                           
                           // Considera solo l'item con il codice di verifica password
                           if (strDecriptItem.equals("14"))
                           {
                                Cls_Funz.LogCat("Leggi pwd...",true);

                               strDecriptItem=node.getTextContent();
                               // Legga il testo e verifica correttezza  password
                               strDecriptItem=oCryptHelper.decrypt_fromHEX(strDecriptItem);
                               Cls_Funz.LogCat(node.getTextContent(),true);
                               if (strDecriptItem.equals(DEFAULT_PWD))
                               {
                                   // Procedi con il caricamento
                                   if (nFileType != 2)
                                   {
                                       bPwdCheck=true;
                                   }
                                   else
                                   {
                                        bPwdCheck=true;
                                        m_STATUSFLAG_PwdChecked=true;
                                        Cls_Funz.LogCat("Controllo password OK", true);
                                   }
                               }
                           }

                           }
                       }
                         catch (Exception ex)
                         {
                        	 bRet=true;
                             Cls_Funz.LogCatEx(ex,"getAttributes()");
                         }
                     
                     }
                }
            }

            // Se è richiesta la sola verifica
            // esco.
            if (nFileType==2 && bOnlyVerify==true)
            {
                // Ritorna il risultato
                return bPwdCheck;
            }
            
            // Items are read only when the root was valid, no header error occurred and the check
            // value matched.
            if (bRet==false && bPwdCheck==true)
            {
            	    // Ricevi i docitem
                 	bRet=false;
                final NodeList nodes = doc.getElementsByTagName("docitem");
                Cls_Funz.LogCat("Total of item : " + nodes.getLength(),true);
                for (i = 0; i < nodes.getLength(); i++)
                {
                    final Node node_docitem = nodes.item(i);
                    // Ottieni i children.
                    final NodeList nodes_item = node_docitem.getChildNodes();
                    for (int x=0;x<nodes_item.getLength();x++)
                    {
                    node=nodes_item.item(x);
                    if (node.getNodeName().equals("itemdata"))
                    {
                    
                        // Each itemdata becomes one item. It starts from the constructor defaults,
                        // so any field missing from a short line keeps its default. For example, a
                        // line with three fields yields a description, an account and a password,
                        // with category 2 and type account.
                        HPItem oItemTMP=new HPItem();
                        // Tipo predefinito se non specificato
                        oItemTMP.m_nItemType=Cls_MainData.TYPEACCOUNT;
                        
                        String sMyArray;
                        sMyArray=node.getTextContent();
                        Cls_Funz.LogCat(sMyArray,true);
         
                        String []arrElementi;
                        // split(";") drops trailing empty strings, so empty trailing fields leave
                        // those item fields at their defaults. Any fields past the tenth are
                        // ignored.
                        arrElementi=sMyArray.split(";");
	                        for (int y=0;y<arrElementi.length;y++)
	                        {
	                            // Leggi dall'inizio il dettaglio.
	                            if (y==0)
	                            {
	                                // Leggi il name
	                                oItemTMP.m_Descrizione=oCryptHelper.decrypt_fromHEX(arrElementi[y]);
	                            }
	                            if (y==1)
	                            {
	                                oItemTMP.m_Account=oCryptHelper.decrypt_fromHEX(arrElementi[y]);
	                            }
	                            if (y==2)
	                            {
	                                oItemTMP.m_Password=oCryptHelper.decrypt_fromHEX(arrElementi[y]);
	                            }
	                            if (y==3)
	                            {
	                                try
	                                {
	                                    // A category that does not parse falls back to 2, so the
	                                    // item is treated as protected.
	                                    oItemTMP.m_nPrivacyCategory=Integer.parseInt(oCryptHelper.decrypt_fromHEX(arrElementi[y]));
	                                }
	                                catch (Exception ex)
	                                {
	                                    oItemTMP.m_nPrivacyCategory=2;
	                                }
	                            }
	                            if (y==4)
	                            {
	                                oItemTMP.m_AddItemNote=oCryptHelper.decrypt_fromHEX(arrElementi[y]);
	                            }
	                            if (y==5)
	                            {
	                                oItemTMP.m_strDTInsert=oCryptHelper.decrypt_fromHEX(arrElementi[y]);
	                            }
	                            if (y==6)
	                            {
	                                oItemTMP.m_strDTUpdate=oCryptHelper.decrypt_fromHEX(arrElementi[y]);
	                            }
	                            if (y==7)
	                            {
	                                try
	                                {
	                                    String sElementoTipo0=oCryptHelper.decrypt_fromHEX(arrElementi[y]);
	                                    oItemTMP.m_nItemType=Integer.parseInt(sElementoTipo0);
	                                    Cls_Funz.LogCat("Tipo:"+sElementoTipo0,true);
	                                }
	                                catch (Exception ex)
	                                {
	                                    oItemTMP.m_nItemType=Cls_MainData.TYPEACCOUNT;
	                                }
	                            }
	                            if (y==8)
	                            {
	                                oItemTMP.m_Telefono=oCryptHelper.decrypt_fromHEX(arrElementi[y]);
	                                Cls_Funz.LogCat("Telefono:"+arrElementi[y],true);
	                            }
	                            if (y==9)
	                            {
	                                // Leggi il codice univoco
	                                oItemTMP.m_sUUIDCoding=oCryptHelper.decrypt_fromHEX(arrElementi[y]);
	                            }
	                        }
                        // Aggiungi l'item
                        m_Items.add(oItemTMP);
                   }
                }
                }
                // Documento caricato correttamente
                bRet=false;
            }
        }
        catch (final ParserConfigurationException e) {
        	// Every failure, including a decryption error partway through the items, makes the
        	// method return false. Items added before the error stay in m_Items.
        	bRet=true;
            Cls_Funz.LogCatEx(e, "m_SaveData");
        } catch (final IOException e) {
        	bRet=true;
        	Cls_Funz.LogCatEx(e, "m_SaveData()");
        } catch (final SAXException e) {
        	bRet=true;
        	Cls_Funz.LogCatEx(e, "m_SaveData()");
       } catch (Exception e)
       {
    	   bRet=true;
    	   Cls_Funz.LogCatEx(e, "m_SaveData()");
       }
      return (!bRet);
    }

	
//--------------INIZIO PROCEDURE SUGGESTION

	// Funzione per il caricamento delle suggestions
	// nTipo=1 => Account
	// nTipo=2 => Password
	// bTuttiILivelli=true => Considera tutti gli item, altrimenti solo quelli di livello 1.
	public List<String> m_GetSuggestionsItems(boolean bTuttiILivelli, int nTipo)
	{
		// Collects the account (nTipo 1) or the password (nTipo 2) of each public item, or of
		// every item when bTuttiILivelli is set. Any other nTipo gives an empty list. Values come
		// in m_Items order, with duplicates and empty strings kept.
		List<String> aRet = new ArrayList<String>();
		int nTotalItems=m_Items.size();
		int x;

		HPItem oTMP;
	    try
	    {
		    if (m_Items.size()>0)
		    {
		        x=0;
		        do
		        {
		            // Ottieni l'item effettivo
		            oTMP=m_Items.get(x);
		
		            // Ottieni dati dalla password
		            if (oTMP.m_nPrivacyCategory==1 || bTuttiILivelli)
		            {
		                	if (nTipo==1) aRet.add(oTMP.m_Account);
		            }
		            if (oTMP.m_nPrivacyCategory==1 || bTuttiILivelli)
		            {
		                	if (nTipo==2) aRet.add(oTMP.m_Password);
		            }
		            // Effettua il continue.
		            x=x+1;
		        }
		        while (x<nTotalItems);
		    }
	    }
	    catch (Exception ex)
	    {
	    	Cls_Funz.LogCatEx(ex,"getSuggestFunz-Err");
	    }
	    
		return aRet;
	}
}
