/*
 * Resolves a File under a storage directory: a fixed data path when useDataDir is set, otherwise
 * the external storage root before Android 11 (API 30) or the public Documents folder from then
 * on.
 */
package de.calrenix.poibase.settings;

import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

public class Settings
{
    public static String lastPath = null;
    public static int mode = 0;

    private static AtomicInteger pending = new AtomicInteger(0);
    public static File getStorageFile(String filename, boolean createPath, boolean useDataDir)
    {
        File targetDir = null;
        if (useDataDir)
        {
            targetDir = new File("/storage/386D-43B7/Android/data/camping.poibase.de/files/" + filename);
        }
        else
        {
            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
                targetDir = new File(Environment.getExternalStorageDirectory() + "/" + filename);
            else
                targetDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) + "/" + filename);
        }

        // mkdirs creates the full path, including filename, as directories; if that fails the
        // method returns null, so callers must handle null when createPath is true.
        if (createPath && !targetDir.exists())
            if (!targetDir.mkdirs())
                targetDir = null;

        return targetDir;
    }

}
