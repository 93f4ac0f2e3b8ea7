/*
 * Holds one handwritten note as an ordered list of taps plus background, colour and brush
 * settings, and stores it as an XML file under the app's atchnote folder. Drawing code adds taps,
 * and erases them by turning them into separators. m_SaveNote writes the settings hex-encoded and
 * every tap encrypted with a key built from m_sHexStringCoding; m_LoadFromFile reads the same
 * layout back with a key built the same way. Loading appends taps rather than replacing them, so
 * m_LoadFromFileComplete makes sure they are read only once.
 */
package zenratra.dev;

import android.graphics.Color;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class cls_FingerNote {
	/**
	 * Half-width of the square eraser area around the touch point, in touch coordinates.
	 */
	public static final float RANGE_ERASER = 6f;
	
	/**
	 * Set when points are added or erased; nothing in this class clears it.
	 */
	public boolean bFlagNoteModified = false;
	public boolean bFlagNoteLoadComplete = false;
	public String m_NoteFileDir = "";
	public String m_NoteFileName = "";
	
	public String m_sPrefixNote = "";
	/**
	 * The same string feeds the key for both save and load.
	 */
	public String m_sHexStringCoding = "";
	
	public int m_nColorWork = Color.BLACK;
	public int m_nBrushWork = Cls_GlobalProp.CONST_BRUSH_DEFAULT;
	public String m_sBackgroundCode = "COPYBOOK";
	
	/**
	 * Taps in drawing order; a tap whose X is NULLCOORD ends a stroke.
	 */
	public ArrayList<cls_FingerNoteTap> m_Taps = new ArrayList<cls_FingerNoteTap>();
	
	public cls_FingerNote(String sPrefix){		
		
		m_sBackgroundCode = Cls_GlobalProp.config_BACKGROUND_NEWNOTE;
		m_nColorWork = Cls_GlobalProp.config_COLOR_NEWNOTE;
		m_nBrushWork = Cls_GlobalProp.config_BRUSH_NEWNOTE;
		
		Cls_Funz.LogCat("NEW:background:"+m_sBackgroundCode,true);
		Cls_Funz.LogCat("NEW:brush:"+ Cls_Funz.ToString(m_nBrushWork),true);
		Cls_Funz.LogCat("NEWW:color:"+ Cls_GlobalProp.m_DecodeColor(m_nColorWork),true); 		
		
		m_Taps.clear();
		Random r = new Random();
		int val = r.nextInt(999);
		String sVal = Cls_Funz.ToString(val);
		// The name is the prefix, an underscore, a timestamp, a random suffix from 0 to 998, and
		// .xml. With prefix "work" and suffix 42 it becomes work_<timestamp>42.xml.
		m_NoteFileName = sPrefix + "_" + Cls_Funz.GetCurrentDate_YYYYMMDDHHMMSS() + sVal + ".xml";
		// m_LoadFromFileComplete uses the full path held here, while m_RemoveNote and m_SaveNote
		// rebuild the path from the name instead.
		m_NoteFileDir = (Cls_Funz.m_getDirectoryApp("hpaddata") + "atchnote/" + m_NoteFileName);  
		
		Cls_Funz.LogCat("Nuova nota." + m_NoteFileDir,true);
	}
	
	/**
	 * Always returns true. Passing false for bIfAddModify leaves the modified flag unchanged.
	 */
	public boolean m_AddPoint(float PtoX,float PoY,int nColor,float fSpessore,boolean bIfAddModify){
		if(bIfAddModify){bFlagNoteModified = true;}		
		cls_FingerNoteTap Ptap = new cls_FingerNoteTap(PtoX,PoY,nColor,fSpessore);  		
		m_Taps.add(Ptap);
		return(true);
	}
	
	/**
	 * Turns every drawn tap inside a square of RANGE_ERASER around the touch into a separator, and
	 * returns whether any was hit. A touch at (100, 50) erases taps with X from 94 to 106 and Y
	 * from 44 to 56. The list length never changes, so tap order is kept.
	 */
	public boolean m_ErasePoint(float fPtX,float fPtY){
		boolean bret = false;
		
		float xmin = fPtX - RANGE_ERASER;
		float xmax = fPtX + RANGE_ERASER;
		float ymin = fPtY - RANGE_ERASER;
		float ymax = fPtY + RANGE_ERASER;		
		
		try {
			cls_FingerNoteTap PtoTemp;    		

        	for (Iterator<cls_FingerNoteTap> iterator = m_Taps.iterator(); iterator.hasNext();) {
        		PtoTemp = iterator.next();
        		
        		// Existing separators are skipped so they are not counted as erased.
        		if(PtoTemp.m_X != Cls_GlobalProp.NULLCOORD){
        		  if( PtoTemp.m_X >= xmin ){
        			 if( PtoTemp.m_X <= xmax ){
        				if( PtoTemp.m_Y >= ymin ){
        					if( PtoTemp.m_Y <= ymax ){
        						bFlagNoteModified = true;
        						PtoTemp.m_X = Cls_GlobalProp.NULLCOORD;  PtoTemp.m_Y =  Cls_GlobalProp.NULLCOORD;   
        						bret = true;
        					}        					
        				}        				
        			}
        		  }
        		}
            }
		}catch (Exception e) {Cls_Funz.LogCat("m_ErasePoint() " + e.getMessage(),true);}
		return(bret);
	}
	
	/**
	 * Clears the taps only; the file stays, and the result is always false.
	 */
	public boolean m_CleanNote(){
		try {			
		  m_Taps.clear();
		} catch (Exception e) {Cls_Funz.LogCat("m_RemoveNote() " + e.getMessage(),true);}
		return(false);
	} 
		
	/**
	 * Deletes the saved file and clears the taps. A missing file is ignored, and the result is
	 * always false.
	 */
	public boolean m_RemoveNote(){
			try {
				String sFile = Cls_Funz.m_getDirectoryApp("hpaddata") + "atchnote/" + m_NoteFileName; 
				File file = new File(sFile);  
				file.delete();
				m_CleanNote();
			} catch (Exception e) {Cls_Funz.LogCat("m_RemoveNote() " + e.getMessage(),true);}
			return(false);
	} 
	
	/**
	 * Rewrites the whole note and replaces any existing file. If building the key or creating the
	 * directory throws, it returns false before the file is touched. A failed write returns false.
	 */
	public boolean m_SaveNote(){
			boolean retbool = false;
			try{
				
				String sFileDir = Cls_Funz.m_getDirectoryApp("hpaddata") + "atchnote/";
				
				Cls_Funz.LogCat("SAVE DIR>"+sFileDir,true);			
				Cls_Funz.LogCat("PREFISSO>"+m_sPrefixNote,true);
				Cls_CryptoFunz crypt;				
				try{
				crypt = new Cls_CryptoFunz(Cls_Crypto.hmacFromPassword(m_sHexStringCoding));
					
					File dir = new File(sFileDir);
					
		            // If the first mkdirs leaves no directory, it is tried once more before the
		            // write.
		            if(!dir.exists()) {dir.mkdirs();}
		            
		            Cls_Funz.LogCat("PROVA A CREARE..",true);
		            
		            if(!dir.exists()) {
		            	Cls_Funz.LogCat("CREATA",true);
		            	dir.mkdirs();
		            }
	
		            
				}catch (Exception e){
					e.printStackTrace();
		            Cls_Funz.LogCatEx(e,"CreateDir_Err");
		            return(false);
				}
				
				
				String sFile = sFileDir + m_NoteFileName;  
				Cls_Funz.LogCat("NOME FILENAME>"+m_NoteFileName,true);
				Cls_Funz.LogCat("SAVE FILENAME>"+sFile,true);
				
				File file;

				file = new File(sFile);

				// Any old file is removed first so the write starts from an empty file.
				if (file.exists()) {file.delete();}			
				Cls_Funz.LogCat(sFile,true);				
				// This catch covers createNewFile and opening the PrintStream; println on a
				// PrintStream does not throw IOException.
				try
				{
					file.createNewFile();
					
					PrintStream output = new PrintStream(file);          
					output.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
					output.println("<zenratra version=\""+ Cls_GlobalProp.sVersione +"\">");
					output.println("    <fntbody>");
					
					int size = m_Taps.size();				
					
					String sData;
					String sHexData;
					
					// The three settings are stored as KEY;value, hex-encoded but not encrypted.
					// m_readParams splits them again on ';'.
					sData = "BACKGROUND;" +  m_sBackgroundCode.toUpperCase();					
				    sHexData = Cls_CryptoFunz.toHexString(sData.getBytes());					
					output.println("        <fntparam>"+sHexData+"</fntparam>");
					Cls_Funz.LogCat("bck:" + m_sBackgroundCode.toUpperCase(),true);
					
					sData = "COLOR;" +  Cls_GlobalProp.m_DecodeColor(m_nColorWork);
				    sHexData = Cls_CryptoFunz.toHexString(sData.getBytes());					
					output.println("        <fntparam>"+sHexData+"</fntparam>");
					
					sData = "BRUSH;" +  Cls_Funz.ToString(m_nBrushWork);
				    sHexData = Cls_CryptoFunz.toHexString(sData.getBytes());					
					output.println("        <fntparam>"+sHexData+"</fntparam>");
					

					// Separator taps are written too, so stroke breaks and erased points survive a
					// reload. Each tap becomes x;y;colour;thickness, encrypted as hex, which
					// m_readCoords reads back as its four-field form.
					if(size>0)
					{						
						for(int i = 0; i < size; i ++)
						{							
							cls_FingerNoteTap PtxSave = m_Taps.get(i);
							final String sCoord = Cls_Funz.ToString(PtxSave.m_X)+";"+Cls_Funz.ToString(PtxSave.m_Y);
							final String sColor = Cls_Funz.ToString(PtxSave.m_Color);
							final String sSpessore = Cls_Funz.ToString(PtxSave.m_Spessore);
							output.println("        <fntcoord>"+crypt.encrypt_asHex(sCoord+";"+sColor+";"+sSpessore)+"</fntcoord>");
						}
					}

					output.println("    </fntbody>");
					output.println("</zenratra>");
							
					output.close();					
				}catch (IOException e) {
					e.printStackTrace();
				    Cls_Funz.LogCatEx(e,"m_SaveData()");
				    return(false);
				}                   
				retbool = true;
			} catch (Exception e) {Cls_Funz.LogCat("m_SaveNote() " + e.getMessage(),true);}                
			return(retbool);
	}

	/**
	 * Loads from m_NoteFileDir at most once. The flag is set in finally, so a failed load is not
	 * retried, and later calls return true without reading.
	 */
	public boolean m_LoadFromFileComplete(){
		boolean bretfun = true;
		try {			
			if(!bFlagNoteLoadComplete){
				Cls_Funz.LogCat("new: " + m_NoteFileDir,true);
				bretfun = m_LoadFromFile(new File(m_NoteFileDir), false);
			}
		}catch (Exception e) {bretfun = false; Cls_Funz.LogCat("m_LoadFromFileComplete() " + e.getMessage(),true);
		}finally{
			bFlagNoteLoadComplete = true;
		}
		return(bretfun);
	}
	/**
	 * Returns the text before the first underscore, so work_123.xml gives "work"; a name without
	 * underscores is returned whole.
	 */
	private String m_GetPrefix(String sNoteName){
		String sReturn = "";
		Cls_Funz.LogCat("prefix-creanomefile:"+sNoteName,true);
		String[] content = sNoteName.split("_");
		if (content.length>=0){sReturn = content[0];}
		Cls_Funz.LogCat("prefix:"+sReturn,true);
		return(sReturn);
	}
	
	/**
	 * With bVerifica true, only the path, name and prefix are refreshed. Otherwise the XML is
	 * parsed, and if the root is zenratra, each direct child of the first fntbody goes to
	 * m_readParams or m_readCoords. Taps are appended to the existing list.
	 */
	public boolean m_LoadFromFile(File mFilePath,boolean bVerifica) {
		try {			
            // The key is built first, so a key failure returns false before any field changes.
            Cls_CryptoFunz crypt = new Cls_CryptoFunz(Cls_Crypto.hmacFromPassword(m_sHexStringCoding));
			boolean bCaricFail = false;
			Cls_Funz.LogCat("caricamento01.." + mFilePath.getName(),true); 				
			Cls_Funz.LogCat("1)>"+mFilePath,true); 	
			Cls_Funz.LogCat("2)>"+m_NoteFileName,true); 
					
			m_NoteFileDir = mFilePath.getAbsolutePath();
			m_NoteFileName = mFilePath.getName();	
			Cls_Funz.LogCat("2b)>"+m_NoteFileName,true);
			m_sPrefixNote = m_GetPrefix(m_NoteFileName);
			
			// only refresh the file name and prefix, without reading the content
			if(bVerifica){return(true);}
			
			try{	
				DocumentBuilder docBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
				
				Document doc;
				try (FileInputStream oStream = new FileInputStream(mFilePath)) { doc = docBuilder.parse (oStream); }
			 
				Element rootElement = doc.getDocumentElement();	
				// A wrong root skips all content but still returns true, leaving the taps and
				// settings as they were.
				if(rootElement==null || !rootElement.getTagName().equals("zenratra"))
				   { bCaricFail = true; Cls_Funz.LogCat("Caricamento file, verifica fallita",true);}
			 
			 if(!bCaricFail)
			 {
				 Cls_Funz.LogCat("caricamento..",true);
			     NodeList oBlocks = doc.getElementsByTagName("fntbody"); 
			     if (oBlocks.getLength() > 0) {
					
					NodeList oContent = oBlocks.item(0).getChildNodes();					
					for(int d = 0; d < oContent.getLength(); d++)
					{
						Node nCoords; 
						nCoords = oContent.item(d);
						if(nCoords.getNodeName().equals("fntparam")){
                           // The result for each entry is ignored, so one unreadable entry is
                           // skipped and loading continues.
                           m_readParams(nCoords.getTextContent(),crypt); 
						}							
						
						if(nCoords.getNodeName().equals("fntcoord")){
						  m_readCoords(nCoords.getTextContent(),crypt);
						}						
					}
			     }
			 }
			 return(true);
			}catch (Exception e){
				Cls_Funz.LogCat("m_AddNoteFromFile() exc " + e.getMessage(),true);
				return(false);
			}
			
		}catch (Exception e) {
			
			Cls_Funz.LogCat("m_AddNoteFromFile() exc " + e.getMessage(),true);
			return(false);
		}   
	}
	
	/**
	 * Two fields give a tap from the two-argument constructor. Four fields give x, y, colour and
	 * thickness, so "10.0;20.0;7;3.0" gives a tap at (10, 20) with colour 7 and width 3. Any other
	 * count adds nothing but still returns true.
	 */
	private boolean m_readCoords(String sText,Cls_CryptoFunz crypt){
		boolean retalert = false;
		try {						
				String sStrDecode = crypt.decrypt_fromHEX(sText);
				  String[] coordNoteContent = sStrDecode.split(";");
				  if(coordNoteContent.length==2)
				  {
					final float mmX = Cls_Funz.ParseString_toFloat(coordNoteContent[0]);
					final float mmY = Cls_Funz.ParseString_toFloat(coordNoteContent[1]);					
							
					cls_FingerNoteTap PtxSave = new cls_FingerNoteTap(mmX,mmY);
					m_Taps.add(PtxSave);							
				  }
				  if(coordNoteContent.length==4)
				  {
					final float mmX = Cls_Funz.ParseString_toFloat(coordNoteContent[0]);
					final float mmY = Cls_Funz.ParseString_toFloat(coordNoteContent[1]);
					final int mmC = Cls_Funz.ParseString_toInt(coordNoteContent[2]);
					final float mmS = Cls_Funz.ParseString_toFloat(coordNoteContent[3]);					
					cls_FingerNoteTap PtxSave = new cls_FingerNoteTap(mmX,mmY,mmC,mmS);
					m_Taps.add(PtxSave);							
				  }			  
		  retalert = true;	  
		}catch (Exception e) {retalert = false; Cls_Funz.LogCat("m_readCoords() " + e.getMessage(),true);}				
		return(retalert);		
		
	}
	
	private boolean m_readParams(String sText,Cls_CryptoFunz crypt){
		boolean retalert = false;
		try {						
				// Params are only hex-decoded; crypt is not used here.
				String[] coordNoteContent = (new String(Cls_CryptoFunz.getBytesfromHexString(sText))).split(";");
			  if(coordNoteContent.length==2 && coordNoteContent[0].equals("BACKGROUND") && !coordNoteContent[1].equals("") )
			  {
				  Cls_Funz.LogCat("Background:"+coordNoteContent[1],true);
				  m_sBackgroundCode = coordNoteContent[1].toUpperCase();
			  }
			  
			  if(coordNoteContent.length==2 && coordNoteContent[0].equals("COLOR") && !coordNoteContent[1].equals("") )
			  {
				  Cls_Funz.LogCat("Color:"+coordNoteContent[1],true);
				  // Converts the stored colour text back to a colour int through m_DecodeColorStr.
				  m_nColorWork = Cls_GlobalProp.m_DecodeColorStr(coordNoteContent[1].toUpperCase());				  
			  }
			  
			  if(coordNoteContent.length==2 && coordNoteContent[0].equals("BRUSH") && !coordNoteContent[1].equals("") )
			  {
				  Cls_Funz.LogCat("Brush:"+coordNoteContent[1],true);
				  m_nBrushWork = Cls_Funz.ParseString_toInt(coordNoteContent[1].toUpperCase()); 
				  // Stored widths of 1 or less fall back to the new-note default, so BRUSH;1 gives
				  // config_BRUSH_NEWNOTE and BRUSH;5 gives 5. Keys other than the three known ones
				  // are ignored.
				  if(m_nBrushWork <= 1){m_nBrushWork = Cls_GlobalProp.config_BRUSH_NEWNOTE;}
			  }
			  
		  retalert = true;	  
		}catch (Exception e) {retalert = false; Cls_Funz.LogCat("m_readParams() " + e.getMessage(),true);}				
		return(retalert);		
		
	}
}
