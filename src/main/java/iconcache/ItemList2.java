package iconcache;

import app.routing.RouteManager;

import waypoints.RouteLeg;
import waypoints.Waypoint;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Ordered waypoints linked by RouteLegs between neighbours. List access is guarded by lock; state
 * is not.
 */
public final class ItemList2 {
    public final ArrayList<Waypoint> items = new ArrayList<>(40);
    public final Object lock = new Object();
    public int state = 1;

    public final void clear() {
        synchronized (this.lock) {
            this.items.clear();
            return;
        }
    }

    /**
     * Follows the leg chain from the first waypoint rather than the list order. The capacity is
     * only a size hint.
     */
    public final ArrayList getLegs() {
        synchronized (this.lock) {
            ArrayList<RouteLeg> arrayList = new ArrayList<>(this.items.size() / 2);
            if (this.items.size() > 0) {
                // follow the chain of legs starting at the first waypoint
                for (RouteLeg leg = this.items.get(0).nextLeg; leg != null; leg = leg.to.nextLeg) {
                    arrayList.add(leg);
                }
            }
            return arrayList;
        }
    }

    /**
     * Copy of the list, so callers can iterate without holding the lock; the waypoints themselves
     * are shared.
     */
    public final ArrayList getItems() {
        synchronized (this.lock) {
            return new ArrayList<>(this.items);
        }
    }

    public final RouteLeg getFirstLeg() {
        synchronized (this.lock) {
            if (this.items.size() > 0) {
                return this.items.get(0).nextLeg;
            }
            return null;
        }
    }

    public final int indexOf(Waypoint waypoint) {
        synchronized (this.lock) {
            return this.items.indexOf(waypoint);
        }
    }

    public final Waypoint get(int index) {
        synchronized (this.lock) {
            // size() takes the same monitor again, which Java allows. An index past the end gives
            // null; a negative index throws.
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

    public final Waypoint findById(int id) {
        synchronized (this.lock) {
            Iterator<Waypoint> iterator = this.items.iterator();
            Waypoint waypoint;
            while (iterator.hasNext()) {
                waypoint = iterator.next();
                // Each waypoint's id must be non-null, since it is unboxed.
                if (waypoint.id.intValue() == id) {
                    return waypoint;
                }
            }
            waypoint = null;
            return waypoint;
        }
    }

    /**
     * The index must be 0..size. A larger index throws at add, after the leg has already been
     * created. The RouteLegs built here are not stored by this class.
     */
    public final void insert(int index, Waypoint waypoint) {
        synchronized (this.lock) {
            if (index < this.items.size()) {
                // Inserting before an item redirects its incoming leg to the new waypoint and
                // marks that leg invalid.
                RouteLeg previousLeg = this.items.get(index).previousLeg;
                if (previousLeg != null) {
                    previousLeg.setTo(waypoint);
                    previousLeg.invalidate();
                }
                new RouteLeg(waypoint, this.items.get(index));
            } else if (this.items.size() > 0) {
                new RouteLeg(this.items.get(this.items.size() - 1), waypoint);
            }
            waypoint.refresh(null, true);
            this.items.add(index, waypoint);
            return;
        }
    }

    public final void remove(Waypoint waypoint) {
        // Re-enables POI updates for type 3 before the membership check and outside the lock.
        if (waypoint != null && waypoint.type == 3) {
            RouteManager.setPoiUpdatesEnabled(true);
        }
        synchronized (this.lock) {
            int index = this.items.indexOf(waypoint);
            if (index >= 0) {
                // First item: the next waypoint loses its incoming leg. Last item: the previous
                // waypoint loses its outgoing leg.
                if (index == 0) {
                    RouteLeg nextLeg = waypoint.nextLeg;
                    if (nextLeg != null) {
                        Waypoint next = nextLeg.to;
                        if (next.previousLeg != null) {
                            next.previousLeg = null;
                            IconCaches.retryCache.refresh();
                        }
                    }
                } else if (index == this.items.size() - 1) {
                    RouteLeg previousLeg = waypoint.previousLeg;
                    if (previousLeg != null) {
                        previousLeg.from.setNextLeg(null);
                    }
                } else {
                    // link the previous waypoint directly to the following leg
                    RouteLeg previousLeg = waypoint.previousLeg;
                    RouteLeg followingLeg = previousLeg.to.nextLeg;
                    previousLeg.from.setNextLeg(followingLeg);
                    if (followingLeg != null) {
                        followingLeg.invalidate();
                    }
                }
                this.items.remove(waypoint);
            }
            return;
        }
    }

    /**
     * Moves only from 1 to 2; any other state is kept.
     */
    public final void advanceState() {
        if (this.state == 1) {
            this.state = 2;
        }
    }
}
