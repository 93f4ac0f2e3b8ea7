/*
 * Adds, edits or removes one item of the shared Frm_Main.m_MainDoc, with the mode taken from the
 * MODALITA intent extra. A missing or unknown mode leaves the activity with no layout and no
 * listeners. The two spinner listeners turn the selected labels into a type code and a privacy
 * code kept in fields. m_ProcessConferma passes those codes and the text fields to the shared
 * document, raises its m_flagLoadRequested flag and closes. PWD_INPUT_CORRECTLY on the document
 * decides whether the privacy spinner can be changed.
 */
package zenratra.dev;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class Frm_Edit_Item extends AppCompatActivity
{
	private int m_nModalita=-1;    //modalità: 1=inserimento, 2=modifica, 3=cancellazione item
	private int m_nItemId=-1;

	String[] m_PrivacyItems={"Open","Protected","Secret"};
	/**
	 * These labels are the exact, case-sensitive strings m_RefreshNoteTypeControl tests. Index 1
	 * is used for contact items and index 0 for all others.
	 */
	String[] m_TypeNoteArray={"Password","Phone"};

	/**
	 * This default privacy code stays in effect until the privacy spinner reports a selection.
	 */
	int m_SpinnerPrivacyChoiceCode=2;
	String m_SpinnerPrivacyChoiceDescr="";

	/**
	 * This default type code stays in effect until the type spinner reports a selection.
	 */
	int m_SpinnerTypeNoteChoiceCode=Cls_MainData.TYPEACCOUNT;
	String m_SpinnerTypeNoteChoiceDescr="";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		try
		{
			// A missing extra makes parseInt throw. The exception is swallowed, so m_nModalita
			// stays -1 and nothing is shown.
			m_nModalita = Integer.parseInt(getIntent().getStringExtra("MODALITA"));
		}catch(Exception exParams){}

		if(m_nModalita==1 || m_nModalita==2 || m_nModalita==3)
		{
			// The title bar is removed before setContentView, as Android requires.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.frm_edit_item_layout);

			//Imposto lo spinner della tipologia
			ArrayAdapter<CharSequence> adapterType = ArrayAdapter.createFromResource(this, R.array.noteType, android.R.layout.simple_spinner_item);
			adapterType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			Spinner spinnerType = (Spinner) findViewById(R.id.spinnerTypeNote);
			spinnerType.setAdapter(adapterType);
			spinnerType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
			{
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
				{
					m_SpinnerTypeNoteChoiceDescr = (String) parent.getItemAtPosition(pos);
					// Any label other than PASSWORD falls back to TYPECONTACT. The match ignores
					// case, for example "password" gives TYPEACCOUNT.
					m_SpinnerTypeNoteChoiceCode = Cls_MainData.TYPECONTACT;

					if (m_SpinnerTypeNoteChoiceDescr.toUpperCase().equals("PASSWORD")) m_SpinnerTypeNoteChoiceCode = Cls_MainData.TYPEACCOUNT;
					if (m_SpinnerTypeNoteChoiceDescr.toUpperCase().equals("PHONE"))    m_SpinnerTypeNoteChoiceCode = Cls_MainData.TYPECONTACT;

					// The panel refresh receives the label as written, so its matching is
					// case-sensitive, unlike the code mapping above.
					m_RefreshNoteTypeControl(m_SpinnerTypeNoteChoiceDescr);
				}

				@Override public void onNothingSelected(AdapterView<?> arg0) { }
			});

			//Imposto lo spinner della privacy
			ArrayAdapter<CharSequence> adapterPrivacy = ArrayAdapter.createFromResource(this, R.array.privacylevel, android.R.layout.simple_spinner_item);
			adapterPrivacy.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			Spinner spinnerPrivacy = (Spinner) findViewById(R.id.spinnerPrivacy);
			spinnerPrivacy.setAdapter(adapterPrivacy);
			spinnerPrivacy.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
				{
					m_SpinnerPrivacyChoiceDescr = (String) parent.getItemAtPosition(pos);
					// Labels map to codes as OPEN→1, PROTECTED→2 and CRITICAL→3, ignoring case.
					// Any other label keeps 2.
					m_SpinnerPrivacyChoiceCode = 2;
					if (m_SpinnerPrivacyChoiceDescr.toUpperCase().equals("OPEN")) m_SpinnerPrivacyChoiceCode = 1;
					if (m_SpinnerPrivacyChoiceDescr.toUpperCase().equals("PROTECTED")) m_SpinnerPrivacyChoiceCode = 2;
					if (m_SpinnerPrivacyChoiceDescr.toUpperCase().equals("CRITICAL")) m_SpinnerPrivacyChoiceCode = 3;
				}

				@Override public void onNothingSelected(AdapterView<?> arg0) {}
			});

			if (m_nModalita == 1)
			{
				((TextView) findViewById(R.id.lblTitleDescr)).setText("Add New Item..   ");
				((TextView) findViewById(R.id.lblTitleDescr)).setTextColor(Color.parseColor("#b5b6e4"));
				((Button) findViewById(R.id.btConfermaEditPwd)).setText("Add");

				// With the master key entered, new items start at spinner index 1. Without it they
				// are locked to index 0.
				if (Frm_Main.m_MainDoc.PWD_INPUT_CORRECTLY)spinnerPrivacy.setSelection(1);
				else
				{
					spinnerPrivacy.setSelection(0);
					spinnerPrivacy.setEnabled(false);
				}
			}

			if (m_nModalita == 2)
			{
				((TextView) findViewById(R.id.lblTitleDescr)).setText("Update item    ");
				// Without the master key, an edit keeps whatever privacy the item already has.
				if(Frm_Main.m_MainDoc.PWD_INPUT_CORRECTLY==false)spinnerPrivacy.setEnabled(false);
			}

			if (m_nModalita == 3)
			{
				((TextView) findViewById(R.id.lblTitleDescr)).setText("* Remove item *   ");
				((TextView) findViewById(R.id.lblTitleDescr)).setTextColor(Color.LTGRAY);
				((Button) findViewById(R.id.btConfermaEditPwd)).setTextColor(Color.RED);
				((Button) findViewById(R.id.btConfermaEditPwd)).setText("Remove");

				//Forzo i campi su Disabled per la "cancellazione logica"
				findViewById(R.id.txtDescr).setEnabled(false);
				findViewById(R.id.txtAccount).setEnabled(false);
				findViewById(R.id.txtPassword).setEnabled(false);
				findViewById(R.id.txtAddNote).setEnabled(false);

				spinnerPrivacy.setEnabled(false);
				spinnerType.setEnabled(false);
			}

			//recupero i dati dell'item in caso di editing
			if (m_nModalita == 2 || m_nModalita == 3)
			{
				// Modes 2 and 3 need ITEM_ID. Unlike MODALITA, a parse failure here is not caught.
				m_nItemId = Integer.parseInt(getIntent().getStringExtra("ITEM_ID"));   //recupero il parametro

				int nItemType= Frm_Main.m_MainDoc.m_GetItem(m_nItemId).m_nItemType;     //recupero il tipo di item corrente

				// The panel is refreshed directly so the right rows show even before the spinner
				// listener fires.
				if(nItemType==Cls_MainData.TYPECONTACT){spinnerType.setSelection(1);m_RefreshNoteTypeControl(m_TypeNoteArray[1]);}
				else{spinnerType.setSelection(0);m_RefreshNoteTypeControl(m_TypeNoteArray[0]);}

				// Privacy categories are stored 1-based while spinner positions are 0-based, so
				// category 3 selects position 2.
				spinnerPrivacy.setSelection(Frm_Main.m_MainDoc.m_GetItem(m_nItemId).m_nPrivacyCategory - 1);

				Cls_Funz.LogCat("ITEM:" + Cls_Funz.ToString(m_nItemId), true);
				((TextView) findViewById(R.id.txtDescr)).setText(Frm_Main.m_MainDoc.m_GetItem(m_nItemId).m_Descrizione);
				((TextView) findViewById(R.id.txtAccount)).setText(Frm_Main.m_MainDoc.m_GetItem(m_nItemId).m_Account);
				((TextView) findViewById(R.id.txtPassword)).setText(Frm_Main.m_MainDoc.m_GetItem(m_nItemId).m_Password);
				((TextView) findViewById(R.id.frmEdit_txtPhone)).setText(Frm_Main.m_MainDoc.m_GetItem(m_nItemId).m_Telefono);
				((TextView) findViewById(R.id.txtAddNote)).setText(Frm_Main.m_MainDoc.m_GetItem(m_nItemId).m_AddItemNote);
			}

			if (m_nModalita == 1 || m_nModalita == 2)
			//suggerimenti sui testo edit
			{
				// A failure building the account or password suggestions is only logged; the form
				// still works without autocomplete.
				try
				{
					{
						((AutoCompleteTextView) findViewById(R.id.txtAccount)).setAdapter(new ArrayAdapter<String>(this, R.layout.list_item_autocomplete,Frm_Main.m_MainDoc.m_GetSuggestionsItems(Frm_Main.m_MainDoc.PWD_INPUT_CORRECTLY, 1)));//1=Account
						((AutoCompleteTextView) findViewById(R.id.txtPassword)).setAdapter(new ArrayAdapter<String>(this, R.layout.list_item_autocomplete,Frm_Main.m_MainDoc.m_GetSuggestionsItems(Frm_Main.m_MainDoc.PWD_INPUT_CORRECTLY, 2)));//2=Password
					}

				}
				catch(Exception ex)
				{
					Cls_Funz.LogCatEx(ex,"setSuggestionError");
				}
			}

			findViewById(R.id.btConfermaEditPwd).setOnClickListener(new Button.OnClickListener() { public void onClick(View v) { m_ProcessConferma(); } });
			findViewById(R.id.btAnnullaEditPwd).setOnClickListener(new Button.OnClickListener() { public void onClick(View v) { finish(); } });
		}
	}

	/**
	 * "Password" shows the account and password rows and hides the phone row; "Phone" does the
	 * reverse. Any other string changes nothing. The method always returns true.
	 */
	protected boolean m_RefreshNoteTypeControl(String sNoteType)
	{
		if(sNoteType.equals("Password")){
			findViewById(R.id.frmEdit_LinearLayoutAccount).setVisibility(View.VISIBLE);
			findViewById(R.id.frmEdit_LinearLayoutPassword).setVisibility(View.VISIBLE);
			findViewById(R.id.frmEdit_LinearLayoutPhone).setVisibility(View.GONE);
		}
		if(sNoteType.equals("Phone")){
			findViewById(R.id.frmEdit_LinearLayoutAccount).setVisibility(View.GONE);
			findViewById(R.id.frmEdit_LinearLayoutPassword).setVisibility(View.GONE);
			findViewById(R.id.frmEdit_LinearLayoutPhone).setVisibility(View.VISIBLE);
		}
		return true;
	}

	protected boolean m_CheckField()
	{
		// Removal needs no field preparation.
		if (m_nModalita == 3)return true;
		if (m_nModalita == 1 || m_nModalita == 2)//Se la descrizione è vuota uso la data corrente
		{
			String sData = Cls_Funz.GetCurrentDate_YYYYMMDDHHMMSS();
			TextView oDescrField = (TextView) findViewById(R.id.txtDescr);
			String sDescrizione = oDescrField.getText().toString().trim();
			// An empty or whitespace-only description is replaced with the current time in
			// printable form. It is written back to the field so m_ProcessConferma reads it from
			// there. The method always returns true.
			if (sDescrizione.length() < 1)
			{
				sDescrizione = Cls_Funz.getPrintableData_fromYYYYMMDDHHMMSS(sData, true);
				oDescrField.setText(sDescrizione);
			}
		}
		return true;
	}

	public void m_ProcessConferma()//conferma dell'operazione sull'item
	{
		if(m_CheckField()==false)return;
		if (m_nModalita == 1)//aggiunta di un nuovo item di tipo ZenraTra
		{
			//Istanzio nuovo oggetto item
			Frm_Main.m_MainDoc.m_AddItem_ZenraTra(m_SpinnerTypeNoteChoiceCode, ((TextView) findViewById(R.id.txtDescr)).getText().toString(), ((TextView) findViewById(R.id.txtAccount)).getText().toString(), ((TextView) findViewById(R.id.txtPassword)).getText().toString(), m_SpinnerPrivacyChoiceCode, ((TextView) findViewById(R.id.frmEdit_txtPhone)).getText().toString(),((TextView) findViewById(R.id.txtAddNote)).getText().toString(), Cls_Funz.GetCurrentDate_YYYYMMDDHHMMSS(), Cls_Funz.GetCurrentDate_YYYYMMDDHHMMSS());
			Frm_Main.m_MainDoc.m_flagLoadRequested=true;
		} else if (m_nModalita == 2)//modifica di un item esistente
		{
			// Only one fresh timestamp is passed here, so the item's creation time is not resent.
			Frm_Main.m_MainDoc.m_EditItem_ZenraTra(m_nItemId, m_SpinnerTypeNoteChoiceCode,((TextView) findViewById(R.id.txtDescr)).getText().toString(), ((TextView) findViewById(R.id.txtAccount)).getText().toString(), ((TextView) findViewById(R.id.txtPassword)).getText().toString(), m_SpinnerPrivacyChoiceCode, ((TextView) findViewById(R.id.frmEdit_txtPhone)).getText().toString(),((TextView) findViewById(R.id.txtAddNote)).getText().toString(), Cls_Funz.GetCurrentDate_YYYYMMDDHHMMSS());
			Frm_Main.m_MainDoc.m_flagLoadRequested=true;
		} else if (m_nModalita == 3)//cancellazione di un item esistente
		{
			Frm_Main.m_MainDoc.m_DeleteItem_Pwd(m_nItemId);
			Frm_Main.m_MainDoc.m_flagLoadRequested=true;
		}
		// The form closes after any confirmed operation.
		finish();
	}
}
