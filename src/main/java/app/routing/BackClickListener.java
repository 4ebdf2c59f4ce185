/*
 * Handles a back-button click for an activity: when the activity was started with the
 * comesFromCampingQuickSearch extra set to true, it opens the POI search menu; otherwise it
 * finishes the activity.
 */
package app.routing;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import de.calrenix.poibase.gui.SearchMenuPoisActivity;

public final class BackClickListener implements View.OnClickListener {

    public final Activity activity;

    public BackClickListener(final Activity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v)
    {
        // A missing intent or an absent extra counts as false, so finishing is the default path.
        if(activity.getIntent() != null && activity.getIntent().getBooleanExtra("comesFromCampingQuickSearch", false))
        {
            final Intent searchIntent = new Intent(activity, SearchMenuPoisActivity.class);
            activity.startActivity(searchIntent);
        }
        else
        {
            activity.finish();
        }
    }
}
