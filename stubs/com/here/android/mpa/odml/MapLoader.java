// Stand-in for the HERE SDK's MapLoader (offline maps, not served): holds a small package tree (countries and their areas); getting,
// installing and uninstalling packages, update checks and updates are reported as done (progress, then the result) to the listeners on
// the main looper a while later, as the real loader answers after its download. One operation at a time; map data are never outdated. Needs online mode like the real loader,
// except for uninstalling.
package com.here.android.mpa.odml;

import android.os.Handler;
import android.os.Looper;

import com.here.android.mpa.common.GeoBoundingBox;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.MapEngine;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MapLoader {
    public enum ResultCode {
        OPERATION_SUCCESSFUL, OPERATION_BUSY, NO_CONNECTIVITY, SERVER_NOT_RESPONDING, NOT_ENOUGH_DISK_SPACE, NO_UPDATE_TO_PERFORM,
        INVALID_PARAMETERS
    }

    public interface Listener {
        void onProgress(int percentage);

        void onInstallationSize(long diskSize, long networkSize);

        void onGetMapPackagesComplete(MapPackage rootMapPackage, ResultCode resultCode);

        void onCheckForUpdateComplete(boolean updateAvailable, String currentMapVersion, String newestMapVersion, ResultCode resultCode);

        void onPerformMapDataUpdateComplete(MapPackage rootMapPackage, ResultCode resultCode);

        void onInstallMapPackagesComplete(MapPackage rootMapPackage, ResultCode resultCode);

        void onUninstallMapPackagesComplete(MapPackage rootMapPackage, ResultCode resultCode);
    }

    public interface MapPackageAtCoordinateListener {
        void onGetMapPackageAtCoordinateComplete(MapPackage mapPackage, GeoCoordinate coordinate, ResultCode resultCode);
    }

    /**
     * Reported as both the current and the newest version, so an update is never offered, where
     * the SDK reports the installed version and the server's version.
     */
    private static final String MAP_VERSION = "1.0.0";
    /** How long an operation takes before it is reported (the real loader works over the network). */
    private static final long ANSWER_DELAY_MS = 1000;
    private static final MapLoader INSTANCE = new MapLoader();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private final List<MapPackageAtCoordinateListener> coordinateListeners = new CopyOnWriteArrayList<>();
    private final EnumSet<MapPackage.SelectableDataGroup> dataGroups = EnumSet.noneOf(MapPackage.SelectableDataGroup.class);
    private final MapPackage root = buildTree();
    private Runnable pending;

    private MapLoader() {
    }

    public static MapLoader getInstance() {
        return INSTANCE;
    }

    private static GeoBoundingBox box(double north, double west, double south, double east) {
        return new GeoBoundingBox(new GeoCoordinate(north, west), new GeoCoordinate(south, east));
    }

    private static MapPackage buildTree() {
        // A fixed tree of World, four countries and nine leaf areas, with fixed sizes in KB and
        // rectangular areas, where the SDK gets its package list from the server.
        return new MapPackage(0, "World", 0, null)
                .add(new MapPackage(100, "Deutschland", 0, null)
                        .add(new MapPackage(101, "Baden-Württemberg", 700_000, box(49.8, 7.5, 47.5, 10.5)))
                        .add(new MapPackage(102, "Bayern", 1_200_000, box(50.6, 9.0, 47.2, 13.9)))
                        .add(new MapPackage(103, "Berlin/Brandenburg", 500_000, box(53.6, 11.2, 51.3, 14.8)))
                        .add(new MapPackage(104, "Nordrhein-Westfalen", 900_000, box(52.6, 5.8, 50.3, 9.5))))
                .add(new MapPackage(200, "Österreich", 0, null)
                        .add(new MapPackage(201, "Österreich West", 400_000, box(48.0, 9.5, 46.6, 13.9)))
                        .add(new MapPackage(202, "Österreich Ost", 450_000, box(49.1, 13.9, 46.3, 17.2))))
                .add(new MapPackage(300, "Schweiz", 0, null)
                        .add(new MapPackage(301, "Schweiz", 600_000, box(47.9, 5.9, 45.8, 10.5))))
                .add(new MapPackage(400, "Frankreich", 0, null)
                        .add(new MapPackage(401, "Île-de-France", 650_000, box(49.3, 1.4, 48.1, 3.6)))
                        .add(new MapPackage(402, "Provence-Alpes-Côte d'Azur", 550_000, box(45.2, 4.2, 42.9, 7.7))));
    }

    public void addListener(Listener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public void addMapPackageAtCoordinateListener(MapPackageAtCoordinateListener listener) {
        if (listener != null && !coordinateListeners.contains(listener)) {
            coordinateListeners.add(listener);
        }
    }

    public void removeMapPackageAtCoordinateListener(MapPackageAtCoordinateListener listener) {
        coordinateListeners.remove(listener);
    }

    /** Runs op on the main looper after ANSWER_DELAY_MS as the current operation; false while another one is pending. */
    private synchronized boolean run(final Runnable op) {
        if (pending != null) {
            return false;
        }
        pending = new Runnable() {
            @Override
            public void run() {
                synchronized (MapLoader.this) {
                    if (pending != this) {
                        return;
                    }
                    // pending is cleared before op runs, so a listener may start the next
                    // operation from inside its callback.
                    pending = null;
                }
                op.run();
            }
        };
        handler.postDelayed(pending, ANSWER_DELAY_MS);
        return true;
    }

    /**
     * Only 0 and then 100 are sent, back to back, where the SDK reports the percentage as the
     * download goes on.
     */
    private void progress() {
        for (Listener l : listeners) {
            l.onProgress(0);
        }
        for (Listener l : listeners) {
            l.onProgress(100);
        }
    }

    public boolean getMapPackages() {
        return run(new Runnable() {
            @Override
            public void run() {
                boolean online = MapEngine.isOnlineEnabled();
                if (online) {
                    progress();
                }
                for (Listener l : listeners) {
                    l.onGetMapPackagesComplete(online ? root : null, online ? ResultCode.OPERATION_SUCCESSFUL : ResultCode.NO_CONNECTIVITY);
                }
            }
        });
    }

    /** Installs the packages (with all their parts); unknown ids give INVALID_PARAMETERS and install nothing. */
    public boolean installMapPackages(List<Integer> packageIds) {
        final List<Integer> ids = new ArrayList<>(packageIds);
        return run(new Runnable() {
            @Override
            public void run() {
                ResultCode code = MapEngine.isOnlineEnabled() ? ResultCode.OPERATION_SUCCESSFUL : ResultCode.NO_CONNECTIVITY;
                List<MapPackage> packages = new ArrayList<>();
                for (Integer id : ids) {
                    MapPackage p = id != null ? root.find(id) : null;
                    if (p == null) {
                        code = code == ResultCode.OPERATION_SUCCESSFUL ? ResultCode.INVALID_PARAMETERS : code;
                    } else {
                        packages.add(p);
                    }
                }
                if (code == ResultCode.OPERATION_SUCCESSFUL) {
                    long size = 0;
                    for (MapPackage p : packages) {
                        // Installed packages add 0, but a partly installed one adds its whole size
                        // (Deutschland with only Berlin/Brandenburg installed adds 3,300,000 KB).
                        // One figure goes out as both disk and download size, which the SDK
                        // reports apart.
                        size += p.getInstallationState() == MapPackage.InstallationState.INSTALLED ? 0 : p.getSize();
                    }
                    for (Listener l : listeners) {
                        l.onInstallationSize(size, size);
                    }
                    progress();
                    for (MapPackage p : packages) {
                        p.setInstalled(true);
                    }
                }
                for (Listener l : listeners) {
                    l.onInstallMapPackagesComplete(root, code);
                }
            }
        });
    }

    /** Removes the packages (with all their parts); unknown ids give INVALID_PARAMETERS and remove nothing. */
    public boolean uninstallMapPackages(List<Integer> packageIds) {
        final List<Integer> ids = new ArrayList<>(packageIds);
        return run(new Runnable() {
            @Override
            public void run() {
                ResultCode code = ResultCode.OPERATION_SUCCESSFUL;
                List<MapPackage> packages = new ArrayList<>();
                for (Integer id : ids) {
                    MapPackage p = id != null ? root.find(id) : null;
                    if (p == null) {
                        code = ResultCode.INVALID_PARAMETERS;
                    } else {
                        packages.add(p);
                    }
                }
                if (code == ResultCode.OPERATION_SUCCESSFUL) {
                    progress();
                    for (MapPackage p : packages) {
                        p.setInstalled(false);
                    }
                }
                for (Listener l : listeners) {
                    l.onUninstallMapPackagesComplete(root, code);
                }
            }
        });
    }

    /** The installed data are always the newest, so no update is ever available. */
    public boolean checkForMapDataUpdate() {
        return run(new Runnable() {
            @Override
            public void run() {
                boolean online = MapEngine.isOnlineEnabled();
                for (Listener l : listeners) {
                    l.onCheckForUpdateComplete(false, MAP_VERSION, MAP_VERSION,
                            online ? ResultCode.OPERATION_SUCCESSFUL : ResultCode.NO_CONNECTIVITY);
                }
            }
        });
    }

    public boolean performMapDataUpdate() {
        return run(new Runnable() {
            @Override
            public void run() {
                ResultCode code = MapEngine.isOnlineEnabled() ? ResultCode.NO_UPDATE_TO_PERFORM : ResultCode.NO_CONNECTIVITY;
                for (Listener l : listeners) {
                    l.onPerformMapDataUpdateComplete(root, code);
                }
            }
        });
    }

    /** Drops the operation not reported yet; its listeners hear nothing more of it. */
    public synchronized boolean cancelCurrentOperation() {
        if (pending == null) {
            return false;
        }
        handler.removeCallbacks(pending);
        pending = null;
        return true;
    }

    public boolean selectDataGroup(MapPackage.SelectableDataGroup group) {
        // The group is only recorded and nothing here reads dataGroups, so installs are unchanged,
        // unlike the SDK, which includes the selected data in its downloads.
        dataGroups.add(group);
        return true;
    }

    /** Finds the package whose area holds coordinate (null when none does) and tells the coordinate listeners. */
    public boolean getMapPackageAtCoordinate(final GeoCoordinate coordinate) {
        // This is not routed through run(): it is posted at once without ANSWER_DELAY_MS, and it
        // neither waits for nor blocks a pending operation.
        handler.post(new Runnable() {
            @Override
            public void run() {
                boolean online = MapEngine.isOnlineEnabled();
                MapPackage p = online ? root.at(coordinate) : null;
                for (MapPackageAtCoordinateListener l : coordinateListeners) {
                    l.onGetMapPackageAtCoordinateComplete(p, coordinate, online ? ResultCode.OPERATION_SUCCESSFUL : ResultCode.NO_CONNECTIVITY);
                }
            }
        });
        return true;
    }
}
