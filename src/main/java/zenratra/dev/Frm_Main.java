/*
 * Main screen of the app: a searchable list of stored entries, plus buttons for login, adding,
 * backup and app info. onCreate builds the shared static m_MainDoc and wires the header buttons.
 * Data loading in m_createActions runs only once read-storage permission is held, either at once
 * or later from onRequestPermissionsResult. m_RefreshView filters m_MainDoc into m_SelectedItems
 * and hands that list to AddressCustomAdapter. Row buttons call the public m_BTclickHandler_*
 * methods, which find their row index from values the adapter wrote into each row. Child forms are
 * started with request code 1, and onActivityResult tells their answers apart only by the extras
 * they return.
 */
package zenratra.dev;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import java.io.File;
import java.util.ArrayList;

public class Frm_Main extends AppCompatActivity
{

	/**
	 * Request code given to requestPermissions. onRequestPermissionsResult does not compare it; it
	 * checks the permission again instead.
	 */
	private static final int REQUEST_EXTERNAL_STORAGE = 1;
	/**
	 * Read and write are requested together, but m_checkStoragePermissions only tests the read
	 * permission to decide whether to ask.
	 */
	private static String[] PERMISSIONS_STORAGE = {
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE
	};
	/**
	 * Static so the inner adapter and code outside this activity reach the same data object. Each
	 * onCreate replaces it with a fresh instance.
	 */
	public static Cls_MainData m_MainDoc;
	/**
	 * Set on the first m_CheckShowRateForm call, so the launch counter moves at most once per
	 * activity instance even though onResume runs many times.
	 */
	private boolean m_checkShowRateApp = false;


	public String m_Request_Call = "";
	public String m_Request_SMS = "";

	/**
	 * Assigned in m_RefreshView only when the filter finds items.
	 */
	private ListView m_Addresslist;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Created before the layout is set, and given the application context rather than the
		// activity.
		m_MainDoc = new Cls_MainData(this.getApplicationContext());
		Cls_Funz.LogCat("init..",true);

		// Must come before setContentView; window features cannot be requested once content has
		// been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.frm_main_layout);

