/*
 * Shows a small rating prompt with three buttons, and each one closes the screen. One opens the
 * app's store page through a market: URI, one closes without any other action, and one first
 * stores a discard flag in shared preferences. m_ShowProVersion opens another store listing in the
 * same way.
 */
package zenratra.dev;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

public class frm_RateApp extends AppCompatActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must run before setContentView; calling it after content has been
        // added throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.frm_rateapp);


        Button btnRATE = (Button) findViewById(R.id.frmRateApp_BtOKRateIt);
        btnRATE.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The store page is started before finish, so the prompt closes behind it.
                m_ShowComments();

                finish();
            }
        });

        Button btnRemainder = (Button) findViewById(R.id.frmRateApp_BtRemainders);
        btnRemainder.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        Button btnDiscard = (Button) findViewById(R.id.frmRateApp_Discard);
        btnDiscard.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                m_DiscardMessage();

                finish();
            }
        });
    }

    /**
     * If no installed app handles the market: URI, startActivity throws ActivityNotFoundException,
     * which is swallowed, so the button still closes the screen; the result is false either way.
     */
    public boolean m_ShowComments()
    {
        boolean bFlagRet = false;

        try
        {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=zenratra.dev"));
            startActivity(intent);
        }catch (Exception exc)
        {
            // Non mostro nulla, vuol dire che non ha il market o altro strano...
        }

        return bFlagRet;
    }

    public void m_DiscardMessage()
    {

        try
        {
            // commit writes synchronously, so the flag is stored before finish() runs.
            SharedPreferences pref = getSharedPreferences("hidpadprefs", Context.MODE_PRIVATE);

            SharedPreferences.Editor editorPREF = pref.edit();
            // Stores FLAGDISCARDRATE as true in the private hidpadprefs file; nothing in this
            // screen sets it back to false.
            editorPREF.putBoolean("FLAGDISCARDRATE", true);

            editorPREF.commit();
        }catch (Exception ex)
        {
            Cls_Funz.LogCat ("m_DiscardMessage()" + ex.getMessage(), true);
        }
    }

    /**
     * Same pattern as m_ShowComments: a failure to open the listing is silent and the result is
     * always false.
     */
    public boolean m_ShowProVersion()
    {
        boolean bFlagRet = false;

        try
        {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=com.example.hiddenpadpro"));
            startActivity(intent);
        }catch (Exception exc)
        {
            // Non mostro nulla, vuol dire che non ha il market o altro strano...
        }

        return bFlagRet;
    }

}
