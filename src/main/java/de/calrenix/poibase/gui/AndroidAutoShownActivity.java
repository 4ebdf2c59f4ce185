/*
 * Screen shown while the app is projected to Android Auto. It exposes a static visible flag that
 * is true from creation or resume until the activity stops. Its close button finishes the screen,
 * and if this was the task's root activity, it opens the main activity so the app stays on screen.
 */
package de.calrenix.poibase.gui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.jakewharton.processphoenix.ProcessPhoenix;

import app.routing.LocaleHelper;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.services.AppSettings;

public class AndroidAutoShownActivity extends AppCompatActivity
{
    /**
     * Static, so other code can read it without a reference to the activity. It is set in onCreate
     * and onResume and cleared in onStop.
     */
    public static boolean visible = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        visible = true;
        if (ProcessPhoenix.isPhoenixProcess(this)) return;
        LocaleHelper.applyLocale(this, LocaleHelper.overrideLocale);

        // Fullscreen is applied only when this setting flag is off.
        boolean allowOrientationChange = AppSettings.abstractBit64.isFlagSet();

        if (!allowOrientationChange) {

            // Window flags are set before super.onCreate and setContentView so they apply to the
            // first layout.
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
            );
        }

        super.onCreate(savedInstanceState);

        setContentView(R.layout.android_auto_shown);
    }

    @Override
    public final void onResume() {
        visible = true;
        super.onResume();

        // The listener is attached on every resume, and each time it replaces the previous one on
        // the same button.
        Button btn = findViewById(R.id.closeWindow);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read before finish(). A root activity means no other screen of the app would
                // remain in the task after it closes.
                boolean showPoibase = AndroidAutoShownActivity.this.isTaskRoot();
                AndroidAutoShownActivity.this.finish();

                if (showPoibase) {
                    Intent mainActivity = new Intent(PoibaseApp.getInstance(), POIbaseMainActivity.class);
                    // The "showApp" extra is passed so the main activity knows it was opened from
                    // this close button.
                    mainActivity.putExtra("showApp", true);
                    AndroidAutoShownActivity.this.startActivity(mainActivity);
                }
            }
        });
    }

    @Override
    public final void onStop() {
        super.onStop();
        visible = false;
    }
}
