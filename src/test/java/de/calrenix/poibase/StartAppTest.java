/*
 * Boots the app under Robolectric the way a device launch does and records the visible view tree
 * of the launcher activity. The local PoibaseServer is started, the saved settings are pointed at
 * it and the warner service is bound, all before the activity is built. The server is stopped in
 * the finally block whether or not an assertion or the launch fails.
 */
package de.calrenix.poibase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import org.robolectric.RuntimeEnvironment;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.server.PoibaseServer;
import java.io.File;
import java.io.FileWriter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The starter: starts the app as Android does (the manifest's Application, then the launcher
 * activity through its launch intent) against the server stand-in, and writes what the launcher
 * shows to target/launcher-screen.txt.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {
    @Test
    public void launcherStartsAndShowsItsScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Confirms that Robolectric created the Application class declared in the manifest rather
        // than a default Application.
        assertEquals(PoibaseApp.class, context.getClass());
        PoibaseServer server = new PoibaseServer().start(0);
        try {
            TestApp.pointAt(server);
            TestApp.bindWarnerService();
            // Looking up the launch intent, instead of naming an activity, makes the test follow
            // whichever activity the manifest marks as the launcher.
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            assertNotNull(launch);
            // setup() drives the activity through its lifecycle up to visible.
            Activity activity = Robolectric.buildActivity(
                    (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName()), launch)
                    .setup().get();
            // Runs the work posted to the main looper during setup, so the dump shows the screen
            // after that pending work.
            ShadowLooper.idleMainLooper();
            StringBuilder out = new StringBuilder(activity.getClass().getName()).append('\n');
            dump(activity.getWindow().getDecorView(), 0, out);
            File file = new File("target/launcher-screen.txt");
            try (FileWriter w = new FileWriter(file)) {
                w.write(out.toString());
            }
            System.out.println("Launcher screen written to " + file.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    private static void dump(View v, int depth, StringBuilder out) {
        // A hidden or gone view is skipped together with all of its children.
        if (v.getVisibility() != View.VISIBLE) return;
        out.append("  ".repeat(depth)).append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            // Views whose id has no resource entry name, such as ids generated at runtime, simply
            // leave out the #name part.
            try { out.append(" #").append(v.getResources().getResourceEntryName(v.getId())); } catch (Exception ignored) { }
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append(" \"").append(((TextView) v).getText()).append('"');
        }
        out.append('\n');
        if (v instanceof ViewGroup) {
            // Each level is indented two more spaces. For example, a child of the decor view gets
            // two spaces and that child's own child gets four.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), depth + 1, out);
        }
    }
}
