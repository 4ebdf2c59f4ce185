/*
 * Keeps CampingPoi points in a list sorted by longitude. add finds the insertion point with a
 * longitude-only key and inserts under lock, so two adds cannot compute positions from the same
 * list state. The copy-on-write list lets readers iterate without the lock.
 */
package app.routing;

import app.poi.data.CampingPoi;

import java.util.Collections;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PointIndex {

    public final Object lock = new Object();
    public final CopyOnWriteArrayList<PointEntry> entries = new CopyOnWriteArrayList<PointEntry>();

    public static final class PointEntry implements Comparable<PointEntry> {
        public CampingPoi point;

        public PointEntry(double longitude){//we use this just as key for binary search
            point = new CampingPoi();
            point.longitude = longitude;
        }
        public PointEntry(){

        }
        /**
         * Compares by the sign of the longitude difference: 13.4 against 9.9 gives 1, and equal
         * longitudes give 0.
         */
        @Override
        public int compareTo(PointEntry pointEntry ) {
            final double diff = this.point.longitude-((PointEntry)pointEntry).point.longitude;
            if(diff<0.0)
                return -1;
            else if(diff>0.0)
                return 1;
            else
                return 0;
        }
    }

    public void add(CampingPoi point){
        PointEntry pe = new PointEntry();
        pe.point = point;
        synchronized (lock) {
            int pos = -1;
            try {
                // A miss returns -(insertion point)-1, and XOR with all ones restores the index.
                // For longitudes [5, 8, 12], adding 10 gives -3, flipped to 2, so the list becomes
                // [5, 8, 10, 12]. An equal longitude inserts at the matched index.
                pos = Collections.binarySearch(entries, new PointEntry(point.longitude));
                if(pos<0)
                    pos = pos ^ 0xFFFFFFFF; //a negative result encodes the insertion point, flipping it yields the index
            } catch (ArrayIndexOutOfBoundsException e) {
            }
            entries.add(pos, pe);
        }
    }
}
