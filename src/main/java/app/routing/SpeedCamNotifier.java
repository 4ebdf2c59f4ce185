/*
 * Posts a notification for a detected speed camera, with a watch-only vote action, and removes it
 * once updates stop. The static notificationId and lastNotifiedTime, together with the instance
 * field lastCamera, form a five-second window. While a notification posted in the last five
 * seconds exists, updates keep coming even if the setting flag is off. Once the flag is off and
 * five seconds have passed, the next call cancels the notification and resets the state. Each call
 * either posts or replaces the single fixed-id notification, cancels it, or does nothing.
 */
package app.routing;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.RemoteInput;
import androidx.core.graphics.drawable.IconCompat;

import app.alerts.SpeedCamAlert;
import app.poi.data.CampingPoi;
import app.poi.data.Poi;
import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.services.AppSettings;
import de.calrenix.poibase.services.VoteBroadcastReceiver;
import iconcache.IconCaches;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Shows speed camera notifications with a vote action for smartwatches.
 */
public final class SpeedCamNotifier {

    /**
     * A snapshot of the last camera shown, used to tell whether the camera type changed between
     * calls.
     */
    public SpeedCamAlert lastCamera = null;
    /**
     * Non-null only while a notification is shown. It is static, so all instances share it.
     */
    public static Integer notificationId = null;
    /**
     * Elapsed-realtime time of the last post. Using elapsedRealtime keeps the window unaffected by
     * wall-clock changes.
     */
    public static long lastNotifiedTime = 0;

