/*
 * Sleeps one second on the calling thread, then asks the app to send a license update, swallowing
 * any exception.
 */
package app.billing;

import de.calrenix.poibase.app.PoibaseApp;

public final class DelayedShopRefresh implements Runnable {
    @Override
    public final void run() {
        try {
            Thread.sleep(1000L);
            PoibaseApp.getInstance().sendLicenseUpdate();
        } catch (Exception ignored) {
        }
    }
}
