/*
 * Reapplies the stored autostart mode whenever any broadcast arrives, through
 * ActivityRecognitionIntentService.updateAutostartState.
 */
package de.calrenix.poibase.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PoiwarnerAutostartReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(final Context context, Intent intent) {
        ActivityRecognitionIntentService.updateAutostartState(context);
    }

}
