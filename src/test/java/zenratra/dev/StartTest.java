/*
 * Runs the app's launcher activity under Robolectric and checks how the splash hands over to the
 * main screen. `launch` resolves the package's launch intent to its activity class and sets it up.
 * `handedOver` then polls in real time until the splash is finishing or the budget runs out, and
 * returns the next started intent, or null.
 */
package zenratra.dev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 1: the launcher entry shows the splash, which hands over to the main screen. */
public class StartTest extends Device {

    Activity launch() throws Exception {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // `asSubclass` throws if the launcher component is not an `Activity`.
        Class<? extends Activity> entry = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(entry, launcher).setup().get();
    }

    /**
     * Polls in 20 ms steps, so a 1000 ms budget allows at most 50 sleeps before giving up.
     */
    static Intent handedOver(Activity splash, long millis) throws InterruptedException {
        // counted in real sleeps: Robolectric's clock stands still; the splash finishes after it starts the next screen
        for (long waited = 0; !splash.isFinishing() && waited < millis; waited += 20)
            Thread.sleep(20);
        return shadowOf(splash).getNextStartedActivity();
    }

    /** The start command: a touch skips the wait, and the main screen's rows are printed. */
    @Test
    public void touchOpensMainScreen() throws Exception {
        Activity splash = launch();
        ArrayList<View> shown = new ArrayList<>();
        splash.getWindow().getDecorView().findViewsWithText(shown, "ZenraTra", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, shown.size());
        splash.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Intent next = handedOver(splash, 1000);
        assertNotNull(next);
        assertTrue(splash.isFinishing());
        // Builds the main screen from the splash's own intent, so whatever it carries reaches
        // `Frm_Main`.
        main = Robolectric.buildActivity(Frm_Main.class, next).setup();
        System.out.println("Main screen rows: " + rows());
    }

    @Test
    public void splashWaitsFiveSeconds() throws Exception {
        Activity splash = launch();
        // Nothing may start within the first 3000 ms. The second poll brings the total wait to at
        // most 6000 ms, which brackets the five-second handover.
        assertNull(handedOver(splash, 3000));
        assertFalse(splash.isFinishing());
        assertEquals(Frm_Main.class.getName(), handedOver(splash, 3000).getComponent().getClassName());
    }

    @Test
    public void backDuringSplashOpensNothing() throws Exception {
        Activity splash = launch();
        // Back finishes the splash at once.
        splash.onBackPressed();
        assertTrue(splash.isFinishing());
        // A touch after finishing and a 500 ms wait must still start nothing.
        splash.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Thread.sleep(500);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
