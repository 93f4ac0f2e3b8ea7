/*
 * Asks for the master key or offers to log it off, and reports the outcome to the caller through
 * the result intent's PWDINPUT extra. STATEPWD "1" shows the log-off layout; any other value is
 * normalised to "0", the entry state. In entry state the typed key is checked by a fresh
 * Cls_MainData. A match returns SUCCESS plus PWDVALUE, and a mismatch shows a toast and stays
 * open. Cancel returns NOTHING with RESULT_CANCELED.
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

public class Frm_MasterKey_Input extends AppCompatActivity
{
	String m_sStatePwd = "";
	String m_sDefinedPwd = "";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.frm_masterkey_input_layout);

		// STATEPWD must be supplied, since a null value throws at the equals check below.
		m_sStatePwd=getIntent().getStringExtra("STATEPWD");
		m_sDefinedPwd=getIntent().getStringExtra("CURRPWD");

		// "1" = chiave già applicata, "0" = chiave non applicata
		if(m_sStatePwd.equals("1"))
		{
			findViewById(R.id.txtInputMasterKey).setEnabled(false);
			((TextView)findViewById(R.id.txtInputMasterKey)).setText("Master Key Checked");
			((TextView)findViewById(R.id.txtInputMasterKey)).setTextColor(Color.LTGRAY);
			((TextView)findViewById(R.id.lblMasterKeyDescr)).setTextColor(Color.LTGRAY);

			((Button)findViewById(R.id.btSetPwd_frmInsertPwd)).setText("Log Off Key");
			((Button)findViewById(R.id.btSetPwd_frmInsertPwd)).setTextColor(Color.rgb(255,150,150));

		}else m_sStatePwd="0";

		// Cancel always reports NOTHING, in either state.
		findViewById(R.id.btCancel_frmInsertPwd).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent oResultIntent=new Intent();
				oResultIntent.putExtra("PWDINPUT","NOTHING");
				setResult(RESULT_CANCELED,oResultIntent);
				finish();
			}
		});

		findViewById(R.id.btSetPwd_frmInsertPwd).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Only "0" and "1" are possible here, because any other value was rewritten to "0"
				// in onCreate.
				if(m_sStatePwd.equals("0"))
				{
					String psw=((TextView)findViewById(R.id.txtInputMasterKey)).getText().toString();
					// A new Cls_MainData is built on the application context for each attempt,
					// only to run m_CheckPwd.
					Cls_MainData _tmpDoc=new Cls_MainData(getApplicationContext());
					boolean bReturn=_tmpDoc.m_CheckPwd(psw);
					if(bReturn==true)
					{
						Intent oResultIntent=new Intent();
						oResultIntent.putExtra("PWDINPUT","SUCCESS");
						oResultIntent.putExtra("PWDVALUE",psw);
						setResult(RESULT_OK,oResultIntent);
						finish();
					}
					else
					{
						Toast.makeText(getApplicationContext(),"Invalid Key",Toast.LENGTH_SHORT).show();
					}
				}

				else if(m_sStatePwd.equals("1"))
				{
					// Log-off returns RESULT_OK with LOGOFF and no key value.
					Intent oResultIntent=new Intent();
					oResultIntent.putExtra("PWDINPUT","LOGOFF");
					setResult(RESULT_OK,oResultIntent);
					finish();
				}

			}
		});
	}
}
