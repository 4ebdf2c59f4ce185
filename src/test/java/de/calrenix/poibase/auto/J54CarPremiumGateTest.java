package de.calrenix.poibase.auto;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.calrenix.poibase.TestApp;
import de.calrenix.poibase.auto.screens.NavigationScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J54: the car map is behind the purchase: without one the navigation screen gets no map surface;
 * with a purchase (set by test code as the billing code sets it) it does.
 */
@RunWith(RobolectricTestRunner.class)
public class J54CarPremiumGateTest {
    @Test
    public void mapSurfaceOnlyWithPurchase() {
        TestApp.grantLocation();
        TestApp.bindWarnerService();
        CarHost free = CarHost.connect();
        assertTrue(free.top() instanceof NavigationScreen);
        assertNull(free.appManager().getSurfaceCallback());
        free.stop();

        CarHost.purchase();
        CarHost paid = CarHost.connect();
        assertTrue(paid.top() instanceof NavigationScreen);
        assertNotNull(paid.appManager().getSurfaceCallback());
        paid.stop();
    }
}
