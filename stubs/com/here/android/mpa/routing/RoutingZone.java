// Stand-in for the HERE SDK's RoutingZone (not served): an environmental or similar zone with its restrictions.
package com.here.android.mpa.routing;

import java.util.ArrayList;
import java.util.List;

public class RoutingZone {
    public enum Type {
        ENVIRONMENTAL
    }

    private final String id;
    private final String name;
    private final Type type;
    private final List<RoutingZoneRestriction> restrictions;

    public RoutingZone(String id, String name, Type type, List<RoutingZoneRestriction> restrictions) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.restrictions = new ArrayList<>(restrictions);
    }

    public String getId() { return id; }
    public String getName() { return name; }
    public Type getType() { return type; }
    public List<RoutingZoneRestriction> getRestrictions() { return new ArrayList<>(restrictions); }
}
