/*
 * Connects the test car host to the app's car service and checks which first screen the session
 * shows, with and without the location permission. Without it the permission message lies on top
 * of the navigation screen, which was pushed first; after the permission is granted and just over
 * a second of looper time passes, the navigation screen is on top and the session's service binder
 * appears. With the permission granted before connecting, no permission screen is pushed at all.
 */
package de.calrenix.poibase.auto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.car.app.model.MessageTemplate;

import de.calrenix.poibase.R;
import de.calrenix.poibase.TestApp;
import de.calrenix.poibase.auto.screens.NavigationScreen;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** J47: the car host connects; the session shows the permission screen, then its navigation screen. */
@RunWith(RobolectricTestRunner.class)
public class J47CarSessionTest {
    @Test
    public void sessionAsksForLocationFirstThenShowsNavigation() throws Exception {
        TestApp.bindWarnerService();
        CarHost car = CarHost.connect();
        assertTrue(car.top() instanceof RequestPermissionScreen);
        MessageTemplate message = (MessageTemplate) car.template();
        assertEquals(TestApp.app().getString(R.string.aaSetPermissionOnHandy), message.getMessage().toString());
        assertTrue(car.screens().getScreensPushed().get(0) instanceof NavigationScreen);

        // the user grants the permission on the phone; the screen notices it within a second
        TestApp.grantLocation();
        // 1100 ms moves the looper clock past one second, so a check scheduled within that second
        // has run.
        ShadowLooper.idleMainLooper(1100, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(car.top() instanceof NavigationScreen);
        // The binder may be set later than the screen change, so it is polled with the bounded
        // wait.
        assertTrue(CarHost.await(() -> car.session.serviceBinder != null));
        assertNotNull(car.session.serviceBinder.service);
        car.stop();
    }

    @Test
    public void withLocationTheNavigationScreenComesFirst() {
        TestApp.grantLocation();
        TestApp.bindWarnerService();
        CarHost car = CarHost.connect();
        assertTrue(car.top() instanceof NavigationScreen);
        // getScreensPushed lists every pushed screen, so this also rules out a permission screen
        // shown and then removed.
        assertTrue(car.screens().getScreensPushed().stream().noneMatch(s -> s instanceof RequestPermissionScreen));
        car.stop();
    }
}
