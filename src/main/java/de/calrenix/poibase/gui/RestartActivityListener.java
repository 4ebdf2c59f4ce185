/*
 * Restarts the owner fragment's activity by finishing it and then starting the same intent that
 * launched it.
 */
package de.calrenix.poibase.gui;

import android.app.Activity;

import app.routing.AppUtils;

public final class RestartActivityListener implements AppUtils.ResultCallback
{
    public final OptionsItemClickListener4 owner;


    public RestartActivityListener(OptionsItemClickListener4 owner)
    {
        this.owner = owner;
    }


    @Override
    public final void onDone()
    {
        Activity activity = owner.fragment.getActivity();
        activity.finish();
        activity.startActivity(activity.getIntent());
    }
}
