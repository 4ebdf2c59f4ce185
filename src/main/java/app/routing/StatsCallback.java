/*
 * Confirm listener that passes the dialog result, with 2, to AppSettings.statsFlag.setFlag on
 * accept; declining changes nothing.
 */
package app.routing;

import de.calrenix.poibase.services.AppSettings;

public final class StatsCallback implements ConfirmDialog.ConfirmListener {

    @Override
    public void onPositive(final Boolean result) {
        AppSettings.statsFlag.setFlag(result, 2);
    }

    @Override
    public void onNegative(Boolean result) {
    }
}
