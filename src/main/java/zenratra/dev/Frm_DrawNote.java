/*
 * Opens the finger-drawn note of one item, loads it from that item's note folder into a drawing
 * view, and offers save, discard, clear and a pen toggle. onCreate reads ITEM_ID and looks the
 * item up in the shared Frm_Main.m_MainDoc. It sets the note's hex coding from the item's UUID
 * coding before loading the file. The selected tool is the static
 * Cls_GlobalProp.m_Prop_ToolSelected, which is reset to 1 on open and toggled between 1 and 2. The
 * note's bFlagNoteModified flag decides whether leaving asks for confirmation.
 */
package zenratra.dev;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

public class Frm_DrawNote extends AppCompatActivity
{
	cls_DrawViewFinger  m_drawView;
	/**
	 * The note being edited. The drawing view and every button handler work on this same instance.
	 */
	cls_FingerNote      m_oNote=null;

	LinearLayout MainLayout;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView; once content is set, Android throws
		// instead of applying the feature.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.frm_drawnote_layout);

		// Each opening starts on tool 1, which m_RefreshView shows as the white pen.
		Cls_GlobalProp.m_Prop_ToolSelected=1;

		findViewById(R.id.frmDraw_btSave).setOnClickListener(new View.OnClickListener() { public void onClick(View v) { m_StartSave(); } } );
		findViewById(R.id.frmDraw_btCancel).setOnClickListener(new View.OnClickListener() { public void onClick(View v) { m_ExitDraw(); } } );
		findViewById(R.id.frmDraw_btClearAll).setOnClickListener(new View.OnClickListener() { public void onClick(View v) { m_RequestClearNote(); } } );
		findViewById(R.id.frmDraw_btPencil).setOnClickListener(new View.OnClickListener() { public void onClick(View v) { m_SwitchPencil();  } } );

		//Recupero parametro
		int nIdItem=Integer.parseInt(getIntent().getStringExtra("ITEM_ID"));

		//Carico l'item per reperire il nome del file
		Cls_MainData.HPItem oItem = Frm_Main.m_MainDoc.m_GetItem(nIdItem);

		String sNomeFile = oItem.m_CreaNomeNota();
		Cls_Funz.LogCat("nomenota:"+sNomeFile,true);

		String sCartellaBloc = oItem.m_CheckNoteDirectory();

		//Carico la nota
		m_oNote=new cls_FingerNote("0000");

		//prendo la chiave di criptazione dall'item (secondo campo di UUID-CODING)
		String sKeySeedUUIDCoding=oItem.m_sUUIDCoding;
		// The coding needs at least one ';' because index 1 is read. For example, "x;y" gives "y",
		// while a value with no ';' throws and aborts onCreate.
		String vKeySeed[]=sKeySeedUUIDCoding.split(";");
		sKeySeedUUIDCoding=vKeySeed[1];     //uuid-key
		Cls_Funz.LogCat("UUID _ COdifica letta", true);

		// The coding is assigned before m_LoadFromFile runs, so the load sees it.
		m_oNote.m_sHexStringCoding=sKeySeedUUIDCoding;


		if(m_oNote!=null) {
			// The path is plain string concatenation, so the folder string must already end with a
			// separator for the file to fall inside it.
			File _oFile=new File(sCartellaBloc.concat(sNomeFile));  //file target
			m_oNote.m_LoadFromFile(_oFile,false);

			MainLayout = (LinearLayout) findViewById(R.id.bg);
			m_drawView = new cls_DrawViewFinger(this);
			m_drawView.m_SetNote(m_oNote);

			MainLayout.addView(m_drawView);

			// The view gets the note first, then the colour and brush stored in the loaded note.
			m_drawView.m_setPaintStyle(m_oNote.m_nColorWork,m_oNote.m_nBrushWork);
			m_drawView.requestFocus();
		}
    }

	/**
	 * finish runs only if m_SaveNote succeeds. On a failed save or an exception the form stays open;
	 * an exception is only logged.
	 */
	private boolean m_StartSave()
	{
		boolean _retval=true;
		try
		{
			if(!m_oNote.m_SaveNote()) return false;
			this.finish();
		}
		catch(Exception e)
		{
			_retval=false;
			Cls_Funz.LogCat("m_StartSave() "+e.getMessage(),true);
		}
		return _retval;
	}

	/**
	 * Only the pen icon changes. A tool value other than 1 or 2 leaves it as it is.
	 */
	private void m_RefreshView()
	{
		if(Cls_GlobalProp.m_Prop_ToolSelected==1)((ImageButton)  findViewById(R.id.frmDraw_btPencil)).setImageResource(R.drawable.pen_white);
		else if(Cls_GlobalProp.m_Prop_ToolSelected==2)((ImageButton)  findViewById(R.id.frmDraw_btPencil)).setImageResource(R.drawable.pen_red);
	}
	private void m_SwitchPencil()
	{
		// Toggles 1↔2. Any other value is left unchanged, but the icon refresh still runs.
		if(Cls_GlobalProp.m_Prop_ToolSelected==1)Cls_GlobalProp.m_Prop_ToolSelected=2;
		else if(Cls_GlobalProp.m_Prop_ToolSelected==2)Cls_GlobalProp.m_Prop_ToolSelected=1;
		m_RefreshView();
	}

	/**
	 * One listener serves both buttons. Yes closes the form without saving; No only dismisses the
	 * dialog.
	 */
	DialogInterface.OnClickListener dialogClickListenerExit = new DialogInterface.OnClickListener()
	{
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			switch (which)
			{
				case DialogInterface.BUTTON_POSITIVE: finish(); break;
				case DialogInterface.BUTTON_NEGATIVE: break;
			}
		}
	};

	private void m_ExitDraw()
	{
		// An unmodified note closes at once with no prompt.
		if(m_oNote.bFlagNoteModified==true)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Note has been modified. Are you sure you want to discard all changes?").setPositiveButton("Yes", dialogClickListenerExit).setNegativeButton("No", dialogClickListenerExit).show();
		}
		else this.finish();
	}



	DialogInterface.OnClickListener dialogClickListenerClear = new DialogInterface.OnClickListener()
	{
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			switch (which)
			{
				case DialogInterface.BUTTON_POSITIVE: m_ClearCurrentNote(); break;
				case DialogInterface.BUTTON_NEGATIVE: break;
			}
		}
	};

	private void m_RequestClearNote()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Are you sure you want to clear ?").setPositiveButton("Yes", dialogClickListenerClear) .setNegativeButton("No", dialogClickListenerClear).show();
	}

	private void m_ClearCurrentNote()
	{
		try
		{
			// Clearing only empties the in-memory taps and marks the note modified. The file
			// changes only if Save is pressed later, and Cancel will now ask for confirmation.
			m_oNote.m_Taps.clear();
			m_oNote.bFlagNoteModified=true;
			m_RefreshView();
		}
		catch(Exception e)
		{
			Cls_Funz.LogCat("m_ClearNote() "+e.getMessage(),true);
		}
	}
}
