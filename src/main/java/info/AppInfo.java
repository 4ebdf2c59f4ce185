package info;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import de.calrenix.poibase.R;

/**
 * Support information about the app and the device, shown on the car's version screen.
 */
public final class AppInfo {

    /**
     * App name and version, then device model and Android release, one per line. The version
     * line is left out when the package info cannot be read.
     */
    public static String buildSupportInfo(Context context) {
        String info = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            info = context.getString(R.string.app_name) + " Version " + packageInfo.versionName + "-" + packageInfo.versionCode + "\n";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info + "Model: " + Build.MODEL + "\nAndroid: " + Build.VERSION.RELEASE;
    }
}