    public void showSpeedCamNotification(final SpeedCamAlert detectedCamera,
                                  final int showSpeed,
                                  final String distance)
    {
        // Example: with the flag off, a post at t=0 keeps later calls showing until one arrives
        // more than 5000 ms after the latest post. That call takes the cancel branch below.
        if((notificationId != null &&
                lastCamera != null &&
                (SystemClock.elapsedRealtime() - lastNotifiedTime <= 5000L)) ||
                AppSettings.speedCamNotifications.isFlagSet())
        {
            boolean alert;

            // Vibration is used only for the first camera or when the type changes. A repeat of
            // the same type updates silently unless the speed is over the limit.
            if(lastCamera == null || detectedCamera.type != lastCamera.type)
            {
                alert = true;
            }
            else
            {
                alert = false;
            }

            // A field-by-field snapshot, so later changes to the caller's object do not alter
            // lastCamera.
            final SpeedCamAlert cameraCopy = new SpeedCamAlert();
            cameraCopy.type = detectedCamera.type;
            cameraCopy.poiId = detectedCamera.poiId;
            cameraCopy.primaryLimit = detectedCamera.primaryLimit;
            cameraCopy.heading = detectedCamera.heading;
            cameraCopy.secondaryLimit = detectedCamera.secondaryLimit;
            cameraCopy.latitude = detectedCamera.latitude;
            cameraCopy.longitude = detectedCamera.longitude;
            cameraCopy.distance = detectedCamera.distance;
            cameraCopy.flags = detectedCamera.flags;
            cameraCopy.sortKey = detectedCamera.sortKey;
            cameraCopy.timestamp = detectedCamera.timestamp;
            lastCamera = cameraCopy;

            final Context context = PoibaseApp.getInstance();

            final CampingPoi cachedSpeedCamera = IconCaches.bitmapCache.getPoi(lastCamera.type);

            final Poi mainCategory;

            // When the type has no cached entry or no main category, nothing is posted and
            // lastNotifiedTime stays unchanged. However, lastCamera has already been replaced.
            if(cachedSpeedCamera != null)
                mainCategory = cachedSpeedCamera.getMainCategory();
            else
                mainCategory = null;

            if(mainCategory != null)
            {
                // Example: distance 250, showSpeed 80 and a limit of 60 give the too-fast text,
                // then the "in" text, then "250m!!!". A distance argument of "1.2km" is prefixed
                // as "1.2km ++ ".
                String replyLabel = context.getString(R.string.str_in) + " " + lastCamera.distance + "m";

                if(showSpeed > lastCamera.getLimit())
                {
                    replyLabel = context.getString(R.string.toofast) + " " + replyLabel + "!!!";

                    alert = true;
                }

                if (distance != null)
                    replyLabel = distance + " ++ " + replyLabel;

                final String[] choices =
                {
                        context.getString(R.string.str_cockpitactivity_speedcamseen),
                        context.getString(R.string.str_cockpitactivity_speedcamnotseen)
                };

                // Voice reply input offering the two vote choices
                final HashSet<String> allowedDataTypes = new HashSet<>();
                final Bundle inputExtras = new Bundle();
                final String inputLabel = mainCategory.name;
                // The reply, either a chosen vote or free text, is delivered on the broadcast
                // intent under the key extra_voice_reply.
                RemoteInput remoteInput = new RemoteInput.Builder("extra_voice_reply").setLabel(inputLabel).setChoices(choices)
                        .setAllowFreeFormInput(true).addExtras(inputExtras).build();

                final Intent responseIntent = new Intent(context, VoteBroadcastReceiver.class);
                // The poi id comes from the cached entry looked up by camera type, not from
                // lastCamera.
                responseIntent.putExtra("extra_poi_id", cachedSpeedCamera.poiId);
                responseIntent.setAction("action_demand");
                // FLAG_UPDATE_CURRENT rewrites the extras of the single request-code-0 intent, so
                // a vote always carries the latest poi id. FLAG_MUTABLE lets the system add the
                // RemoteInput reply to the intent, which an immutable one drops on Android 12+.
                final PendingIntent voteIntent = PendingIntent.getBroadcast(context, 0, responseIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

                final String actionTitle = context.getString(R.string.speedcam_report);
                final IconCompat actionIcon = IconCompat.createWithResource(null, "", R.drawable.ic_smartwatch_speedcam);
                final Bundle actionExtras = new Bundle();

                // Create the reply action with the remote input. The vote input has two choices,
                // so it is a text input, not a data-only one.
                final NotificationCompat.Action action = new NotificationCompat.Action.Builder(actionIcon, actionTitle, voteIntent)
                        .addExtras(actionExtras).addRemoteInput(remoteInput).setAllowGeneratedReplies(true).build();

                final Notification notification;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                {
                    // Going through NotificationHelper ensures the Wear channel exists before the
                    // notification is posted on it.
                    final Context helperContext = NotificationHelper.getInstance();
                    final String title = mainCategory.name;
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(helperContext.getApplicationContext(), "de.calrenix.poibase.Wear");
                    builder.setContentTitle(title);
                    builder.setContentText(replyLabel);
                    builder.setSmallIcon(R.drawable.ic_settings_speedcam);
                    builder.setLargeIcon(BitmapFactory.decodeResource(NotificationHelper.getInstance().getResources(), R.drawable.ic_launcher));
                    builder.setAutoCancel(false);
                    builder.setContentIntent(null);
                    builder.setAutoCancel(true);
                    // Each replacement of the same-id notification alerts again, instead of
                    // alerting only the first time.
                    builder.setOnlyAlertOnce(false);
                    builder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.speedcam));

                    if(!alert)
                    {
                        // A pattern with a single zero delay and no on-time means no vibration.
                        long[] noVibration = {0L};
                        builder.setVibrate(noVibration);
                    }

                    // An action added through the wearable extender appears only on the watch, not
                    // on the phone notification.
                    NotificationCompat.WearableExtender extender = new NotificationCompat.WearableExtender();
                    extender.addAction(action);
                    builder.extend(extender);

                    notification = builder.build();
                }
                else
                {
                    final String id = "de.calrenix.poibase.Wear";

                    // Below Android 8.0, the channel id passed to the compat builder is ignored.
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(context, id);
                    builder.setSmallIcon(R.drawable.ic_launcher);
                    builder.setContentTitle(mainCategory.name);
                    builder.setContentText(replyLabel);
                    builder.setAutoCancel(true);
                    builder.setOnlyAlertOnce(false);
                    builder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.speedcam));

                    if(!alert)
                    {
                        long[] noVibration = {0L};
                        builder.setVibrate(noVibration);
                    }

                    NotificationCompat.WearableExtender extender = new NotificationCompat.WearableExtender();

                    // Add the action to the notification.
                    extender.addAction(action);
                    builder.extend(extender);

                    notification = builder.build();
                }

                // Issue the notification.
                final NotificationManagerCompat notificationCompat = NotificationManagerCompat.from(context);
                // A null tag and a fixed id mean each post replaces the previous speed-camera
                // notification instead of stacking another one.
                notificationCompat.notify(null, 112863528, notification);

                if(notificationId == null)
                    notificationId = 112863528;

                // Refreshing the time extends the five-second window with every post.
                lastNotifiedTime = SystemClock.elapsedRealtime();
            }
        }
        else if(notificationId != null &&
                (SystemClock.elapsedRealtime() - lastNotifiedTime > 5000L))
        {
            final PoibaseApp app = PoibaseApp.getInstance();

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                // Both branches cancel the same null-tag, fixed-id notification. Only the manager
                // used to do it differs.
                NotificationHelper.getInstance().getNotificationManager().cancel(notificationId.intValue());
            }
            else
            {
                final NotificationManagerCompat notificationCompat = NotificationManagerCompat.from(app);
                final int id = notificationId;
                notificationCompat.cancel(null, id);
            }

            // Clearing both values closes the window, so the next call shows a notification only
            // if the flag is set.
            notificationId = null;
            lastCamera = null;
        }
    }
}
