/*
 * Holds the data for one speed camera alert: position, up to two direction values copied from a
 * CampingPoi, a bitmask of flags, and a poiId that keys IconCaches.poiIconCache. The name, limit
 * and label getters look that POI up in the cache on every call instead of storing copies.
 */
package app.alerts;

import app.poi.data.CampingPoi;
import app.poi.data.Poi;

import iconcache.IconCaches;

/**
 * Alert data for a speed camera POI.
 */
public final class SpeedCamAlert {

    public int sortKey;



    public int poiId;

    public int type;

    public int primaryLimit;

    public int secondaryLimit;

    public int distance;

    public long timestamp;

    public int heading;

    public int flags;

    public SpeedCamAlert(CampingPoi poi) {

        if(poi != null) {
            this.latitude = poi.latitude;
            this.longitude = poi.longitude;

            this.type = poi.poiId;
            if(poi.hasNoDirections()) {
                // Integer.MIN_VALUE marks a missing direction value, both here and when only one
                // direction id exists.
                this.primaryLimit = Integer.MIN_VALUE;
                this.secondaryLimit = Integer.MIN_VALUE;
            }
            else {
                this.primaryLimit = poi.directionIds.get(0);

                if (poi.directionIds.size() > 1) {
                    this.secondaryLimit = poi.directionIds.get(1);
                }
                else {
                    this.secondaryLimit = Integer.MIN_VALUE;
                }
            }
            this.flags = 0;
            // sortKey and distance hold Integer.MAX_VALUE until a caller sets real values.
            this.sortKey = Integer.MAX_VALUE;
            this.distance = Integer.MAX_VALUE;
            this.timestamp = poi.getLastActivityTime();
            // The POI must have at least one category id, because get(0) throws on an empty list.
            this.poiId = poi.categoryIds.get(0);
        }
    }


    /**
     * Leaves every field at zero, or null for none, for callers that fill the fields themselves.
     */
    public SpeedCamAlert() {

    }

    /**
     * Adds a flag to the alert.
     * @param flag Flag to put.
     */
    public void addFlag(final int flag) {
        this.flags |= flag;
    }

    /**
     * @param id Flag to check.
     * @return True, if flag is appended.
     */
    public Boolean hasFlag(final int id) {
        // True only when every bit of id is set: with flags 0b101, id 0b100 gives true and id
        // 0b110 gives false; id 0 always gives true.
        return ((this.flags & id) == id);
    }


    public String getName() {
        Poi poi = (Poi) IconCaches.poiIconCache.get(poiId);
        if(poi != null)
        {
           return poi.name;
        }
        return null;
    }

    public int getLimit() {
        Poi poi = (Poi) IconCaches.poiIconCache.get(poiId);
        if(poi != null) {
            double kmh = poi.getSpeedLimitKmh();
            if(kmh > 0) {
                // Rounds to the nearest km/h, so 49.6 becomes 50; a missing POI or a non-positive
                // limit yields Integer.MAX_VALUE.
                return (int) Math.round(kmh);
            }
        }
        return Integer.MAX_VALUE;
    }

    public String getLabel() {
        Poi poi = (Poi) IconCaches.poiIconCache.get(poiId);
        if(poi != null) {
           return poi.speedCamType;
        }
        return null;
    }
    /**
     * Latitude
     */
    public double latitude;
    /**
     * Longitude
     */
    public double longitude;

}
