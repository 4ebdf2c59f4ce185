/*
 * Static copy-on-write list of PoiPolyline entries; iterators see a snapshot, unaffected by
 * concurrent adds.
 */
package app.routing;

import java.util.concurrent.CopyOnWriteArrayList;

public final class ListenerRegistry {

    public static final CopyOnWriteArrayList<RouteManager2.PoiPolyline> listeners = new CopyOnWriteArrayList<>();

}