		//Setup Bottone per ricerca
		ImageButton ImgButton;
		ImgButton = (ImageButton) findViewById(R.id.frmMain_btSearchIcon);
		ImgButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				m_RefreshView();
			}
		});

		//Setup Bottone per abilitaione funzioni con login
		ImgButton = (ImageButton) findViewById(R.id.btKey);
		ImgButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				m_StartLoginKeyForm();
			}
		});

		//Setup Bottone per Aggiunta nuova nota
		ImgButton = (ImageButton) findViewById(R.id.frmMain_btAdd);
		ImgButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				m_startAddNewNote();
			}
		});

		//Setup Bottone per Send Backup email
		ImgButton = (ImageButton) findViewById(R.id.btSendBackup);
		ImgButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				m_SendBackupMail();
			}
		});

		//Setup Bottone per informazioni applicazione
		ImgButton = (ImageButton) findViewById(R.id.frmMain_btImageButton_HPIcon);
		ImgButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				m_StartAppInfo();
			}
		});

		// If the permission is missing, a request dialog is shown and data loading waits for
		// onRequestPermissionsResult. Until then the list stays empty.
		if(m_checkStoragePermissions(this))
			m_createActions();
	}

	public void m_createActions()
	{
		// Debug mode follows the version name: a name such as "1.4-debug" contains "debug" and
		// turns it on, and "1.4" turns it off. Cls_Funz gets its own copy of the flag on the next
		// line.
		Cls_GlobalProp.sVersione = Cls_Funz.GetVersionName(getApplicationContext());

		if (Cls_GlobalProp.sVersione.contains("debug"))
			Cls_GlobalProp.bFlagModalitaDebug = true;
		else
			Cls_GlobalProp.bFlagModalitaDebug = false;

		Cls_Funz.bFlagModalitaDebug = Cls_GlobalProp.bFlagModalitaDebug;
		Cls_Funz.LogCat(Cls_GlobalProp.sVersione,true);
		Cls_Funz.LogCat("Avvio APP",true);
		Cls_Funz.LogCat(Cls_Funz.GetCurrentDate_YYYYMMDDHHMMSS(),true);
		// Every load starts locked. Data is read with whatever USER_PWD currently holds, before
		// any password has been entered in this session.
		Frm_Main.m_MainDoc.PWD_INPUT_CORRECTLY = false;
		Frm_Main.m_MainDoc.m_LoadData(Frm_Main.m_MainDoc.USER_PWD);
		m_RefreshView();
		m_ShowBanner();
	}

	/******************************************************************************************************
	 * ON RESUME
	 * ****************************************************************************************************/
	@Override
	public void onResume()
	{
		super.onResume();
		// Also runs right after onCreate. It bumps the rate counter on the first call and rebuilds
		// the list only when m_flagLoadRequested has been set.
		m_RefreshView_check();
		ListView list = (ListView) findViewById(R.id.addresslst);
		list.requestFocus();
	}

	/******************************************************************************************************
             * MENU
             * ****************************************************************************************************/
	//In caso di pressione del menu della form
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.mainmenu, menu);
		return true;
	}

	//recupero l'opzione di menù e richiamo la funzione associata
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Each id is tested separately and true is returned for every item, known or not, so the
		// menu event is always treated as handled.
		if (item.getItemId() == R.id.menuAdd)
		{
			m_startActityPwd(1, -1);
		}
		if (item.getItemId() == R.id.menuChangePsw)
		{
			m_StartChangePassword();
		}
		if (item.getItemId() == R.id.menuInfo)
		{
			m_StartAppInfo();
		}
		if (item.getItemId() == R.id.menuExit)
		{
			finish();
		}
		return true;
	}


	//Recuper il valore della richiesta di pulishing del form InsertPwd e modifico Stato
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Every child form is started with request code 1, so requestCode and resultCode are
		// ignored and the action is chosen from the extras present. Each of the three blocks has
		// its own try. A missing extra makes getStringExtra return null, equals throws, and only
		// that block is skipped. A null intent skips all three.
		super.onActivityResult(requestCode, resultCode, data);

		Cls_Funz.LogCat("Ritorno form!",false);

		try
		{
			// Lets a child form ask this screen to open another form. For example, "ADDNEW" opens
			// the editor in mode 1.
			String sRequestFormType = data.getStringExtra("OPREQ");
			Cls_Funz.LogCat(sRequestFormType,true);
			if (sRequestFormType.equals("ADDNEW"))m_startActityPwd(1, -1);
			if (sRequestFormType.equals("CHANGE"))m_StartChangePassword();
			if (sRequestFormType.equals("APPINFO"))
			{
				Cls_Funz.LogCat("APPINFO", true);
				m_StartAppInfo();
			}

		}
		catch(Exception e){}

		try
		{
			String sValueConfirm = data.getStringExtra("PWDUPDATE_CONFIRM");
			Cls_Funz.LogCat(sValueConfirm,false);

			if(sValueConfirm.equals("UPDATED"))
			{
				String sNewPassword = data.getStringExtra("PWDUPDATE_NEWPWD");
				Cls_Funz.LogCat("Change PasswordOK!",false);

				// The new password is applied through m_ChangePassword. The session is unlocked
				// and the list redrawn only if that call returns true.
				if(Frm_Main.m_MainDoc.m_ChangePassword(sNewPassword))
				{
					Cls_Funz.LogCat("Change Password OK!", true);
					Frm_Main.m_MainDoc.PWD_INPUT_CORRECTLY = true;
					Toast.makeText(getApplicationContext(), "Password Changed Successfully", Toast.LENGTH_SHORT).show();
					m_RefreshView();
				}
			}
		}
		catch(Exception e){}



		try
		{
			String sValueOK = data.getStringExtra("PWDINPUT");
			// "SUCCESS" keeps the entered password as USER_PWD, unlocks the session and reloads
			// the data with it before redrawing. "LOGOFF" only clears the unlocked flag and
			// redraws; USER_PWD and the loaded data are left as they are.
			if(sValueOK.equals("SUCCESS"))
			{
				Frm_Main.m_MainDoc.USER_PWD = data.getStringExtra("PWDVALUE");
				Cls_Funz.LogCat("Password impostata", true);
				Frm_Main.m_MainDoc.PWD_INPUT_CORRECTLY = true;
				Toast.makeText(getApplicationContext(),"Password Input Successfully",Toast.LENGTH_SHORT).show();
				Frm_Main.m_MainDoc.m_LoadData(Frm_Main.m_MainDoc.USER_PWD);
				m_RefreshView();

			}
			if(sValueOK.equals("LOGOFF"))
			{
				Frm_Main.m_MainDoc.PWD_INPUT_CORRECTLY = false;
				m_RefreshView();
			}
		}
		catch (Exception e) {}
	}

	/* Funzioni adsense */
	private void m_ShowBanner()
	{
		try
		{
			// Only writes a log line; any exception is logged and ignored.
			if(Cls_GlobalProp.ADSENSE_ENABLE)
			{
				Cls_Funz.LogCat("Banner ADBMOBstep00", true);
			}
		}
		catch (Exception e) {Cls_Funz.LogCat("banner:" + e.getMessage(), true);}
	}

	//Funzione che prepara lista oggetti da passare a Form InsertKey e avvia la procedura di impostazione password
	private void m_StartLoginKeyForm()
	{
		// With no valid master key yet, the user is sent to the change form. m_StartChangePassword
		// lets this through because its lock check needs a valid key before it blocks.
		if (!m_MainDoc.getUserPasswordIsValid())
		{
			Toast.makeText(getApplicationContext(), "Master Key is not defined. Please, Input a Master Key to encrypt all your personal notes!", Toast.LENGTH_LONG).show();
			m_StartChangePassword();
		}
		else
		{
			Intent intent = new Intent(this, Frm_MasterKey_Input.class);

			// STATEPWD is "1" when unlocked and "0" when locked. The form's answer comes back
			// through the PWDINPUT extra in onActivityResult.
			if(m_MainDoc.PWD_INPUT_CORRECTLY) intent.putExtra("STATEPWD", "1");
			else  intent.putExtra("STATEPWD", "0");

			intent.putExtra("CURRPWD", m_MainDoc.USER_PWD);

			startActivityForResult(intent, 1);
		}

	}

	//Funzione che avvia la Form AppInfo
	private void m_StartAppInfo()
	{
		Intent intent = new Intent(this, Frm_AppInfo.class);
		startActivityForResult(intent, 1);
	}

	//Funzione che lancia la form di Aggiornamento Password
	private void m_StartChangePassword()
	{
		Intent intent = new Intent(this, Frm_MasterKey_Update.class);

		// Changing the key needs an unlocked session, except when no valid key exists yet. Locked
		// with a valid key gives only the toast; every other combination opens the form with
		// CURRENTPWD.
		if (!m_MainDoc.PWD_INPUT_CORRECTLY && m_MainDoc.getUserPasswordIsValid())
			Toast.makeText(getApplicationContext(), "Login using Master Key before you change it", Toast.LENGTH_LONG).show();
		else
		{
			intent.putExtra("CURRENTPWD", m_MainDoc.USER_PWD);
			startActivityForResult(intent, 1);
		}
	}

	private void m_startAddNewNote()
	{
		// Both branches open the editor in mode 1 with no item.
		if (Cls_GlobalProp.FREEVERSIONFLAG)
		{
			m_startActityPwd(1, -1);
		}
		else
		{
			m_startActityPwd(1, -1);
		}
	}

	//Funzione che avvia la form di inserimento, modifica o cancellazione di un elemento
	private void m_startActityPwd(int _modalita, long _phisposition)
	{
		// MODALITA 1 adds, 2 edits and 3 deletes, as used by the add, EDIT and DELETE handlers.
		// For modes 2 and 3, _phisposition indexes m_SelectedItems, but ITEM_ID carries that
		// item's m_nRootPosition, its index in m_Items. For example, filtered row 2 whose root
		// position is 9 sends "9". The form is started without a result, so reloading afterwards
		// depends on m_flagLoadRequested in onResume.
		Intent intent = new Intent(this, Frm_Edit_Item.class);
		intent.putExtra("MODALITA", Cls_Funz.ToString(_modalita));

		if (_modalita == 2)
			intent.putExtra("ITEM_ID", Cls_Funz.ToString(m_MainDoc.m_SelectedItems.get((int) _phisposition).m_nRootPosition));
		else if (_modalita == 3)
			intent.putExtra("ITEM_ID", Cls_Funz.ToString(m_MainDoc.m_SelectedItems.get((int) _phisposition).m_nRootPosition));
		else
			intent.putExtra("ITEM_ID", "0");

		startActivity(intent);
	}

	//Verifica se occorre ricaricare i dati
	//*****************************************************************
	private void m_RefreshView_check()
	{

		// The rate check runs on every resume but acts only once per instance, through
		// m_checkShowRateApp.
		m_CheckShowRateForm();

		if (m_MainDoc.m_flagLoadRequested)
		{
			// The flag is cleared before redrawing, so each request causes exactly one reload.
			m_MainDoc.m_flagLoadRequested = false;
			m_RefreshView();
		}
	}

	//Funzione per caricamento dati e settaggio registrazione utente
	//*****************************************************************
	private void m_RefreshView()
	{
		// The key icon reflects whether the session is unlocked.
		if (m_MainDoc.PWD_INPUT_CORRECTLY)
			((ImageButton) findViewById(R.id.btKey)).setImageResource(R.drawable.key_icon2);
		else
			((ImageButton) findViewById(R.id.btKey)).setImageResource(R.drawable.key_icon1);

		String sFind = ((TextView) findViewById(R.id.txtFind)).getText().toString();

		// ##### <--- Debug
		if (sFind.equals("deletedebug") && Cls_GlobalProp.bFlagModalitaDebug)
		{
			m_MainDoc.m_DeleteAllDoc();
			Toast.makeText(getApplicationContext(), "Peccato! Hai rimosso tutto!", Toast.LENGTH_SHORT).show();
			return;
		}
		//****************************** Debug --->

		boolean flagDataFound = m_MainDoc.m_SelectItems_ZenraTra(sFind);

		if (flagDataFound)
		{
			m_Addresslist = (ListView) findViewById(R.id.addresslst);
			m_Addresslist.setAdapter(new AddressCustomAdapter(this, R.layout.list_item_layout, m_MainDoc.m_SelectedItems));
		}
	}


	//Funzione per l'invio via mail del backup compresso dei dati
	private void m_SendBackupMail()
	{
		Uri uri;

		try
		{
			// Zips the hpaddata folder on external storage into a new archive, attaches it as a
			// file Uri and opens a chooser. Any failure, such as a zip error, is only logged, and
			// no chooser appears.
			Intent mailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
			mailIntent.setType("plain/text");
			mailIntent.putExtra(Intent.EXTRA_SUBJECT, "Backup ZenraTra Data");
			String strMyNomeFile = "";
			final ArrayList<Uri> attachments = new ArrayList<Uri>();

			String strcurr = Cls_Funz.GetCurrentDate_YYYYMMDDHHMMSS();

			// The current timestamp goes into the name, so sends made in different seconds produce
			// separate archives instead of overwriting one.
			strMyNomeFile = Environment.getExternalStorageDirectory() + "/bckZenraTra" + strcurr + ".zip";
			Cls_Funz.LogCat("frm_Main - m_SendMail : " + strMyNomeFile, true);

			Cls_Funz.LogCat("frm_Main - m_SendMail : " + Environment.getExternalStorageDirectory() + "/bckZenraTra", true);

			// The archive has to be fully written before it is referenced as an attachment below.
			Cls_Funz.zipFolder(Environment.getExternalStorageDirectory() + "/hpaddata", strMyNomeFile);

			File myFile = new File(strMyNomeFile);

			Cls_Funz.LogCat("frm_Main - step01a :", true);
			// Allows the receiving app to read the attached Uri.
			mailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			Cls_Funz.LogCat("frm_Main - step02a :", true);
			// Replaces the earlier "plain/text" type; only the last setType call counts.
			mailIntent.setType("application/zip");
			Cls_Funz.LogCat("frm_Main - step03a :", true);

			uri = Uri.fromFile(myFile);
			Cls_Funz.LogCat("frm_Main - step04a :", true);

			attachments.add(uri);
			Cls_Funz.LogCat("frm_Main - step05a :", true);

			mailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachments);

			// The body explains restoring by unzipping into /hpaddata on the device.
			String fulltxt = "This message contains ZenraTra Data. You can restore app data unzip attached file on SDCard." + "\r\n";

			fulltxt = fulltxt + "\r\nRestore extracted files into /hpaddata in local device directory. Use this procedure to export your data in a new android device or restore Zenratra data after a initialization.";
			fulltxt = fulltxt + "\r\n";
			fulltxt = fulltxt + "\r\nContact : support@notes-app.example for support.";
			fulltxt = fulltxt + "\r\nRegards!";

			mailIntent.putExtra(android.content.Intent.EXTRA_TEXT, fulltxt);
			startActivity(Intent.createChooser(mailIntent, "Send Mail"));
		}
		catch (Exception e)
		{
			Cls_Funz.LogCat("frm_Main - m_SendMail : " + e.getMessage(), true);
		}

	}

	//Funzione per l'avvio di form per l'editing di una nota
	private void m_StartEditNote(long _position)
	{
		// Gives the entry an m_sUUIDCoding value before opening the drawing form. The value is two
		// random UUID strings joined by ";". It is set both on the m_Items entry at the root
		// position and on the m_SelectedItems entry, then saved, so it is stored before the form
		// reads it.
		try
		{
			//Genero la chiave UUID della nota se non ancora presente
			Intent intent = new Intent(this, Frm_DrawNote.class);

			Cls_MainData.HPItem gitem = m_MainDoc.m_SelectedItems.get((int) _position);

			if(gitem.m_sUUIDCoding.equals(""))
			{
				String sCryptKey =  Cls_Funz.m_GetRandomString_UUID() + ";" + Cls_Funz.m_GetRandomString_UUID();
				m_MainDoc.m_Items.get(gitem.m_nRootPosition).m_sUUIDCoding = sCryptKey;
				m_MainDoc.m_SelectedItems.get((int) _position).m_sUUIDCoding = sCryptKey;
				Cls_Funz.LogCat("new UUID", true);

				m_MainDoc.m_SaveData();
			}
			else
			{
				Cls_Funz.LogCat("UUID gia presente", true);
			}

			// Like the editor, the drawing form gets the root position, not the filtered row
			// index.
			intent.putExtra("ITEM_ID", Cls_Funz.ToString(gitem.m_nRootPosition));
			startActivity(intent);
		}
		catch (Exception e) {Cls_Funz.LogCat("m_StartEditNote()-" + e.getMessage(),true);}

	}


	/**
	 * Walks three parents up from the clicked button to the row's RelativeLayout and reads the row
	 * index as text from its first child. This depends on the row layout's nesting. If the nesting
	 * changes, a cast fails, the error is logged and -1 is returned, so every handler below does
	 * nothing. The result indexes m_SelectedItems.
	 */
	public int m_getPositionByRow(View theView)
	{
		int nPosition = -1;
		try
		{
			RelativeLayout lbind = (RelativeLayout) theView.getParent().getParent().getParent();
			TextView txt = (TextView) lbind.getChildAt(0);

			String sPosition = txt.getText().toString();
			nPosition = Cls_Funz.ParseString_toInt(sPosition);
		}
		catch (Exception e) {Cls_Funz.LogCat("frm_Main - m_getPositionByRow : " + e.getMessage(), true);}

		return nPosition;
	}

	// <editor-fold desc="Button Click Handler...">
	public void m_BTclickHandler_SCRIBBLE(View v)
	{
		try
		{
			int nPosition = m_getPositionByRow(v);
			// A negative position means the row lookup failed.
			if (nPosition >= 0)
				m_StartEditNote(nPosition);
		}
		catch (Exception e) {Cls_Funz.LogCat("m_BTclickHandler_SCRIBBLE : " + e.getMessage(), true);}
	}

	public void m_BTclickHandler_EDIT(View v)
	{
		Cls_Funz.LogCat("ClickHandler_EDIT",true);
		int nPosition = m_getPositionByRow(v);
		if (nPosition >= 0)
			m_startActityPwd(2, nPosition);
	}

	public void m_BTclickHandler_Expand(View v)
	{
		try
		{
			// Reads the Integer tag that getView puts on label1 instead of walking the row
			// parents, so this handler only works on that TextView. Any other view fails the cast,
			// and the error is logged.
			int nPosition = (Integer) ((TextView) v).getTag();
			if (nPosition >= 0)
			{
				LinearLayout lmain = (LinearLayout) v.getParent().getParent().getParent();
				RelativeLayout lbind0 = (RelativeLayout) lmain.findViewById(R.id.listitem_detail);
				// Toggles the detail panel. Because getView inflates a new row each time, the
				// toggled state lasts only until that row is rebuilt.
				if (lbind0.getVisibility() == View.VISIBLE)
				{
					lbind0.setVisibility(View.GONE);
					Cls_Funz.LogCat("m_BTclickHandler_EDIT_byTextView : VISIBLE", true);
				}
				else
				{
					lbind0.setVisibility(View.VISIBLE);
					Cls_Funz.LogCat("m_BTclickHandler_EDIT_byTextView : GONE", true);
				}

				// Asks both the row and the panel to redraw after the visibility change.
				lmain.invalidate();
				lbind0.invalidate();
				m_LastIndexExpanded = nPosition;
			}

		}
		catch (Exception e)
		{
			Cls_Funz.LogCat("m_BTclickHandler_EDIT_byTextView : " + e.getMessage(), true);
		}
	}
	private int m_LastIndexExpanded = -1;

	/**
	 * Deletion goes through the edit form in mode 3, not directly here.
	 */
	public void m_BTclickHandler_DELETE(View v)
	{
		int nPosition = m_getPositionByRow(v);
		if (nPosition >= 0)
			m_startActityPwd(3, nPosition);
	}

	public void m_BTclickHandler_COPYUSR(View v)
	{
		try
		{
			Cls_Funz.LogCat("m_BTclickHandler_COPYUSR", true);
			int nPosition = m_getPositionByRow(v);
			if (nPosition >= 0)
			{
				Cls_MainData.HPItem clsItem = m_MainDoc.m_SelectedItems.get(nPosition);

				// An empty account is skipped without any message. Otherwise the plain value goes
				// to the system clipboard through the legacy text ClipboardManager.
				if (!clsItem.m_Account.equals(""))
				{
					Cls_Funz.LogCat("m_BTclickHandler_COPYUSR", true);
					ClipboardManager clipboard = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
					clipboard.setText(clsItem.m_Account);
					Toast.makeText(getApplicationContext(), "USERNAME Field Copied!", Toast.LENGTH_SHORT).show();
				}
			}
		}
		catch (Exception e) {Cls_Funz.LogCat("m_BTclickHandler_COPYUSR : " + e.getMessage(), true);}
	}

	public void m_BTclickHandler_COPYPWD(View v)
	{
		try
		{
			Cls_Funz.LogCat("m_BTclickHandler_COPYPWD", true);
			int nPosition = m_getPositionByRow(v);
			if (nPosition >= 0)
			{
				Cls_MainData.HPItem clsItem = m_MainDoc.m_SelectedItems.get(nPosition);
				// Same flow as the username copy, applied to the password field.
				if (!clsItem.m_Password.equals(""))
				{
					Cls_Funz.LogCat("m_BTclickHandler_COPYPWD", true);
					ClipboardManager clipboard = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
					clipboard.setText(clsItem.m_Password);
					Toast.makeText(this.getApplicationContext(), "PASSWORD Field Copied!", Toast.LENGTH_SHORT).show();
				}
			}
		}
		catch (Exception e) {Cls_Funz.LogCat("m_BTclickHandler_COPYPWD : " + e.getMessage(), true);}
	}

	public void m_BTclickHandler_CALL(View v)
	{
		try
		{
			Cls_Funz.LogCat("m_BTclickHandler_CALL_01", true);
			int nPosition = m_getPositionByRow(v);
			if (nPosition >= 0)
			{
				Cls_MainData.HPItem clsItem = m_MainDoc.m_SelectedItems.get(nPosition);
				// The number is trimmed, and a blank number does nothing. m_StartCall then opens
				// the dialer.
				if (!clsItem.m_Telefono.trim().equals(""))
				{
					Cls_Funz.LogCat("m_BTclickHandler_CALL_05", true);
					m_StartCall(clsItem.m_Telefono.trim());
				}
			}
		}
		catch (Exception e) {Cls_Funz.LogCat("m_BTclickHandler_CALL : " + e.getMessage(), true);}
	}

	public void m_BTclickHandler_SMS(View v)
	{
		try
		{
			Cls_Funz.LogCat("m_BTclickHandler_SMS01", true);
			int nPosition = m_getPositionByRow(v);
			if (nPosition >= 0)
			{
				Cls_Funz.LogCat("m_BTclickHandler_SMS02", true);
				Cls_MainData.HPItem clsItem = m_MainDoc.m_SelectedItems.get(nPosition);
				if (!clsItem.m_Telefono.trim().equals(""))
				{
					Cls_Funz.LogCat("m_BTclickHandler_SMS03" + clsItem.m_Telefono.trim(), true);
					m_StartSMS(clsItem.m_Telefono.trim());
				}
			}
		}
		catch (Exception e) {Cls_Funz.LogCat("m_BTclickHandler_SMS : " + e.getMessage(), true);}
	}

	public boolean m_StartCall(String sCall)
	{
		boolean bRet = false;
		try
		{
			// ACTION_DIAL only fills in the dialer; the user still places the call. Failures such
			// as no dialer app are ignored, and the method returns false in every case.
			Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + sCall));
			startActivity(dial);
		}
		catch (Exception e) {}
		return bRet;
	}

	/**
	 * Counts launches in the "hidpadprefs" preferences and shows the rate form when the new count
	 * is a multiple of PREFS_nSTEPREQUEST, unless FLAGDISCARDRATE is set. With a step of 3, counts
	 * 3, 6 and 9 show it. commit writes synchronously before the check. A step of 0 makes the
	 * modulo throw after the commit, and the error is only logged.
	 */
	public boolean m_CheckShowRateForm()
	{
		boolean bRet = false;
		try
		{
			int nNumAvviiApp = 0;

			if (!m_checkShowRateApp)
			{
				m_checkShowRateApp = true;

				SharedPreferences appPrefs = getSharedPreferences("hidpadprefs", Context.MODE_PRIVATE);
				nNumAvviiApp = appPrefs.getInt("COUNTACTIVATION", 0); // 0 is the default value.
				nNumAvviiApp = nNumAvviiApp + 1;

				SharedPreferences.Editor editor = appPrefs.edit();
				editor.putInt("COUNTACTIVATION", nNumAvviiApp);
				editor.commit();

				// Mostro la form di valutazione ogni due avvii, finché non è stata scartata
				if (nNumAvviiApp%Cls_GlobalProp.PREFS_nSTEPREQUEST == 0 && !appPrefs.getBoolean("FLAGDISCARDRATE", false))
				{
					Intent intent = new Intent(this, frm_RateApp.class);
					startActivityForResult(intent, 1);
				}
			}
		}
		catch (Exception e) {Cls_Funz.LogCat("m_CheckShowRateForm: " + e.getMessage(), true);}
		return bRet;
	}

	/**
	 * Only counts and never shows a form. It shares m_checkShowRateApp with m_CheckShowRateForm,
	 * so whichever runs first in an instance blocks the other.
	 */
	public boolean m_CheckShowRateForm_OLD()
	{
		boolean bRet = false;
		try
		{
			int nNumAvviiApp = 0;
			boolean bFlagScarta = false;

			if (!m_checkShowRateApp)
			{
				m_checkShowRateApp = true;

				SharedPreferences appPrefs = getSharedPreferences("hidpadprefs", Context.MODE_PRIVATE);
				bFlagScarta = appPrefs.getBoolean("FLAGDISCARDRATE", false);
				nNumAvviiApp = appPrefs.getInt("COUNTACTIVATION", 0); // 0 is the default value.

				// The count stops growing only once the rate form was discarded and the count is
				// above 4. For example, a discarded count of 6 stays at 6, while an undiscarded
				// count of 6 becomes 7.
				if (nNumAvviiApp <= 4 || !bFlagScarta)
				{
					SharedPreferences.Editor editor = appPrefs.edit();
					nNumAvviiApp = nNumAvviiApp + 1;
					editor.putInt("COUNTACTIVATION", nNumAvviiApp);
					editor.commit();
				}
			}
		}
		catch (Exception e) {Cls_Funz.LogCat("m_CheckShowRateForm: " + e.getMessage(), true);}

		return bRet;
	}

	public boolean m_StartSMS(String sCall)
	{
		boolean bRet = false;
		try
		{
			// The smsto: Uri opens a messaging app addressed to the trimmed number. Failures are
			// ignored, and the method returns false in every case.
			Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + sCall));
			sendIntent.putExtra("Hi!", "Press send to confirm");
			startActivity(sendIntent);
		}
		catch (Exception e) {}

		return bRet;
	}

	public boolean m_ShowComments()
	{
		boolean bRet = false;
		try
		{
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
			// The market: scheme opens the store listing for this package. A missing store app
			// throws, and the exception is ignored.
			intent.setData(Uri.parse("market://details?id=zenratra.dev"));
			startActivity(intent);
		}
		catch (Exception e) {}

		return bRet;
	}

	public boolean m_ShowProVersion()
	{
		boolean bRet = false;
		try
		{
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
			// Same as m_ShowComments, but for another package id.
			intent.setData(Uri.parse("market://details?id=com.example.notespro"));
			startActivity(intent);
		}
		catch (Exception e) {}

		return bRet;
	}

	/**
	 * Static so any AppCompatActivity can use it. It returns true only if read permission is
	 * already granted. Otherwise it starts the asynchronous request and returns false, and the
	 * answer arrives in onRequestPermissionsResult.
	 */
	public static boolean m_checkStoragePermissions(AppCompatActivity activity)
	{
		boolean flagPermission = false;
		try
		{
			Cls_Funz.LogCat("checkStoragePermissions : step001", true);
			// Check if we have read permission
			int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
			if (permission != PackageManager.PERMISSION_GRANTED)
			{
				Cls_Funz.LogCat("checkStoragePermissions : step002", true);
				// We don't have permission so prompt the user
				ActivityCompat.requestPermissions(activity,PERMISSIONS_STORAGE,REQUEST_EXTERNAL_STORAGE);
				Cls_Funz.LogCat("checkStoragePermissions : step003", true);
			}
			else
			{
				Cls_Funz.LogCat("checkStoragePermissions : step003B- permessi OK!", true);
				flagPermission = true;
			}
			Cls_Funz.LogCat("checkStoragePermissions : step004", true);
		}
		catch (Exception e) {Cls_Funz.LogCat("checkStoragePermissions : " + e.getMessage(), true);}
		return  flagPermission;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
			// The grant arrays and request code are ignored; the read permission is checked again.
			// A denial leaves m_createActions unrun, so no data is loaded in this instance.
			int permission = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
			if (permission == PackageManager.PERMISSION_GRANTED)
			{
				m_createActions();
			}
	}

	//</editor-fold>

	//Classe per gestione del layout
	// **********************************************************************************************
	public class AddressCustomAdapter extends ArrayAdapter<Cls_MainData.HPItem>
	{
		/**
		 * textViewResourceId goes to the base class, but getView inflates list_item_layout itself.
		 */
		public AddressCustomAdapter(Context context, int textViewResourceId, ArrayList<Cls_MainData.HPItem> objects)
		{
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View row;
			// The item is read straight from m_MainDoc.m_SelectedItems by position. This matches
			// the list m_RefreshView passes to the constructor.
			Cls_MainData.HPItem HPItem = Frm_Main.m_MainDoc.m_SelectedItems.get(position);

			LayoutInflater inflater = getLayoutInflater();

			// Inflates a fresh row on every call without reusing convertView.
			row = inflater.inflate(R.layout.list_item_layout, parent, false);

			TextView txt_MainId = (TextView) row.findViewById(R.id.frmMain_lbl_MAINID);
			// The row index written here as text is what m_getPositionByRow parses back for the
			// row buttons.
			txt_MainId.setText(Cls_Funz.ToString(position));

			TextView label = (TextView) row.findViewById(R.id.label1);
			label.setText(HPItem.m_Descrizione);
			// This tag is what m_BTclickHandler_Expand reads.
			label.setTag(position);

			ImageView imageCategoryItem = (ImageView) row.findViewById(R.id.labelImage);

			// Categories 1, 2 and 3 each get an icon; any other value keeps the layout's default
			// image.
			if (HPItem.m_nPrivacyCategory == 1) imageCategoryItem.setImageResource(R.drawable.green2424);
			if (HPItem.m_nPrivacyCategory == 2) imageCategoryItem.setImageResource(R.drawable.red2424b);
			if (HPItem.m_nPrivacyCategory == 3) imageCategoryItem.setImageResource(R.drawable.blue2424);

			LinearLayout lbind = (LinearLayout) row.findViewById(R.id.listitem_mainlayout);
			// Alternates two dark backgrounds between even and odd rows.
			if (position % 2 == 0)lbind.setBackgroundColor(Color.rgb(24, 24, 24));
			else lbind.setBackgroundColor(Color.rgb(24, 24, 32));

			// Call and SMS buttons start hidden and are shown only for contact-type entries.
			row.findViewById(R.id.frmEdit_btImageButton_Call).setVisibility(View.GONE);
			row.findViewById(R.id.frmEdit_btImageButton_SMS).setVisibility(View.GONE);
			ImageView labelDetailIMG = (ImageView) row.findViewById(R.id.labelDetImage);

			if (HPItem.m_nItemType == Cls_MainData.TYPECONTACT)
			{
				labelDetailIMG.setImageResource(R.drawable.mobile01);
				row.findViewById(R.id.frmEdit_btImageButton_Call).setVisibility(View.VISIBLE);
				row.findViewById(R.id.frmEdit_btImageButton_SMS).setVisibility(View.VISIBLE);
			}
			else
			{
				// Non-contact icon priority: a password wins, then a note; with neither, the
				// default image stays.
				if (HPItem.m_Password.trim().length() > 0) labelDetailIMG.setImageResource(R.drawable.keyicon_giallo);
				else if (HPItem.m_AddItemNote.trim().length() > 0) labelDetailIMG.setImageResource(R.drawable.doc_generic01);
			}

			// The phone section is hidden when the number is blank after trimming.
			if (!HPItem.m_Telefono.trim().equals(""))
				((TextView) row.findViewById(R.id.frmMain_txtPhone)).setText(HPItem.m_Telefono.trim());
			else row.findViewById(R.id.layoutPhone).setVisibility(View.GONE);

			TextView txt_Username_LABEL = (TextView) row.findViewById(R.id.frmMain_lblUsername);
			TextView txt_Username = (TextView) row.findViewById(R.id.frmMain_txtUsername);
			TextView txt_Pwd_LABEL = (TextView) row.findViewById(R.id.frmMain_lblPassword);
			TextView txt_Pwd = (TextView) row.findViewById(R.id.frmMain_txtPassword);

			// Credentials are shown when either the account or the password is non-blank, unless
			// the category is 3. For example, category 2 with only an account shows both fields,
			// while category 3 hides them even when filled.
			if ((!HPItem.m_Account.trim().equals("") || !HPItem.m_Password.trim().equals("")) && HPItem.m_nPrivacyCategory != 3)
			{
				txt_Username_LABEL.setText("Username:");
				txt_Username.setText(HPItem.m_Account);
				txt_Pwd_LABEL.setText("Password:");
				txt_Pwd.setText(HPItem.m_Password);
			}
			else
			{
				txt_Username_LABEL.setText("");
				txt_Username.setText("");
				txt_Pwd_LABEL.setText("");
				txt_Pwd.setText("");
				row.findViewById(R.id.layoutUsername).setVisibility(View.GONE);
				row.findViewById(R.id.layoutPassword).setVisibility(View.GONE);
			}

			// The note section is hidden when the note is blank.
			if (!HPItem.m_AddItemNote.trim().equals(""))
			{
				((TextView) row.findViewById(R.id.frmMain_txtNote)).setText(HPItem.m_AddItemNote);
			}
			else
			{
				row.findViewById(R.id.layoutNote).setVisibility(View.GONE);
			}

			((TextView) row.findViewById(R.id.frmMain_txtDataCreate)).setText(Cls_Funz.getPrintableData_fromYYYYMMDDHHMMSS(HPItem.m_strDTInsert, false));

			TextView txt_DT_UPDATE = (TextView) row.findViewById(R.id.frmMain_txtDataUpdate);

			// The update date is shown only when its stored string differs from the insert string;
			// otherwise its section is hidden.
			if (!HPItem.m_strDTUpdate.equals(HPItem.m_strDTInsert))
				txt_DT_UPDATE.setText(Cls_Funz.getPrintableData_fromYYYYMMDDHHMMSS(HPItem.m_strDTUpdate, false));
			else
				row.findViewById(R.id.layoutDtUpdated).setVisibility(View.GONE);

			return row;
		}
	}

}
