package de.calrenix.poibase.auto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import androidx.car.app.navigation.model.NavigationTemplate;

import com.jakewharton.processphoenix.ProcessPhoenix;

import de.calrenix.poibase.TestApp;
import de.calrenix.poibase.auto.screens.NavigationScreen;
import de.calrenix.poibase.auto.screens.QuickMenuScreen;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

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
        CarHost.click(((NavigationTemplate) car.template()).getActionStrip().getActions().get(3).getOnClickDelegate());
        assertTrue(car.top() instanceof QuickMenuScreen);

        // the host fires the notification's intent with its start-car-app handle
        Bundle extras = new Bundle();
        extras.putBinder("androidx.car.app.extra.START_CAR_APP_BINDER_KEY", car.carContext.getStartCarAppStub().asBinder());
        TestApp.app().sendBroadcast(new Intent("poibase.INTENT_ACTION_NAV_NOTIFICATION_OPEN_APP")
                .setPackage(TestApp.app().getPackageName()).putExtras(extras));
        ShadowLooper.idleMainLooper();
        assertEquals(1, car.carContext.getStartCarAppIntents().size());
        Intent open = car.carContext.getStartCarAppIntents().get(0);
        assertEquals(PoibaseCarAppService.class.getName(), open.getComponent().getClassName());
        car.session.onNewIntent(open);
        assertTrue(car.top() instanceof NavigationScreen);

        // "close Android Auto" from the phone notification
        TestApp.app().sendBroadcast(new Intent(TestApp.app(), de.calrenix.poibase.services.NotificationBroadcaseReceiver.class)
                .putExtra("CLOSE_ANDROID_AUTO", 1));
        ShadowLooper.idleMainLooper(800, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertFalse(PoibaseCarAppService.sessionActive);
        assertNull(car.session.surfaceRenderer.renderState);
        assertNull(car.appManager().getSurfaceCallback());
        assertTrue(car.carContext.hasCalledFinishCarApp());
        assertEquals(ProcessPhoenix.class.getName(),
                Shadows.shadowOf(TestApp.app()).getNextStartedActivity().getComponent().getClassName());
        car.stop();
        assertNull(PoibaseCarAppService.session);
        assertFalse(car.session.serviceBound);
    }
}
