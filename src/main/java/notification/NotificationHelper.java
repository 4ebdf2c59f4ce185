package notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.car.app.notification.CarAppExtender;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import de.calrenix.poibase.R;
import de.calrenix.poibase.auto.notifications.DeepLinkNotificationReceiver;

/**
 * Notifications of the car app: the foreground notification of the car and warner services, and
 * the navigation notifications (rerouting, next maneuver) that the car host shows while the app is
 * not in the foreground on the car screen. A tap on the car opens the car app through
 * DeepLinkNotificationReceiver.
 */
public final class NotificationHelper {

    public static final String CHANNEL_ID = "de.calrenix.poibase.Navigation";

    public static NotificationManager notificationManager;

    public static void initialize(Context context) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * The ongoing notification a service shows while it runs in the foreground for the car.
     */
    public static Notification buildNotification(Context context) {
        return build(context, false, context.getString(R.string.app_name), null, R.drawable.ic_launcher);
    }

    /**
     * showInCar adds the car extension, so the host shows the notification on the car screen.
     */
    public static Notification build(Context context, boolean showInCar, String title, String text, int iconRes) {
        if (notificationManager == null) {
            initialize(context);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(iconRes)
                .setContentTitle(title)
                .setContentText(text)
                .setCategory(NotificationCompat.CATEGORY_NAVIGATION)
                .setOnlyAlertOnce(!showInCar)
                .setOngoing(true);
        if (showInCar) {
            Intent openApp = new Intent("poibase.INTENT_ACTION_NAV_NOTIFICATION_OPEN_APP")
                    .setComponent(new ComponentName(context, DeepLinkNotificationReceiver.class));
            // Mutable: the car host adds its start handle as an extra when the notification is tapped.
            PendingIntent contentIntent = PendingIntent.getBroadcast(context, 0, openApp,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            builder.extend(new CarAppExtender.Builder()
                    .setContentTitle(title)
                    .setContentText(text)
                    .setSmallIcon(iconRes)
                    .setContentIntent(contentIntent)
                    .setImportance(NotificationManagerCompat.IMPORTANCE_HIGH)
                    .build());
        }
        return builder.build();
    }
}
