/*
 * Checks two ways the phone reaches into a running car session: the navigation notification's
 * open-app broadcast and the close-Android-Auto notification action. The first test sends the
 * open-app broadcast with the host's start-car-app binder in its extras, then feeds the resulting
 * start intent back to the session to return from the quick menu to navigation. It then sends the
 * close action and checks that the session, renderer, surface callback and service binding are
 * torn down and a process restart is started. The second test guides home with the car app in the
 * background while a phone activity is open. It waits for the maneuver notification and sends that
 * notification's content intent with the binder added.
 */
package de.calrenix.poibase.auto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.car.app.navigation.model.NavigationTemplate;
import androidx.car.app.notification.CarAppExtender;

import app.poi.data.FavoriteStore;
import app.routing.RouteManager;

import com.here.android.mpa.common.RoadElement;

import com.jakewharton.processphoenix.ProcessPhoenix;

import de.calrenix.poibase.TestApp;
import de.calrenix.poibase.auto.screens.NavigationScreen;
import de.calrenix.poibase.auto.screens.QuickMenuScreen;
import de.calrenix.poibase.gui.CockpitActivity;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * J55: the car notification's deep link brings the car app back to its navigation screen; closing
 * Android Auto from the phone's notification tears the session down and restarts the app.
 */
@RunWith(RobolectricTestRunner.class)
public class J55CarDeepLinkTeardownTest {
    @Test
    public void deepLinkReturnsToNavigationAndCloseTearsDown() {
        // no phone activity is open in this process (statics outlive one test here)
        de.calrenix.poibase.gui.BaseActivity.activityRef = null;
        TestApp.grantLocation();
        TestApp.bindWarnerService();
        CarHost.purchase();
        CarHost car = CarHost.connect();
        // The fourth strip action opens the quick menu, leaving a screen above navigation for the
        // deep link to move away from.
        CarHost.click(((NavigationTemplate) car.template()).getActionStrip().getActions().get(3).getOnClickDelegate());
        assertTrue(car.top() instanceof QuickMenuScreen);

        // the host fires the notification's intent with its start-car-app handle
        Bundle extras = new Bundle();
        // The host adds this binder so the app can ask it to start the car app. Its stub records
        // those requests for the checks below.
        extras.putBinder("androidx.car.app.extra.START_CAR_APP_BINDER_KEY", car.carContext.getStartCarAppStub().asBinder());
        TestApp.app().sendBroadcast(new Intent("poibase.INTENT_ACTION_NAV_NOTIFICATION_OPEN_APP")
                .setPackage(TestApp.app().getPackageName()).putExtras(extras));
        // Runs the receiver for the broadcast before its result is read.
        ShadowLooper.idleMainLooper();
        // Exactly one start request was made, and the next check confirms it targets the car app
        // service.
        assertEquals(1, car.carContext.getStartCarAppIntents().size());
        Intent open = car.carContext.getStartCarAppIntents().get(0);
        assertEquals(PoibaseCarAppService.class.getName(), open.getComponent().getClassName());
        // Hands the intent back as the host would, so the session returns to the navigation
        // screen.
        car.session.onNewIntent(open);
        assertTrue(car.top() instanceof NavigationScreen);

        // "close Android Auto" from the phone notification
        TestApp.app().sendBroadcast(new Intent(TestApp.app(), de.calrenix.poibase.services.NotificationBroadcaseReceiver.class)
                .putExtra("CLOSE_ANDROID_AUTO", 1));
        // Advances the main looper by 800 ms so that work the close action posts with a delay also
        // runs.
        ShadowLooper.idleMainLooper(800, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertFalse(PoibaseCarAppService.sessionActive);
        assertNull(car.session.surfaceRenderer.renderState);
        assertNull(car.appManager().getSurfaceCallback());
        // The host was told to finish the car app.
        assertTrue(car.carContext.hasCalledFinishCarApp());
        // The restart goes through ProcessPhoenix, seen as the next activity the application
        // started.
        assertEquals(ProcessPhoenix.class.getName(),
                Shadows.shadowOf(TestApp.app()).getNextStartedActivity().getComponent().getClassName());
        car.stop();
        // The service drops its session reference and the binding ends only after stop.
        assertNull(PoibaseCarAppService.session);
        assertFalse(car.session.serviceBound);
    }

    @Test
    public void tappingTheCarNotificationDuringGuidanceOpensTheCarApp() throws Exception {
        // Statics outlive one test here, so the activity reference left by an earlier test is
        // cleared.
        de.calrenix.poibase.gui.BaseActivity.activityRef = null;
        TestApp.grantLocation();
        TestApp.bindWarnerService();
        CarHost.purchase();
        FavoriteStore.FavoriteLocation home = new FavoriteStore.FavoriteLocation(52.5300, 13.4300, "Home", "");
        FavoriteStore.setLocationFavorite(1, home, true);
        try {
            CarHost car = CarHost.connect();
            assertTrue(CarHost.await(() -> car.session.serviceBinder != null));
            CarHost.fix(52.5200, 13.4050, 13f, 60f);
            car.guideHome();
            // the phone's cockpit stays open while the car screen shows another app
            Robolectric.buildActivity(CockpitActivity.class).setup();
            // With the car app in the background, the next maneuver is expected as a notification,
            // not on the template.
            car.background();

            // on the route's road the next maneuver comes as a car notification
            RoadElement.add(RouteManager.getActiveMapRoute().getRoute().getRouteElements().getElements().get(0).getRoadElement());
            // This is the same halfway fix as in J49; it lies on the road registered above.
            CarHost.fix(52.5250, 13.4175, 13f, 55f);
            ShadowNotificationManager notifications = Shadows.shadowOf((NotificationManager) TestApp.app().getSystemService(Context.NOTIFICATION_SERVICE));
            // Waits for the notification and also for its car extender to carry a content intent,
            // which the tap below sends.
            assertTrue(CarHost.await(() -> notifications.getNotification(84654321) != null
                    && new CarAppExtender(notifications.getNotification(84654321)).getContentIntent() != null));

            // the driver taps it: the host sends its intent with the start-car-app handle added
            Bundle extras = new Bundle();
            extras.putBinder("androidx.car.app.extra.START_CAR_APP_BINDER_KEY", car.carContext.getStartCarAppStub().asBinder());
            // PendingIntent.send merges the fill-in intent's extras, so the app receives the
            // binder as the host would add it.
            new CarAppExtender(notifications.getNotification(84654321)).getContentIntent().send(TestApp.app(), 0, new Intent().putExtras(extras));
            ShadowLooper.idleMainLooper();
            // One recorded start request shows that the tap reached the car app.
            assertEquals(1, car.carContext.getStartCarAppIntents().size());
            car.stop();
        } finally {
            // Clears the road and the favorite even after a failed assertion.
            RoadElement.clear();
            FavoriteStore.setLocationFavorite(1, home, false);
        }
    }
}
