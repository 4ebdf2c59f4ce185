package app.alerts;

import java.util.Comparator;

/**
 * Orders alerts by ascending sort key.
 */
public final class AlertSortComparator implements Comparator<SpeedCamAlert> {
    @Override
    public int compare(SpeedCamAlert a1, SpeedCamAlert a2) {
        // Negative when a1 has the smaller sort key, so a1 comes first.
        return a1.sortKey - a2.sortKey;
    }
}
