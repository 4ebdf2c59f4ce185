package de.calrenix.poibase.auto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.car.app.navigation.model.NavigationTemplate;

import de.calrenix.poibase.R;
import de.calrenix.poibase.TestApp;
import de.calrenix.poibase.auto.screens.NavigationScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J52 (gate only): the car's speed-camera report needs a signed-in account; without one the car
 * says so and opens no report screen. The report itself waits for the login (see the report).
 */
@RunWith(RobolectricTestRunner.class)
public class J52CarSpeedCamReportTest {
    @Test
    public void reportNeedsAnAccount() throws Exception {
        TestApp.grantLocation();
        TestApp.bindWarnerService();
        CarHost car = CarHost.connect();
        assertTrue(CarHost.await(() -> car.session.serviceBinder != null));
        CarHost.fix(52.5200, 13.4050, 13f, 60f);
        assertTrue(CarHost.await(() -> car.session.surfaceRenderer.lastLocation != null));

        CarHost.click(((NavigationTemplate) car.template()).getActionStrip().getActions().get(2).getOnClickDelegate());
        assertTrue(car.top() instanceof NavigationScreen);
        assertEquals(CarHost.string(R.string.user_account_or_login_missing),
                car.appManager().getToastsShown().get(0).toString());
        car.stop();
    }
}
