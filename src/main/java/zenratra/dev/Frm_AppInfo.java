/*
 * Shows an about screen whose title carries the version string from Cls_GlobalProp, and closes it
 * when the OK button is pressed. m_ShowProVersion opens a store page through a market URI.
 */
package zenratra.dev;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class Frm_AppInfo extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView; Android throws if content has
        // already been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.frm_appinfo);
		
		TextView lblTitle=(TextView) findViewById(R.id.lblTitle_frmInfo);
		lblTitle.setText("Hidden Pad (v" + Cls_GlobalProp.sVersione+")");
		Button btOk_frmInfo=(Button) findViewById(R.id.btOk_frmInfo);
		btOk_frmInfo.setOnClickListener (new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
      			{
    				// Chiude la finestra
        			finish();
       			}
    		});
    }

	/**
	 * Starts a view intent for a market: URI. Any exception, such as no app handling that URI, is
	 * ignored, and the method always returns false.
	 */
	public boolean m_ShowProVersion()
    {
        try
        {
            Intent viewIntent =
                    new Intent("android.intent.action.VIEW",
                            Uri.parse("market://details?id="+"exampleapps.hiddenpadpro"));
            startActivity(viewIntent);
        }
        catch(Exception e)
        {
        }
        return false;
    }
}
