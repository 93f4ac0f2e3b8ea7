package zenratra.dev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The device's part for every test: external storage mounted, storage permission granted, a clean
 * hpaddata/. Then screens are opened from the intents the app sends, and results handed back.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Device {
    Application app;
    File data;
    ActivityController<Frm_Main> main;
    private Activity opener;
    private Intent opened;

    @Before
    public void device() {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        data = new File(Environment.getExternalStorageDirectory(), "hpaddata");
        delete(data);
        Cls_GlobalProp.m_Prop_ToolSelected = 1;
    }

    static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) for (File c : children) delete(c);
        f.delete();
    }

    Frm_Main startMain() {
        main = Robolectric.buildActivity(Frm_Main.class).setup();
        return main.get();
    }

    /** Opens the screen that `from` started last, with the intent it sent. */
    <T extends Activity> T open(Activity from, Class<T> screen) {
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        opener = from;
        opened = started;
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    /** The opened screen has finished: its result goes back to the main screen, which resumes. */
    void back(Activity screen) {
        assertTrue(screen.isFinishing());
        main.pause();
        shadowOf(opener).receiveResult(opened, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        main.resume();
    }

    /** The descriptions that the main list shows, in order. */
    List<String> rows() {
        ListView list = main.get().findViewById(R.id.addresslst);
        List<String> rows = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
            rows.add(((TextView) row(i).findViewById(R.id.label1)).getText().toString());
        return rows;
    }

    android.view.View row(int position) {
        ListView list = main.get().findViewById(R.id.addresslst);
        return list.getAdapter().getView(position, null, list);
    }
}
