// Stand-in for the HERE SDK's MapPackage (not served): a node of the offline map package tree (id, title, size in KB, installation
// state, children) with the area a leaf package covers.
package com.here.android.mpa.odml;

import com.here.android.mpa.common.GeoBoundingBox;
import com.here.android.mpa.common.GeoCoordinate;

import java.util.ArrayList;
import java.util.List;

public class MapPackage {
    public enum InstallationState {
        NOT_INSTALLED, PARTIALLY_INSTALLED, INSTALLED
    }

    public enum SelectableDataGroup {
        TruckAttributes
    }

    private final int id;
    private final String title;
    private final long leafSize;
    private final GeoBoundingBox area;
    private final List<MapPackage> children = new ArrayList<>();
    private MapPackage parent;
    private boolean installed;

    MapPackage(int id, String title, long sizeKb, GeoBoundingBox area) {
        this.id = id;
        this.title = title;
        this.leafSize = sizeKb;
        this.area = area;
    }

    MapPackage add(MapPackage child) {
        child.parent = this;
        children.add(child);
        return this;
    }

    public int getId() { return id; }
    public String getTitle() { return title; }
    public MapPackage getParent() { return parent; }

    public List<MapPackage> getChildren() {
        return new ArrayList<>(children);
    }

    /** Size in KB: of the package itself, or of all its parts. */
    public long getSize() {
        if (children.isEmpty()) {
            return leafSize;
        }
        long sum = 0;
        for (MapPackage c : children) {
            sum += c.getSize();
        }
        return sum;
    }

    public InstallationState getInstallationState() {
        if (children.isEmpty()) {
            return installed ? InstallationState.INSTALLED : InstallationState.NOT_INSTALLED;
        }
        int all = 0, none = 0;
        for (MapPackage c : children) {
            InstallationState s = c.getInstallationState();
            if (s == InstallationState.INSTALLED) all++;
            if (s == InstallationState.NOT_INSTALLED) none++;
        }
        return all == children.size() ? InstallationState.INSTALLED
                : none == children.size() ? InstallationState.NOT_INSTALLED : InstallationState.PARTIALLY_INSTALLED;
    }

    void setInstalled(boolean installed) {
        this.installed = installed;
        for (MapPackage c : children) {
            c.setInstalled(installed);
        }
    }

    MapPackage find(int packageId) {
        if (id == packageId) {
            return this;
        }
        for (MapPackage c : children) {
            MapPackage p = c.find(packageId);
            if (p != null) {
                return p;
            }
        }
        return null;
    }

    /** The smallest package whose area holds c, or null. */
    MapPackage at(GeoCoordinate c) {
        // Areas here are rectangles and may overlap, so the first match in tree order wins. For
        // example, 47.5 N 11.0 E lies in both the Bayern and the Österreich West box and gives
        // Bayern.
        for (MapPackage child : children) {
            MapPackage p = child.at(c);
            if (p != null) {
                return p;
            }
        }
        return area != null && area.contains(c) ? this : null;
    }
}
