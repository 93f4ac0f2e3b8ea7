/*
 * Shows a splash screen for up to five seconds, counted on a background thread, then opens
 * Frm_Main and closes itself. Touching the screen ends the wait early.
 */
package zenratra.dev;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

import androidx.appcompat.app.AppCompatActivity;

public class Frm_Splash extends AppCompatActivity {
    /**
     * volatile so the wait thread sees the change when onTouchEvent clears this flag on the UI
     * thread.
     */
    protected volatile boolean _active = true;
    protected int _splashTime = 5000;
	
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.frm_splash);

        Thread splashTread = new Thread() {
            @Override
            public void run() {
                try {
                    int waited = 0;
                    // Counts in 100 ms steps, so 50 sleeps reach 5000. Clearing _active ends the
                    // loop after the current sleep.
                    while(_active && (waited < _splashTime)) {
                        sleep(100);
                        if(_active) {
                            waited += 100;
                        }
                    }
                } catch(InterruptedException e) {
                    // do nothing
                } finally {
                    // Runs in finally, so Frm_Main still opens if the sleep is interrupted, unless
                    // the splash was left (back) or replaced (rotation) meanwhile.
                    if (!Frm_Splash.this.isFinishing() && !Frm_Splash.this.isDestroyed())
                        startActivity(new Intent(Frm_Splash.this,Frm_Main.class));
                    Frm_Splash.this.finish();
                }
            }
        };
        splashTread.start();
    }
	
	@Override
    public boolean onTouchEvent(MotionEvent evt) {
        // Only the initial press ends the wait. Returning true consumes every touch event.
        if(evt.getAction() == MotionEvent.ACTION_DOWN) {
            _active = false;
        }
        return true;
    }
}
