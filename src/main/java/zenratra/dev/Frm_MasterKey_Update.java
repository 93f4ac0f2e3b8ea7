/*
 * Lets the user set a new master key and hands it back to the calling activity in the result
 * intent. The caller passes the current key in the CURRENTPWD extra, and an empty value skips the
 * current-key check. Pressing OK checks the current key, then that both new-key fields match, then
 * runs m_checkValidPwd. Each failure shows a toast and leaves the screen open, and only a full
 * pass finishes with RESULT_OK and the new key.
 */
package zenratra.dev;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class Frm_MasterKey_Update extends AppCompatActivity {
		
	/**
	 * Current key from the caller; empty means it was already verified and does not need to be
	 * entered again.
	 */
	String m_sCurrentPwd = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);       
	    // Must run before setContentView, because Android rejects window features requested after
	    // the content has been added.
	    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.frm_masterkey_update_layout);
        
        m_sCurrentPwd = this.getIntent().getStringExtra("CURRENTPWD");
        // Disables the current-key field and labels it. The OK check later passes through the
        // empty-string test, not through this field's text.
        if(m_sCurrentPwd.equals("")){
	        findViewById(R.id.txtCurrentPassword).setEnabled(false);
	        ((TextView)findViewById(R.id.txtCurrentPassword)).setText("Master Key Checked");
	        ((TextView)findViewById(R.id.txtCurrentPassword)).setTextColor(Color.LTGRAY);
	        findViewById(R.id.txtMasterKey).requestFocus();
        }
        
        
        Button btCanc = (Button)findViewById(R.id.btCancel_frmUpdKey);
        btCanc.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
				Intent ret = new Intent();
				ret.putExtra("PWDUPDATE", "NOTHING");							    	    		
				setResult(RESULT_CANCELED, ret);
				Frm_MasterKey_Update.this.finish();
			}
        });
        
        
        Button btOk = (Button)findViewById(R.id.btOk_frmUpdKey);
        btOk.setOnClickListener(new View.OnClickListener() {        	
        	public void onClick(View v) {
        		
        		 // With an empty current key, the field holds "Master Key Checked", which never
        		 // equals "". The second test is therefore what lets the update through.
        		 if( (((TextView)findViewById(R.id.txtCurrentPassword)).getText().toString().equals(m_sCurrentPwd) ) || (m_sCurrentPwd.equals("")) ){        		
        		   String sNewKey = ((TextView)findViewById(R.id.txtMasterKey)).getText().toString();
        		   String sNewKeyRetype = ((TextView)findViewById(R.id.txtMasterKeyReType)).getText().toString();
	       		   if(sNewKey.equals(sNewKeyRetype)){
		       		  if(m_checkValidPwd(sNewKey)){
	        		    Intent ret = new Intent();
			    	    ret.putExtra("PWDUPDATE_CONFIRM", "UPDATED");
			    	    ret.putExtra("PWDUPDATE_NEWPWD", sNewKey);
			    	    setResult(RESULT_OK, ret);
			    	    Frm_MasterKey_Update.this.finish();
		       		  }
	       		    }else{
					Toast.makeText(Frm_MasterKey_Update.this.getApplicationContext(), "New Key fields don't match." , Toast.LENGTH_SHORT).show();
	       		    }
        		 }else{
        			Toast.makeText(Frm_MasterKey_Update.this.getApplicationContext(), "Current Key don't match." , Toast.LENGTH_SHORT).show();    	
        		 }
        	}
        });
    }
    
    /**
     * Runs three checks in order and stops at the first failure, each with its own toast: blank or
     * whitespace-only, any space, then any character that is not a letter or digit.
     */
    private boolean m_checkValidPwd(String sPwdStr)
    {   		
   		if(sPwdStr.trim().equals(""))
		{
			Toast.makeText(Frm_MasterKey_Update.this.getApplicationContext(), "New Key cannot be empty!" , Toast.LENGTH_SHORT).show();
			return false;
		}

		if(sPwdStr.contains(" "))
		{
			Toast.makeText(Frm_MasterKey_Update.this.getApplicationContext(), "New Key cannot contains <SPACE> character " , Toast.LENGTH_SHORT).show();
			return false;
		}	
	    if(!m_CheckPasswordChars(sPwdStr))	   
	    {
			Toast.makeText(Frm_MasterKey_Update.this.getApplicationContext(), "New Key contains>invalid characters. Please, check it.", Toast.LENGTH_SHORT).show();
			return false;
	    } 

		return true;
    }  

		/**
		 * True only for a non-empty string made entirely of letters and digits, in any script as
		 * Character.isLetter allows. "abc123" passes and "abc-1" fails on the hyphen. Only one of
		 * bNum and bChar needs to be set.
		 */
		public boolean m_CheckPasswordChars(String sPwdStr){
			boolean bisok = false;
			if(sPwdStr.length()==0){return(bisok);}
			char c;
			boolean bNum = false;
			boolean bChar = false;
			boolean bSpecialChar=false;
			for (int nIndex = 0; nIndex < sPwdStr.length(); nIndex++)
			{
				c = sPwdStr.charAt(nIndex);
				if (Character.isLetter(c)){bChar = true;}
				if (Character.isDigit(c)){bNum = true;}
				if (!Character.isLetter(c) && !Character.isDigit(c)){bSpecialChar = true;}		
			}
			if((bNum || bChar) && !bSpecialChar){bisok=true;}
				return(bisok);
		}
}
