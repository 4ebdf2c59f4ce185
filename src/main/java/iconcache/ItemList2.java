/*
 * Keeps an ordered list of route waypoints and the legs that join neighbours, and does every list
 * access in its methods while holding one lock object. insertItem and removeItem relink legs
 * before they change the list, so the chain from the first waypoint through nextLeg and each leg's
 * end follows list order. collectLinks and firstLink read that chain. The state field moves from 1
 * to 2 once through markStarted and is not read here.
 */
package iconcache;

import app.routing.PoiEditState;
import app.routing.RouteManager;
import app.routing.RouteSegment;

import java.util.ArrayList;
import java.util.Iterator;

public final class ItemList2 {
    /**
     * Waypoints in route order; the methods here read or change it only inside synchronized
     * (lock).
     */
    public final ArrayList<PoiEditState> items = new ArrayList<>(40);
    public final Object lock = new Object();
    public int state = 1;

    public final void clear() {
        synchronized (this.lock) {
            this.items.clear();
            return;
        }
    }

    public final ArrayList<RouteSegment> collectLinks() {
        synchronized (this.lock) {
            // The capacity is only a guess of half the waypoint count. The walk stops at the first
            // waypoint whose nextLeg is null, so a broken chain gives fewer than size() - 1 legs.
            ArrayList<RouteSegment> arrayList = new ArrayList<>(this.items.size() / 2);
            if (this.items.size() > 0) {
                // follow the chain of legs starting at the first waypoint
                for (RouteSegment leg = this.items.get(0).nextLeg; leg != null; leg = leg.end.nextLeg) {
                    arrayList.add(leg);
                }
            }
            return arrayList;
        }
    }

    public final ArrayList<PoiEditState> copyItems() {
        synchronized (this.lock) {
            // A shallow copy taken under the lock, so callers can iterate it without the lock
            // while the waypoints themselves stay shared.
            return new ArrayList<>(this.items);
        }
    }

    public final RouteSegment firstLink() {
        synchronized (this.lock) {
            if (this.items.size() > 0) {
                // Null for an empty list or when the first waypoint has no nextLeg.
                return this.items.get(0).nextLeg;
            }
            return null;
        }
    }

    public final int indexOf(PoiEditState waypoint) {
        synchronized (this.lock) {
            return this.items.indexOf(waypoint);
        }
    }

    public final PoiEditState getItem(int index) {
        synchronized (this.lock) {
            // Only an index at or past the end gives null. size() takes the same lock again, which
            // works because Java monitors are reentrant.
            if (index < this.size()) {
                return this.items.get(index);
            }
            return null;
        }
    }

    public final int size() {
        synchronized (this.lock) {
            return this.items.size();
        }
    }

    public final PoiEditState findById(int id) {
        synchronized (this.lock) {
            Iterator<PoiEditState> iterator = this.items.iterator();
            PoiEditState waypoint;
            while (iterator.hasNext()) {
                waypoint = iterator.next();
                // Returns the first match in list order, so later waypoints with the same iconId
                // are never reached.
                if (waypoint.iconId.intValue() == id) {
                    return waypoint;
                }
            }
            waypoint = null;
            return waypoint;
        }
    }

    public final void insertItem(int index, PoiEditState waypoint) {
        synchronized (this.lock) {
            if (index < this.items.size()) {
                // Inserting before an item redirects its previous leg to the new waypoint and
                // marks that leg invalid.
                RouteSegment previousLeg = this.items.get(index).previousLeg;
                if (previousLeg != null) {
                    previousLeg.setTo(waypoint);
                    previousLeg.invalidate();
                }
                // The created segment is not stored here. Example: inserting W at index 1 of [A,
                // B] points A's leg at W, invalidates that leg and creates a segment from W to B.
                new RouteSegment(waypoint, this.items.get(index));
            } else if (this.items.size() > 0) {
                // When appending, a segment runs from the current last waypoint to the new one;
                // inserting into an empty list creates no segment.
                new RouteSegment(this.items.get(this.items.size() - 1), waypoint);
            }
            // refresh runs before the add, so it sees the list without the new waypoint.
            waypoint.refresh(null, true);
            this.items.add(index, waypoint);
            return;
        }
    }

    public final void removeItem(PoiEditState waypoint) {
        // Checked outside the lock, so removing a state-3 waypoint re-enables POI updates even
        // when the waypoint is not in this list.
        if (waypoint != null && waypoint.state == 3) {
            RouteManager.setPoiUpdatesEnabled(true);
        }
        synchronized (this.lock) {
            int index = this.items.indexOf(waypoint);
            if (index >= 0) {
                // First item: the next waypoint loses its previous leg. Last item: the previous
                // waypoint loses its next leg.
                if (index == 0) {
                    RouteSegment nextLeg = waypoint.nextLeg;
                    if (nextLeg != null) {
                        PoiEditState next = nextLeg.end;
                        if (next.previousLeg != null) {
                            next.previousLeg = null;
                            IconCaches.retryCache.markStarted();
                        }
                    }
                } else if (index == this.items.size() - 1) {
                    RouteSegment previousLeg = waypoint.previousLeg;
                    if (previousLeg != null) {
                        previousLeg.start.setNextLeg(null);
                    }
                } else {
                    // link the previous waypoint directly to the following leg
                    RouteSegment previousLeg = waypoint.previousLeg;
                    // The following leg is read through the previous leg's end, attached to the
                    // previous leg's start, and then invalidated.
                    RouteSegment followingLeg = previousLeg.end.nextLeg;
                    previousLeg.start.setNextLeg(followingLeg);
                    if (followingLeg != null) {
                        followingLeg.invalidate();
                    }
                }
                this.items.remove(waypoint);
            }
            return;
        }
    }

    public final void markStarted() {
        // Not synchronized. Only state 1 becomes 2 and any other value is left as it is, so
        // repeated calls change nothing.
        if (this.state == 1) {
            this.state = 2;
        }
    }
}
