/*
 * Shows the user's POI edit statistics and a community checkbox. The layout is set up in onCreate,
 * a progress indicator appears, and StatsLoader runs on a new thread with the six count views and
 * the checkbox. StatsLoader later hands its results to the UI thread. Clicking the checkbox starts
 * a CommunityToggleTask thread that saves the choice on the server.
 */
package de.calrenix.poibase.gui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import app.routing.AppUtils;

import de.calrenix.poibase.R;

public class ChangesActivity extends BaseActivity
{
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.changes_activity);

        final Button btnShowPrice = findViewById(R.id.button_showprice);

        // The price button may be missing from some layouts, so its listener is attached only when
        // the view is found.
        if (btnShowPrice != null) {
            btnShowPrice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.openHelpActivity(ChangesActivity.this,
                            getString(R.string.poi_community),
                            "http://community-raffle.example/");
                }
            });
        }

        TextView totalConfirmedView = findViewById(R.id.total_confirmed);
        TextView totalUnconfirmedView = findViewById(R.id.total_unconfirmed);
        TextView totalDeniedView = findViewById(R.id.total_denied);

        TextView monthConfirmedView = findViewById(R.id.month_confirmed);
        TextView monthUnconfirmedView = findViewById(R.id.month_unconfirmed);
        TextView monthDeniedView = findViewById(R.id.month_denied);

        final CheckBox communityBox = findViewById(R.id.communityEnabled);

        // The progress indicator stays visible until UiUpdateRunnable hides it after loading
        // succeeds or fails.
        showProgress(true);
        // Network work runs off the UI thread. Results come back through runOnUiThread inside
        // StatsLoader.
        new Thread(new StatsLoader(ChangesActivity.this,
                totalConfirmedView, totalUnconfirmedView, totalDeniedView,
                monthConfirmedView, monthUnconfirmedView, monthDeniedView, communityBox)
        ).start();
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    /**
     * Takes the clicked view. Only the community checkbox starts a save, passing the new checked
     * state.
     */
    public void onCheckboxClicked(View view) {

        boolean checked = ((CheckBox) view).isChecked();

        // Check which checkbox was clicked
        if (view.getId() == R.id.communityEnabled) {
            // A new thread is started for each click, so rapid clicks can run several saves at
            // once.
            new Thread(new CommunityToggleTask(ChangesActivity.this, checked, view)).start();
        }
    }
}
