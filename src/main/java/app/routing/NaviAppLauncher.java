/*
 * Starts an external navigation app for the candidate picked in a chooser dialog. The clicked
 * position indexes routeCandidates, and that entry's package name is tested against a chain of
 * name checks. The first match decides whether a dedicated intent is built here or
 * AppUtils.openGeoUri gets the chosen activity and coordinates. Coordinates are held as floats and
 * go into extras or URI strings in their float text form.
 */
package app.routing;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

public final class NaviAppLauncher implements DialogInterface.OnClickListener {
    /**
     * A raw list of ResolveInfo entries in the same order as the dialog labels; a position outside
     * it makes get throw.
     */
    public final List routeCandidates;
    public final Context context;
    public final float latitude;
    public final float longitude;

    /**
     * The Activity is stored as a Context, so every startActivity below runs on an activity and
     * needs no new-task flag.
     */
    public NaviAppLauncher(List routeCandidates, Activity context, float latitude, float longitude){
        this.routeCandidates = routeCandidates;
        this.context = context;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String collectedIds = ((ResolveInfo) routeCandidates.get(which)).activityInfo.applicationInfo.packageName;
        // Each branch reads the package name from the same candidate again. When a name fits
        // several checks, the earlier branch wins.
        if (((ResolveInfo) routeCandidates.get(which)).activityInfo.applicationInfo.packageName.startsWith("com.navigon")) {
            // A custom action with float extras named latitude and longitude; no package is set,
            // so resolution depends on which installed activity declares that action.
            Intent ourNav = new Intent("android.intent.action.navigon.START_PUBLIC");
            ourNav.putExtra("latitude", latitude);
            ourNav.putExtra("longitude", longitude);
            context.startActivity(ourNav);
        } else if (((ResolveInfo) routeCandidates.get(which)).activityInfo.applicationInfo.packageName.startsWith("com.tomtom")) {
            AppUtils.openGeoUri(context, ((ResolveInfo) routeCandidates.get(which)).activityInfo,
                    latitude, longitude);
        } else if (((ResolveInfo) routeCandidates.get(which)).activityInfo.applicationInfo.packageName.startsWith("com.sygic")) {
            // This URI lists longitude before latitude: for latitude 52.5 and longitude 13.4 the
            // path becomes coordinate|13.4|52.5|drive.
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("com.sygic.aura://coordinate|" + longitude + "|" + latitude + "|drive"));
            context.startActivity(intent);
        } else if (((ResolveInfo) routeCandidates.get(which)).activityInfo.applicationInfo.packageName.startsWith("net.osmand")) {
            AppUtils.openGeoUri(context, ((ResolveInfo) routeCandidates.get(which)).activityInfo, latitude, longitude);
       } else if (((ResolveInfo) routeCandidates.get(which)).activityInfo.applicationInfo.packageName.startsWith("com.mapfactor")) {
            AppUtils.openGeoUri(context, ((ResolveInfo) routeCandidates.get(which)).activityInfo, latitude, longitude);
        } else if (((ResolveInfo) routeCandidates.get(which)).activityInfo.applicationInfo.packageName.contains("android.locus")) {
            AppUtils.openGeoUri(context, ((ResolveInfo) routeCandidates.get(which)).activityInfo,
                    latitude, longitude);
        } else if (((ResolveInfo) routeCandidates.get(which)).activityInfo.applicationInfo.packageName.startsWith("com.alk.copilot")) {
            AppUtils.openGeoUri(context, ((ResolveInfo) routeCandidates.get(which)).activityInfo,
                    latitude, longitude);
        } else if (((ResolveInfo) routeCandidates.get(which)).activityInfo.applicationInfo.packageName.startsWith("com.navfree")) {
            // The query form geo:?q=lat,lon is used, and the intent is bound to a fixed package
            // name, not to the chosen activity.
            Uri location = Uri.parse("geo:?q=" + latitude + "," + longitude);

            Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
            intent.setPackage("com.navfree.android.OSM.ALL");

            intent.setData(location);
            context.startActivity(intent);
        }  else if (((ResolveInfo) routeCandidates.get(which)).activityInfo.applicationInfo.packageName.startsWith("com.google.android.apps.maps")) {
            // Uses a navigation URI with q=lat,lon and targets exactly the chosen activity through
            // its component; setPackage repeats the same package.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q="+latitude+","+longitude));
            intent.setComponent(new ComponentName(((ResolveInfo) routeCandidates.get(which)).activityInfo.applicationInfo.packageName,
                    ((ResolveInfo) routeCandidates.get(which)).activityInfo.name));
            intent.setPackage(((ResolveInfo) routeCandidates.get(which)).activityInfo.applicationInfo.packageName);
            context.startActivity(intent);
        } else {
            // Every package not matched above goes through AppUtils.openGeoUri with the chosen
            // activity.
            AppUtils.openGeoUri(context, ((ResolveInfo) routeCandidates.get(which)).activityInfo,
                    latitude, longitude);
        }
    }
}
