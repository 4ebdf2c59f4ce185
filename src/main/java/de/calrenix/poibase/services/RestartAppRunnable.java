/*
 * Restarts the app process through ProcessPhoenix. It uses the activity in
 * BaseActivity.activityRef while that is still alive, and the application object otherwise.
 */
package de.calrenix.poibase.services;

import android.content.Context;

import com.jakewharton.processphoenix.ProcessPhoenix;

import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.gui.BaseActivity;

public final class RestartAppRunnable implements Runnable
{
    @Override
    public final void run() {

        Context context = null;
        if(BaseActivity.activityRef != null) context = (Context) BaseActivity.activityRef.get();
        if(context == null) context = PoibaseApp.getInstance();

        ProcessPhoenix.triggerRebirth(context);
    }
}
