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

    public SpeedCamAlert lastCamera = null;
    /**
     * Static, so shared by all instances. A non-null value means a notification is showing.
     */
    public static Integer notificationId = null;
    public static long lastNotifiedTime = 0;

    /**
     * Shows or refreshes the notification. With the setting off, one shown in the last 5000 ms
     * keeps updating, and after that it is cancelled.
     */
    public void showSpeedCamNotification(final SpeedCamAlert detectedCamera,
                                  final int showSpeed,
                                  final String distance)
    {
        if((notificationId != null &&
                lastCamera != null &&
                (SystemClock.elapsedRealtime() - lastNotifiedTime <= 5000L)) ||
                AppSettings.showCamNotification.isEnabled())
        {
            boolean alert;

            // Only a new camera type, or the first camera, vibrates. Speeding also forces it
            // below.
            if(lastCamera == null || detectedCamera.type != lastCamera.type)
            {
                alert = true;
            }
            else
            {
                alert = false;
            }

            // A shallow field copy, so later changes to detectedCamera's fields don't reach
            // lastCamera.
            final SpeedCamAlert cameraCopy = new SpeedCamAlert();
            cameraCopy.type = detectedCamera.type;
            cameraCopy.id = detectedCamera.id;
            cameraCopy.limit = detectedCamera.limit;
            cameraCopy.direction = detectedCamera.direction;
            cameraCopy.street = detectedCamera.street;
            cameraCopy.latitude = detectedCamera.latitude;
            cameraCopy.longitude = detectedCamera.longitude;
            cameraCopy.distance = detectedCamera.distance;
            cameraCopy.category = detectedCamera.category;
            cameraCopy.source = detectedCamera.source;
            cameraCopy.time = detectedCamera.time;
            lastCamera = cameraCopy;

            final Context context = PoibaseApp.getInstance();

            // Without a cached poi or main category nothing is shown, and lastNotifiedTime is not
            // refreshed.
            final CampingPoi cachedSpeedCamera = IconCaches.bitmapCache.getPoi(lastCamera.type);

            final Poi mainCategory;

            if(cachedSpeedCamera != null)
                mainCategory = cachedSpeedCamera.getMainCategory();
            else
                mainCategory = null;

            if(mainCategory != null)
            {
                // For example, a distance of 250 gives the str_in text followed by " 250m".
                String replyLabel = context.getString(R.string.str_in) + " " + lastCamera.distance + "m";

                // For example, speed 58 over a limit of 50 prefixes the toofast text and forces
                // vibration even for a repeated type.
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
                g0.x_2 remoteInput = new g0.x_2("extra_voice_reply", inputLabel, choices, true, inputExtras, allowedDataTypes);

                final Intent responseIntent = new Intent(context, VoteBroadcastReceiver.class);
                responseIntent.putExtra("extra_poi_id", cachedSpeedCamera.poiId);
                responseIntent.setAction("action_demand");
                // FLAG_UPDATE_CURRENT rewrites the extras of the single request-code-0 intent, so
                // a vote always carries the latest poi id.
                final PendingIntent voteIntent = PendingIntent.getBroadcast(context, 0, responseIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

                final String actionTitle = context.getString(R.string.speedcam_report);
                final IconCompat actionIcon = IconCompat.createWithResource(null, "", R.drawable.ic_smartwatch_speedcam);
                final Bundle actionExtras = new Bundle();
                final CharSequence actionText = g0.m_2.d(actionTitle);

                final ArrayList<g0.x_2> remoteInputs = new ArrayList<>();
                remoteInputs.add(remoteInput);
                final ArrayList<g0.x_2> dataOnlyInputs = new ArrayList<>();
                final ArrayList<g0.x_2> textInputs = new ArrayList<>();

                // Separate data-only inputs from text inputs
                for (g0.x_2 input : remoteInputs)
                {
                    boolean dataOnly;
                    // The vote input has two choices, so it always lands in textInputs. Data-only
                    // needs no choices and at least one data type.
                    if (!input.d)
                    {
                        CharSequence[] inputChoices = input.c;
                        Set<String> dataTypes;
                        if ((inputChoices == null || inputChoices.length == 0) && (dataTypes = input.g) != null && !dataTypes.isEmpty())
                            dataOnly = true;
                        else
                            dataOnly = false;
                    }
                    else
                    {
                        dataOnly = false;
                    }

                    if (dataOnly)
                    {
                        dataOnlyInputs.add(input);
                        continue;
                    }
                    textInputs.add(input);
                }

                // Empty lists become null rather than zero-length arrays.
                final g0.x_2[] dataOnlyArray = dataOnlyInputs.isEmpty() ? null : dataOnlyInputs.toArray(new g0.x_2[dataOnlyInputs.size()]);
                final g0.x_2[] textArray = textInputs.isEmpty() ? null : textInputs.toArray(new g0.x_2[textInputs.size()]);

                // Create the reply action with the remote input.
                final g0.k_2 action = new g0.k_2(actionIcon, actionText, voteIntent, actionExtras, textArray, dataOnlyArray, true, 0, true, false, false);

                final Notification notification;

                // From Android O the Wear channel must exist. NotificationHelper's constructor
                // creates it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                {
                    final Context helperContext = NotificationHelper.getInstance();
                    final String title = mainCategory.name;
                    g0.m_2 builder = new g0.m_2(helperContext.getApplicationContext(), "de.calrenix.poibase.Wear");
                    builder.f(title);
                    builder.e(replyLabel);
                    builder.t.icon = R.drawable.ic_settings_speedcam;
                    builder.h(BitmapFactory.decodeResource(NotificationHelper.getInstance().getResources(), R.drawable.ic_launcher));
                    builder.g(16, false);
                    builder.g = null;
                    builder.g(16, true);
                    builder.g(8, false);
                    builder.i(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.speedcam));

                    if(!alert)
                    {
                        // The pattern holds only the initial delay and no vibrate step, so nothing
                        // vibrates.
                        long[] noVibration = {0L};
                        builder.t.vibrate = noVibration;
                    }

                    g0.p_2 extender = new g0.p_2();
                    extender.a.add(action);
                    extender.a(builder);

                    notification = builder.b();
                }
                else
                {
                    final String id = "de.calrenix.poibase.Wear";

                    g0.m_2 builder = new g0.m_2(context, id);
                    builder.t.icon = R.drawable.ic_launcher;
                    builder.f(mainCategory.name);
                    builder.e(replyLabel);
                    builder.g(16, true);
                    builder.g(8, false);
                    builder.i(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.speedcam));

                    if(!alert)
                    {
                        long[] noVibration = {0L};
                        builder.t.vibrate = noVibration;
                    }

                    g0.p_2 extender = new g0.p_2();

                    // Add the action to the notification.
                    extender.a.add(action);
                    extender.a(builder);

                    notification = builder.b();
                }

                // Issue the notification.
                final g0.s_2 notificationCompat = new g0.s_2(context);
                // Notify and cancel share one fixed id, so each call replaces the previous
                // notification instead of stacking.
                final Bundle extras = notification.extras;
                final boolean useSideChannel = extras != null && extras.getBoolean("android.support.useSideChannel");
                final NotificationManager notificationManager = notificationCompat.a_5;

                if(useSideChannel)
                {
                    final g0.s_2.a_2 notifyTask = new g0.s_2.a_2(context.getPackageName(), notification);
                    // The lock ensures g0.s_2.f is created once, even across threads.
                    synchronized (g0.s_2.e)
                    {
                        if(g0.s_2.f == null)
                            g0.s_2.f = new g0.s_2.c_2(context.getApplicationContext());

                        g0.s_2.f.b.obtainMessage(0, notifyTask).sendToTarget();
                    }
                    notificationManager.cancel(null, 112863528);
                }
                else
                {
                    notificationManager.notify(null, 112863528, notification);
                }

                // Gates both the 5000 ms grace period and the cancel branch below.
                if(notificationId == null)
                    notificationId = 112863528;

                // Refreshed only when a notification was actually issued.
                lastNotifiedTime = SystemClock.elapsedRealtime();
            }
        }
        else if(notificationId != null &&
                (SystemClock.elapsedRealtime() - lastNotifiedTime > 5000L))
        {
            final PoibaseApp app = PoibaseApp.getInstance();

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                NotificationHelper.getInstance().getNotificationManager().cancel(notificationId.intValue());
            }
            else
            {
                final g0.s_2 notificationCompat = new g0.s_2(app);
                final int id = notificationId;
                notificationCompat.a_5.cancel(null, id);
            }

            // Cleared so the next camera counts as a new type and vibrates.
            notificationId = null;
            lastCamera = null;
        }
    }
}
