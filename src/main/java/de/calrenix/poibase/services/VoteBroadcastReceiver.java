/*
 * Reads the voice reply and POI id from a vote notification's intent and matches the reply against
 * localized phrases. It then starts a VoteUpThread or VoteRejectThread, so the server call runs on
 * its own thread. After a recognized reply, it broadcasts close_vote for that POI and cancels the
 * speed camera notification.
 */
package de.calrenix.poibase.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;

import app.routing.NotificationHelper;
import app.routing.SpeedCamNotifier;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.RemoteInput;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Handles voice replies to speed camera vote notifications. A reply confirming the camera
 * upvotes it, a reply denying it reports the camera as not seen.
 */
public class VoteBroadcastReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        // -1 is the default when the extra is absent, so a missing or negative id is ignored, as
        // is an intent without remote input results.
        int poiId = intent.getIntExtra("extra_poi_id", -1);
        Bundle results = RemoteInput.getResultsFromIntent(intent);
        if (results == null || poiId <= -1) {
            return;
        }
        CharSequence reply = results.getCharSequence("extra_voice_reply");
        if (reply == null) {
            return;
        }

        String rawInput = reply.toString();
        // The phrases and the reply are all lowercased with the default locale, so matching
        // ignores case but otherwise needs the exact text. For example, a reply of "Yes" matches a
        // phrase "yes", but "yes!" does not.
        String yes1 = context.getString(R.string.str_cockpitactivity_speedcamseen_voice1).toLowerCase();
        String yes2 = context.getString(R.string.str_cockpitactivity_speedcamseen_voice2).toLowerCase();
        String yes3 = context.getString(R.string.str_cockpitactivity_speedcamseen_voice3).toLowerCase();
        String yes4 = context.getString(R.string.str_cockpitactivity_speedcamseen_voice4).toLowerCase();

        boolean handled = false;
        String normalizedInput = rawInput.toLowerCase();

        if (normalizedInput.compareTo(yes1) == 0 || normalizedInput.compareTo(yes2) == 0 || normalizedInput.compareTo(yes3) == 0 || normalizedInput.compareTo(yes4) == 0) {
            (new VoteUpThread(poiId)).start();
            handled = true;
        } else {
            // Deny phrases are only loaded when no confirm phrase matched. A reply matching
            // neither set starts no vote and leaves the notification in place.
            String no1 = context.getString(R.string.str_cockpitactivity_speedcamnotseen).toLowerCase();
            String no2 = context.getString(R.string.str_cockpitactivity_speedcamnotseen_voice1).toLowerCase();
            String no3 = context.getString(R.string.str_cockpitactivity_speedcamnotseen_voice2).toLowerCase();

            if (normalizedInput.compareTo(no1) == 0 || normalizedInput.compareTo(no2) == 0 || normalizedInput.compareTo(no3) == 0) {
                (new VoteRejectThread(poiId)).start();
                handled = true;
            }
        }

        if (handled) {
            // The close_vote broadcast carries the POI id, so local receivers can tell which vote
            // ended.
            LocalBroadcastManager hub = LocalBroadcastManager.getInstance(PoibaseApp.getInstance());
            Intent closeIntent = new Intent("close_vote");
            closeIntent.putExtra("extra_poi_id", poiId);
            hub.sendBroadcast(closeIntent);

            // On API 26 and later the app's NotificationHelper manager cancels the id; below that,
            // NotificationManagerCompat cancels it with a null tag. Clearing notificationId
            // afterwards keeps a later reply from cancelling again.
            if (SpeedCamNotifier.notificationId != null) {
                if (Build.VERSION.SDK_INT >= 26) {
                    NotificationHelper.getInstance().getNotificationManager().cancel(SpeedCamNotifier.notificationId.intValue());
                } else {
                    NotificationManagerCompat.from(context).cancel(null, SpeedCamNotifier.notificationId);
                }
                SpeedCamNotifier.notificationId = null;
            }
        }
    }
}
