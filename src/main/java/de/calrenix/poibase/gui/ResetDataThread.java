/*
 * Wipes local app data on a worker thread, then hands control back to the UI. It drops all
 * database tables, clears the disk icon cache and shared preferences, deletes the stored .db files
 * and the offline data, reloads settings and clears the icon caches. Credentials are read before
 * the preferences are cleared and written back afterwards, so a wipe keeps them. When it is done,
 * ResetDialogRunnable is posted to the activity's UI thread.
 */
package de.calrenix.poibase.gui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import app.outline.b1_2;
import androidx.fragment.app.FragmentActivity;

import app.outline.c_2;

import app.routing.AppUtils;
import app.routing.WaitProgressDialog;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.campinginfo.CampingInfoFilters;
import de.calrenix.poibase.services.AppSettings;
import enums.FilterCategory;
import iconcache.IconCaches;
import app.poi.data.OfflinePoiManager;
import app.poi.data.PoiDatabaseHelper;
import prefs.PreferencesHelper;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Deletes local data off the UI thread. ResetDataConfirmListener shows the wait dialog before starting
 * this thread.
 */
public final class ResetDataThread extends Thread {
    public final ResetDataConfirmListener confirm;
    public final ProgressDialog progressDialog;

    public ResetDataThread(ResetDataConfirmListener confirmIn, WaitProgressDialog progressDialogIn) {
        super();
        confirm = confirmIn;
        progressDialog = progressDialogIn;
    }

    @Override
    public final void run() {
        // If the fragment is already detached, nothing is deleted; the later getActivity() calls
        // assume it stays attached for the whole run.
        if (confirm.parent.optionsFragment.getActivity() == null)
            return;

        PoiDatabaseHelper helper = PoibaseApp.getInstance().databaseHelper;
        SQLiteDatabase db = helper.getWritableDatabase();
        helper.dropAll(db);
        IconCaches.diskIconCache.clear();
        //save credentials
        c_2 licence = AppSettings.loadCredentials();

        FragmentActivity activity = confirm.parent.optionsFragment.getActivity();
        SharedPreferences.Editor edit = PreferencesHelper.getPreferences(activity).edit();
        // commit() writes synchronously, so the preferences are empty before the credentials are
        // saved again below.
        edit.clear();
        edit.commit();
        CampingInfoFilters.categoryLists.getClass();
        Context context = PoibaseApp.getInstance();
        AtomicInteger idCounter = AppUtils.idCounter;
        context.deleteFile("camping.db");
        PoibaseApp.getInstance().deleteFile("stellplaetze.db");
        PoibaseApp.getInstance().deleteFile("markt.db");

        // Deletes one database file for each id from FilterCategory.values(4), named by b1_2.r(id)
        // plus ".db".
        for (int id : FilterCategory.values(4)) {
            PoibaseApp.getInstance().deleteFile(b1_2.r(id).concat(".db"));
        }

        OfflinePoiManager.clearAllOfflineData(confirm.parent.optionsFragment.getActivity());

        //restore credentials
        if (licence != null)
            AppSettings.saveCredentials(this.confirm.parent.optionsFragment.getActivity(), licence);

        //reloading settings...
        AppSettings.loadSettings(this.confirm.parent.optionsFragment.getActivity(), true);

        // The map target and both icon caches are cleared last, after the settings have been
        // reloaded.
        PoibaseApp.getInstance().mapHolder.setTarget(null);
        IconCaches.clearCaches(true, true);

        // The cast assumes the host activity is a BaseActivity.
        BaseActivity callback =
                (BaseActivity) this.confirm.parent.optionsFragment.getActivity();
        Runnable runner = new ResetDialogRunnable(this);
        callback.runOnUiThread(runner);
    }
}
