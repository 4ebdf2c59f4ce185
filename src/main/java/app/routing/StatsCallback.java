package app.routing;

import de.calrenix.poibase.services.AppSettings;

/**
 * Accepting stores the result in statsFlag; rejecting leaves the setting unchanged.
 */
public final class StatsCallback implements ConfirmDialog.ConfirmListener {

    @Override
    public void onAccepted(final Boolean result) {
        AppSettings.statsFlag.set(result, 2);
    }

    @Override
    public void onRejected(Boolean result) {
    }
}
