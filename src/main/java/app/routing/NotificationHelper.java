/*
 * Creates the app's three notification channels and builds notifications on them for Android 8.0
 * and later. A single lazily created instance, bound to the application context, serves callers
 * such as SpeedCamNotifier. Obtaining it also guarantees that the channels exist before a
 * notification is posted on them. The builders return an unbuilt Notification.Builder, so the
 * caller adds anything else and calls build().
 */
package app.routing;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;

@TargetApi(Build.VERSION_CODES.O)
public final class NotificationHelper extends ContextWrapper {

    /**
     * Set on the first getInstance() call. Each further construction would register the channels
     * again.
     */
    public static NotificationHelper instance;

    /**
     * Uses the application context, so the helper does not hold on to an activity.
     */
    public static NotificationHelper getInstance()
    {
        if(instance == null)
            instance = new NotificationHelper(PoibaseApp.getInstance().getApplicationContext());

        return instance;
    }

    public NotificationHelper(Context base){
        super(base);

        // These channel ids must match the ids the builders use, such as
        // "de.calrenix.poibase.Wear" in SpeedCamNotifier. Once a channel exists, recreating it
        // does not change importance, sound or vibration. Changes here only take effect under a
        // new id or after reinstall.
        NotificationChannel systemChannel = new NotificationChannel("de.calrenix.poibase.Startagent", "Startagent", NotificationManager.IMPORTANCE_MIN);
        // The start-agent channel has minimum importance, no lights and no vibration, and is
        // hidden on the lock screen.
        systemChannel.enableLights(false);
        systemChannel.enableVibration(false);
        systemChannel.setLightColor(Color.GREEN);
        systemChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);

        getNotificationManager().createNotificationChannel(systemChannel);

        // The background channel has high importance, lights and vibration, and is fully visible
        // on the lock screen. Its user-visible name comes from a string resource.
        NotificationChannel channel = new NotificationChannel("de.calrenix.poibase.Background", getString(R.string.background_monitoring_title), NotificationManager.IMPORTANCE_HIGH);
        channel.enableLights(true);
        channel.enableVibration(true);
        channel.setLightColor(Color.GREEN);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

        getNotificationManager().createNotificationChannel(channel);

        // The smartwatch channel has default importance, and its name is fixed rather than taken
        // from a resource.
        NotificationChannel wearChannel = new NotificationChannel("de.calrenix.poibase.Wear", "Smartwatch", NotificationManager.IMPORTANCE_DEFAULT);
        wearChannel.enableLights(true);

        // Marks the channel sound as speech used for a notification, which affects how the system
        // routes and ducks it.
        AudioAttributes att = new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .build();
        wearChannel.setSound(Uri.parse("android.resource://" + this.getPackageName() + "/" + R.raw.speedcam), att);

        // On Android 8.0 and later, channel settings decide sound and vibration, so a vibration
        // pattern set on a single notification on this channel is not what applies.
        wearChannel.enableVibration(false);
        wearChannel.setLightColor(Color.GREEN);
        wearChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

        getNotificationManager().createNotificationChannel(wearChannel);
    }

    /**
     * Set to not auto-cancel, so tapping the notification leaves it shown.
     */
    public Notification.Builder buildBackgroundNotification(String title, String body, PendingIntent intent) {
        Notification.Builder notification = new Notification
                .Builder(getApplicationContext(), "de.calrenix.poibase.Background")
                .setContentTitle(title)
                .setContentText(body)
                .setSmallIcon(R.drawable.ic_settings_speedcam)
                .setLargeIcon(BitmapFactory.decodeResource(NotificationHelper.getInstance().getResources(), R.drawable.ic_launcher))
                .setAutoCancel(false);

        if(notification != null)
            notification = notification.setContentIntent(intent);

        return notification;
    }

    public NotificationManager notificationManager;
    /**
     * Looked up once and cached for all channel creation and cancel calls.
     */
    public NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    /**
     * Uses the quiet start-agent channel, and likewise returns a builder that the caller must
     * build.
     */
    public Notification.Builder buildStartNotification(String title, String body, PendingIntent intent) {
        Notification.Builder notification = new Notification
                .Builder(getApplicationContext(), "de.calrenix.poibase.Startagent")
                .setContentTitle(title)
                .setContentText(body)
                .setContentIntent(intent)
                .setSmallIcon(R.drawable.ic_settings_speedcam)
                .setLargeIcon(BitmapFactory.decodeResource(NotificationHelper.getInstance().getResources(), R.drawable.ic_launcher))
                .setAutoCancel(false);

        if(notification != null)
            notification = notification.setContentIntent(intent);

        return notification;
    }
}
