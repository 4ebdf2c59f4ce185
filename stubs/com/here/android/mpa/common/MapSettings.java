// Stand-in for the HERE SDK's MapSettings (not served): keeps the map disk cache root path.
package com.here.android.mpa.common;

public class MapSettings {
    private static String diskCacheRootPath;

    public static void setDiskCacheRootPath(String path) {
        diskCacheRootPath = path;
    }

    public static String getDiskCacheRootPath() {
        return diskCacheRootPath;
    }
}
