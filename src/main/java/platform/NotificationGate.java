package platform;

import androidx.core.app.NotificationManagerCompat;

import de.calrenix.poibase.app.PoibaseApp;

/**
 * Whether the app may post notifications (on Android 13 and later this needs the
 * POST_NOTIFICATIONS permission).
 */
public final class NotificationGate {

    private NotificationGate() {
    }

    public static boolean isEnabled() {
        return NotificationManagerCompat.from(PoibaseApp.getInstance()).areNotificationsEnabled();
    }
}
