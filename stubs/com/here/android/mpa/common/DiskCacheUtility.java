// Stand-in for the HERE SDK's DiskCacheUtility (not served): copies a map cache directory to a new place.
package com.here.android.mpa.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DiskCacheUtility {
    public enum MigrationResult {
        SUCCESS, ALREADY_EXISTS, MISSING_OLD_CACHE, IO_ERROR
    }

    /** Copies the cache at oldPath to newPath; the old cache is left for the caller to delete. */
    public static MigrationResult migrate(String oldPath, String newPath) {
        File from = new File(oldPath);
        File to = new File(newPath);
        if (!from.isDirectory()) {
            return MigrationResult.MISSING_OLD_CACHE;
        }
        if (to.exists()) {
            return MigrationResult.ALREADY_EXISTS;
        }
        try {
            copy(from, to);
            return MigrationResult.SUCCESS;
        } catch (IOException e) {
            return MigrationResult.IO_ERROR;
        }
    }

    private static void copy(File from, File to) throws IOException {
        if (from.isDirectory()) {
            if (!to.mkdirs() && !to.isDirectory()) {
                throw new IOException("cannot create " + to);
            }
            String[] names = from.list();
            if (names != null) {
                for (String name : names) {
                    copy(new File(from, name), new File(to, name));
                }
            }
        } else {
            try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
        }
    }
}
