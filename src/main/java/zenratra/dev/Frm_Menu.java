/*
 * Shows the main menu, reports the user's choice to the caller in the OPREQ extra, and closes.
 * CHANGE, ADDNEW and APPINFO each come from their own helper with RESULT_OK. The cancel button
 * returns NOTHING with RESULT_CANCELED, so a caller can branch on either the result code or the
 * extra.
 */
package zenratra.dev;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

public class Frm_Menu extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);       
	    // Has to come before setContentView, or Android throws when the feature is requested.
	    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.frm_menu_layout);

        Button btChangeMasterKey = (Button)findViewById(R.id.btMasterKeyUpdate_frmMenu);
        btChangeMasterKey.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) { Frm_Menu.this.m_StartChangeMasterKey();}});

        Button btAddNew = (Button)findViewById(R.id.btNewItem_frmMenu);
        btAddNew.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) { Frm_Menu.this.m_StartAddNew();}});  

        Button btAddInfo = (Button)findViewById(R.id.btAddInfo_frmAddInfo);
        btAddInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Frm_Menu.this.m_StartAppInfo();
            }});          
		
        // Explicit cancel. Pressing back instead also yields RESULT_CANCELED, but with no intent
        // data and so no OPREQ extra.
        Button btAnnulla = (Button)findViewById(R.id.btAnnulla_frmMenu);
		btAnnulla.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {				
				Intent ret = new Intent();
			    	    ret.putExtra("OPREQ", "NOTHING");							    	    		
			    	    setResult(RESULT_CANCELED, ret);
			    	    Frm_Menu.this.finish();				
			}
		});
    }
	
	/**
	 * Each of the three helpers sets RESULT_OK with its own OPREQ value and then finishes, so one
	 * choice is returned per visit.
	 */
	private void m_StartChangeMasterKey(){
       Intent ret = new Intent();
			    ret.putExtra("OPREQ", "CHANGE");							    	    		
			    setResult(RESULT_OK, ret);
			    Frm_Menu.this.finish();
	}
	
	private void m_StartAddNew(){
		Intent ret = new Intent();
			    ret.putExtra("OPREQ", "ADDNEW");							    	    		
			    setResult(RESULT_OK, ret);
			    Frm_Menu.this.finish();
	}

    private void m_StartAppInfo(){
        Intent ret = new Intent();
        ret.putExtra("OPREQ", "APPINFO");
        setResult(RESULT_OK, ret);
        Frm_Menu.this.finish();
    }	
}
