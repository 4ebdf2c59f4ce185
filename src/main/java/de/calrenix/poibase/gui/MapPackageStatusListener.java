/*
 * Receives the loader's package list, totals the installed packages and counts the rows in the
 * local reviews table. It then assembles the text in order: base info, review total, installed
 * maps, total size, with an optional header in front. The manager passed in is released just
 * before the dialog is requested.
 */
package de.calrenix.poibase.gui;

import android.database.Cursor;

import app.outline.b1_2;
import app.outline.j_2;

import com.here.android.mpa.common.MapEngine;
import com.here.android.mpa.odml.MapLoader;
import com.here.android.mpa.odml.MapPackage;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;
import app.routing.AppUtils;
import app.routing.MapUpdateManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Only onGetPackagesComplete acts, and the other callbacks do nothing. It builds an HTML status text
 * (review count, installed packages, total size) and shows it in an info dialog.
 */
final class MapPackageStatusListener implements MapUpdateManager.MapLoaderCallback {
    /**
     * Every localized string is fetched through parent's fragment.
     */
    private final OptionsItemClickListener2 parent;
    private final BaseActivity activity;
    /**
     * baseInfo starts the text, and header, when not null, is placed before everything with a
     * blank line between them.
     */
    private final String baseInfo;
    private final DecimalFormat numberFormat;
    private final String header;

    MapPackageStatusListener(OptionsItemClickListener2 parent, BaseActivity activity, String baseInfo, DecimalFormat numberFormat, String header) {
        this.parent = parent;
        this.activity = activity;
        this.baseInfo = baseInfo;
        this.numberFormat = numberFormat;
        this.header = header;
    }

    @Override
    public void onInstallComplete(MapLoader.ResultCode resultCode) {
        // nop
    }

    @Override
    public void onUninstallComplete(MapUpdateManager mlc, MapPackage mapPackage, MapLoader.ResultCode resultCode) {

    }

    @Override
    public void onProgress(int i) {

    }

    @Override
    public void onCheckComplete(MapUpdateManager mlc, boolean mapUpdateAvailable, String amtMaps, String amtRegions, MapLoader.ResultCode resultCode) {

    }

    @Override
    public void onGetPackagesComplete(MapUpdateManager mlc, MapPackage mapPackage, MapLoader.ResultCode resultCode) {
        if (activity!=null)
            activity.showProgress(false);
        final boolean onlineLdt = MapEngine.isOnlineEnabled();
        // Only packages in the INSTALLED state count toward the list and the size total.
        final ArrayList<MapPackage> installedList = (ArrayList<MapPackage>) MapUpdateManager.filterPackagesByState(mapPackage,
                MapPackage.InstallationState.INSTALLED);

        String dataPackages = "";
        long allDataSizeKb = 0L;
        Iterator<MapPackage> it = installedList.iterator();
        while(it.hasNext()) {
            MapPackage cPkg = it.next();
            // Each package adds "Title (size), ". getSize is treated as kilobytes and multiplied
            // by 1024 before formatting.
            dataPackages = j_2.k(dataPackages).append(cPkg.getTitle())
                    .append(" (").append(AppUtils.formatFileSize(cPkg.getSize()*1024L)).append("), ").toString();
            allDataSizeKb += cPkg.getSize();
        }
        // Trimming turns the trailing ", " into a trailing comma, which the cut below removes, so
        // "A (s1), B (s2), " becomes "A (s1), B (s2)". With no installed packages there is no
        // comma. The text is then the none string when a package tree was given, or the
        // not-available-offline string when mapPackage is null.
        dataPackages = dataPackages.trim();
        // remove last comma
        final int last = dataPackages.lastIndexOf(',');
        if (last>0)
            dataPackages = dataPackages.substring(0,dataPackages.lastIndexOf(','));
        else
        if (mapPackage!=null)
            dataPackages = parent.fragment.getString(R.string.none);
        else
            dataPackages = parent.fragment.getString(R.string.not_available_offline);
        final String query = "count(*)";
        final String[] columns = new String[]{query};
        String projStatus = "";
        int cnt = 0;
        // count(*) over reviews yields one row. cnt stays 0 when the cursor is null or has no row,
        // and the cursor is closed in either case.
        final Cursor cursor = PoibaseApp.getInstance().getDatabase().query(
                "reviews", columns,
                null, null, null, null, null);
        if (cursor!=null) {
            if (cursor.moveToFirst())
                cnt = cursor.getInt(0);
            cursor.close();
        }
        String reviewsInfo = baseInfo;
        // The review total line is added only when at least one review exists.
        if (cnt>0) {
            reviewsInfo = j_2.l(reviewsInfo, "<br>").append(parent.fragment.getString(R.string.total_offline_reviews))
                    .append(": ").append(numberFormat.format(cnt)).toString();
        }
        projStatus = j_2.l(reviewsInfo, "<br><br>").append(parent.fragment.getString(R.string.installed_maps)).
                append(" ").append(dataPackages).toString();
        // Without a package tree, the total reads as not available rather than showing the zero in
        // allDataSizeKb.
        String allDataSize = parent.fragment.getString(R.string.not_available_offline);
        if (mapPackage!=null)
            allDataSize = AppUtils.formatFileSize(allDataSizeKb*1024);
        projStatus = j_2.l(projStatus, "<br>").append(parent.fragment.getString(R.string.total)).
                append(" ").append(allDataSize).toString();
        if (header!=null)
            projStatus = b1_2.g(header, "<br><br>", projStatus);
        // Released after the last use of the package data, before the dialog text is handed on.
        mlc.release();
        AppUtils.showInfoDialogOnMain(projStatus);
    }
} // MapPackageStatusListener
