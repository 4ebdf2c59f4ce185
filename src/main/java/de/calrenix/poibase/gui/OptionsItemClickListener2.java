/*
 * Handles taps in the offline-data options list by reading the tapped item's sortOrder and running
 * the branch for that value. The branches do login and entitlement checks, show confirm dialogs
 * for downloads or resets, start worker threads, open pickers for result with request codes 201
 * and 202, build a map-folder chooser from the device's storage volumes, or show an info dialog
 * with counts. Follow-up work goes to separate listener and thread objects that receive this
 * instance, so they reach the fragment, bundle, progress view and folder title through it. The
 * progress view's text acts as shared state: a '%' in it means a download is running.
 */
package de.calrenix.poibase.gui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import app.outline.b1_2;
import androidx.fragment.app.FragmentActivity;

import app.camera.CategoryCache;
import app.routing.AppUtils;
import app.routing.ConfirmDialog;
import app.routing.ChoiceDialogBuilder;
import app.routing.FeatureAccess;
import app.routing.KeepScreenOnTask;
import app.routing.MapUpdateManager;
import androidx.core.content.ContextCompat;
import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.services.AppSettings;
import de.calrenix.poibase.settings.values.connectivity.OnlineOffline;
import app.poi.data.OfflinePoiManager;
import app.poi.data.PoiApiClient;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class OptionsItemClickListener2 implements AdapterView.OnItemClickListener {
    public final OptionsFragment2 fragment;
    public final Bundle bundle;
    /**
     * Items 308 and 307 check its text for '%' to decide whether a download is in progress before
     * they offer any other action.
     */
    public final TextView progressView;
    /**
     * Used only by item 303: if it is empty there is no package text, otherwise its first ": "
     * becomes a line break.
     */
    public final String folderTitle;

    public OptionsItemClickListener2(OptionsFragment2 fragmentIn, Bundle bundleIn, TextView progressViewIn, String foldTitleIn) {
        fragment = fragmentIn;
        bundle = bundleIn;
        progressView = progressViewIn;
        folderTitle = foldTitleIn;
    }

    @Override
    public final void onItemClick(final AdapterView<?> adapter, View itemView, int position, long id)
    {
        // Without an adapter there is no item to look up, so the tap is ignored.
        if (fragment.getListAdapter() == null)
            return;

        // The cast assumes every adapter entry is a MoreFragment2.MoreItem. A sortOrder that
        // matches none of the branches below makes the tap do nothing.
        MoreFragment2.MoreItem item = (MoreFragment2.MoreItem) fragment.getListAdapter().getItem(position);

        // Item 301 needs active monitoring first, then a login. If no data of type 1 exists, the
        // user is asked before anything downloads; otherwise MapRefreshThread starts at once, off
        // the UI thread.
        if (item.sortOrder == 301) {
            if(!PoibaseApp.getInstance().hasActiveMonitoring()) {
                b1_2.m(R.string.str_optionsfragment_offlineregistermsg, fragment.getActivity());
            }
            else {
                final PoiApiClient controller = PoiApiClient.INSTANCE;
                // Every download branch checks the login state this way and, when it fails, only
                // shows a long toast.
                if (!controller.isLoggedIn(false))
                {
                    Toast toast = Toast.makeText(fragment.getActivity(), PoibaseApp.getInstance().getString(R.string.str_optionsfragment_notloggedin), Toast.LENGTH_LONG);
                    toast.show();
                }
                else {
                    // The integer picks which kind of downloaded data is checked; items 309, 312
                    // and 310 pass 3, 4 and 7.
                    boolean hasPoiData = OfflinePoiManager.hasDownloadedData(1);

                    if (!hasPoiData) {
                        //Ask if user wants to download now
                        BaseActivity activity = (BaseActivity) fragment.getActivity();
                        ConfirmDialog dialog = new ConfirmDialog(itemView.getContext(), PoibaseApp.getInstance().getString(R.string.str_optionsfragment_downloadofflinenow), 2);
                        dialog.yesText = PoibaseApp.getInstance().getString(R.string.str_optionsfragment_downloadnow);
                        dialog.noText = PoibaseApp.getInstance().getString(R.string.cancel);
                        // MapUpdateConfirmListener receives this listener and the activity and
                        // handles the user's answer.
                        dialog.listener = new MapUpdateConfirmListener(this, activity);
                        dialog.show();
                    }
                    else
                    {
                        //update offline data directly
                        Thread thread = new MapRefreshThread(this);
                        thread.start();
                    }
                }
            }
        }
        else if (item.sortOrder == 309) {
            if(!FeatureAccess.isConnectedOrTrial()) {
                b1_2.m(R.string.str_optionsfragment_offlineregistermsgcamping, fragment.getActivity());
            }
            else {
                final PoiApiClient controller = PoiApiClient.INSTANCE;
                if (!controller.isLoggedIn(false))
                {
                    Toast toast = Toast.makeText(fragment.getActivity(), PoibaseApp.getInstance().getString(R.string.str_optionsfragment_notloggedin), Toast.LENGTH_LONG);
                    toast.show();
                }
                else {
                    boolean hasPoiData = OfflinePoiManager.hasDownloadedData(3);
                    // There is no else branch here, so when data of type 3 already exists the tap
                    // ends without any further action.
                    if (!hasPoiData) {
                        //Ask if user wants to download now
                        BaseActivity activity = (BaseActivity) fragment.getActivity();
                        ConfirmDialog dialog = new ConfirmDialog(itemView.getContext(), PoibaseApp.getInstance().getString(R.string.str_optionsfragment_downloadofflinecampingnow), 2);
                        dialog.yesText = PoibaseApp.getInstance().getString(R.string.str_optionsfragment_downloadnow);
                        dialog.noText = PoibaseApp.getInstance().getString(R.string.cancel);
                        dialog.listener = new MapDownloadType3Listener(this, activity);
                        dialog.show();
                    }
                }
            }
        }
        else if (item.sortOrder == 312) {
            // Blocked when AppUtils.isVariantEight() is true or when pro access is missing, even
            // if the other check would allow it.
            if(AppUtils.isVariantEight() || !AppUtils.hasProAccess()) {
                b1_2.m(R.string.str_optionsfragment_offlinereviewsregistermsgcamping, fragment.getActivity());
            }
            else {
                final PoiApiClient controller = PoiApiClient.INSTANCE;
                if (!controller.isLoggedIn(false))
                {
                    Toast toast = Toast.makeText(fragment.getActivity(), PoibaseApp.getInstance().getString(R.string.str_optionsfragment_notloggedin), Toast.LENGTH_LONG);
                    toast.show();
                }
                else {
                    boolean hasPoiData = OfflinePoiManager.hasDownloadedData(4);

                    // As with item 309, existing data of type 4 ends the tap with nothing more.
                    if (!hasPoiData) {
                        //Ask if user wants to download now
                        BaseActivity activity = (BaseActivity) fragment.getActivity();
                        ConfirmDialog dialog = new ConfirmDialog(itemView.getContext(), PoibaseApp.getInstance().getString(R.string.str_optionsfragment_downloadofflinecampingnow), 2);
                        dialog.yesText = PoibaseApp.getInstance().getString(R.string.str_optionsfragment_downloadnow);
                        dialog.noText = PoibaseApp.getInstance().getString(R.string.cancel);
                        dialog.listener = new MapDownloadType4Listener(this, activity);
                        dialog.show();
                    }
                }
            }
        }
        else if (item.sortOrder == 310) {
            // Here the download path is taken when isVariantSix() or active monitoring holds.
            // Otherwise the outcome depends on AppSettings.abstractSecondBit134217728.
            if(AppUtils.isVariantSix() || PoibaseApp.getInstance().hasActiveMonitoring()) {
                final PoiApiClient controller = PoiApiClient.INSTANCE;
                if (!controller.isLoggedIn(false))
                {
                    Toast toast = Toast.makeText(fragment.getActivity(), PoibaseApp.getInstance().getString(R.string.str_optionsfragment_notloggedin), Toast.LENGTH_LONG);
                    toast.show();
                }
                else {
                    boolean hasPoiData = OfflinePoiManager.hasDownloadedData(7);

                    if (!hasPoiData) {
                        //Ask if user wants to download now
                        BaseActivity activity = (BaseActivity) fragment.getActivity();
                        ConfirmDialog dialog = new ConfirmDialog(itemView.getContext(), PoibaseApp.getInstance().getString(R.string.str_optionsfragment_downloadofflinedieselnow), 2);
                        dialog.yesText = PoibaseApp.getInstance().getString(R.string.str_optionsfragment_downloadnow);
                        dialog.noText = PoibaseApp.getInstance().getString(R.string.cancel);
                        dialog.listener = new MapDownloadType7Listener(this, activity);
                        dialog.show();
                    }
                }
            }
            else {
                // TourDiesel opens only while the flag is clear; a set flag shows the diesel
                // message instead.
                if (!AppSettings.abstractSecondBit134217728.isFlagSet())
                {
                    fragment.startActivity(new Intent((BaseActivity) fragment.getActivity(), TourDiesel.class));
                }
                else
                {
                    b1_2.m(R.string.str_optionsfragment_offlineregistermsgdiesel, fragment.getActivity());
                }
            }
        }
        else if (item.sortOrder == 304) {
            final PoiApiClient controller = PoiApiClient.INSTANCE;
            if (!controller.isLoggedIn(false))
            {
                Toast toast = Toast.makeText(fragment.getActivity(), PoibaseApp.getInstance().getString(R.string.str_optionsfragment_notloggedin), Toast.LENGTH_LONG);
                toast.show();
            }
            else {
                // Only when offline POIs are active is applyOnlineState called, with FALSE in the
                // first Boolean slot and null in the second; items 307, 305 and 303 fill these
                // slots differently.
                OnlineOffline value = OnlineOffline.getInstance();
                if (value.isOfflinePois()) {
                    MapPoiController module = PoibaseApp.getInstance().mapHolder.getCurrentPoi();
                    MapPoiController.applyOnlineState(module, Boolean.FALSE, null, true);
                }

                // The cached selection is kept on the fragment so it outlives this method, and it
                // is also passed as the "selections" extra.
                fragment.selection = CategoryCache.load("offlinePOIs");

                Intent intent = new Intent(fragment.getActivity(), SelectOvActivity.class);
                intent.putExtra("groupParam", "");
                intent.putExtra("requestCode", 201);
                intent.putExtra("selections", fragment.selection);

                // With premium online, a fixed comma-separated list goes to the picker as
                // "filterOut".
                if(FeatureAccess.isPremiumOnline())
                    intent.putExtra("filterOut", "412,150,151,49,117,512,499,511,50,553,559,560,557");

                //no search button
                intent.putExtra("showSearch", false);
                //We want more than one selection here!
                intent.putExtra("OnlySelectOne", false);

                // getActivity() is null once the fragment is detached, and then nothing starts.
                // Because the activity starts the picker, the result for code 201 arrives at the
                // activity's onActivityResult, not the fragment's.
                if (fragment.getActivity() != null)
                    fragment.getActivity().startActivityForResult(intent, 201);
            }
        }
        else if (item.sortOrder == 308) {
            // A '%' in the progress text marks a running download, so the user is asked to cancel
            // it instead of choosing a new folder.
            if (progressView.getText().toString().contains("%")) {
                ConfirmDialog msgDialog
                        = new ConfirmDialog(fragment.getActivity(), fragment.getString(R.string.cancel_current_download), 2);
                msgDialog.listener = new CancelDownloadListener(this);
                msgDialog.show();

            } else if (fragment.getActivity() != null && AppUtils.checkStoragePermission(fragment.getActivity(), null)) {

                // Get external storage directories
                int count = 0;

                // Collect all available storage paths
                AtomicInteger indexChoice = new AtomicInteger(0);
                // Each non-null app-specific external directory becomes one entry: its path joined
                // with AppSettings.mapFolderSuffix, plus the free and total space of that volume.
                // Null entries, which stand for storage that is not available, are skipped and do
                // not advance count.
                File[] externalStorageDirs = ContextCompat.getExternalFilesDirs(fragment.getActivity(), null);

                // count always equals the index the next entry will get in choiceList. indexChoice
                // keeps the entry whose path matches mapOfflineCachePath and starts at 0, so with
                // no match the first entry is preselected.
                ArrayList<String> choiceList = new ArrayList<>(4);

                if (externalStorageDirs.length > 0) {
                    for (File lookup : externalStorageDirs) {
                        if (lookup == null)
                            continue;

                        String lookupPath = lookup.getPath();
                        AppUtils.logEvent("OptionsDetailsFragment", "offlinepath: " + lookup.getPath());

                        File fileLookup = new File(lookup, AppSettings.mapFolderSuffix);

                        String desc = fileLookup.getAbsolutePath();
                        // The match is exact and case-sensitive; if several entries match, the
                        // last one wins.
                        if (AppSettings.mapOfflineCachePath.compareTo(desc) == 0)
                            indexChoice.set(count);

                        String space = fragment.getString(R.string.available_of);

                        choiceList.add(desc + " (" + AppUtils.formatFileSize(lookup.getFreeSpace()) +
                                " " + space + " " + AppUtils.formatFileSize(lookup.getTotalSpace()) + ")");

                        count++;
                    }
                }

                // Check for SECONDARY_STORAGE
                String deviceSD = System.getenv("SECONDARY_STORAGE");
                // SECONDARY_STORAGE may list several paths separated by colons; for example
                // "/storage/sdcard1:/storage/usb" gives two candidates. Each is kept only if it
                // exists and reports free space.
                if (deviceSD != null && deviceSD.length() > 0) {
                    String[] items = deviceSD.split(":");

                    for (int i = 0; i < items.length; i++) {
                        String current = items[i].trim();
                        File makeFolder = new File(current);
                        if (makeFolder.exists() && makeFolder.getFreeSpace() > 0) {
                            String dataFolder = makeFolder.getPath();
                            // Here the suffix is appended as plain text rather than joined as a
                            // child path, so mapOfflineCachePath must equal that exact
                            // concatenation to be preselected.
                            dataFolder += AppSettings.mapFolderSuffix;
                            if (AppSettings.mapOfflineCachePath.compareTo(dataFolder) == 0)
                                indexChoice.set(count);

                            String space2 = fragment.getString(R.string.available_of);

                            choiceList.add(dataFolder + " (" + AppUtils.formatFileSize(makeFolder.getFreeSpace()) +
                                    " " + space2 + " " + AppUtils.formatFileSize(makeFolder.getTotalSpace()) + ")");
                            count++;
                        }
                    }
                }

                // Check the storage volumes if fewer than two paths were found
                if (choiceList.size() < 2) {
                    try {
                        String dataFolder2 = "";
                        ArrayList<String[]> volumes = AppUtils.getSecondaryVolumes(PoibaseApp.getInstance());
                        // Each volume gives up to two candidates. Pass 0 uses /storage/ plus
                        // vol[0], and pass 1 uses vol[1], skipped when both name the same folder
                        // ignoring case. The app folder is created if missing, but the entry is
                        // added only when the volume root exists and has free space.
                        for (String[] vol : volumes) {
                            String dataFolder = "/storage/" + vol[0] + "/Android/data/" + PoibaseApp.getInstance().getPackageName() + "/files";
                            dataFolder2 = vol[1] + "/Android/data/" + PoibaseApp.getInstance().getPackageName() + "/files";

                            for (int i = 0; i < 2; i++) {
                                File makeFolder = null;
                                File checkWritable = null;

                                if (i == 0) {
                                    makeFolder = new File(dataFolder);
                                    checkWritable = new File("/storage/" + vol[0]);
                                } else if (i == 1) {
                                    if (dataFolder.compareToIgnoreCase(dataFolder2) == 0)
                                        continue;
                                    makeFolder = new File(dataFolder2);
                                    checkWritable = new File(vol[1]);
                                }

                                if (!makeFolder.exists())
                                    makeFolder.mkdirs();

                                if (checkWritable.exists() && checkWritable.getFreeSpace() > 0) {
                                    String dataPath = makeFolder.getPath();
                                    dataPath += AppSettings.mapFolderSuffix;
                                    if (AppSettings.mapOfflineCachePath.compareTo(dataPath) == 0)
                                        indexChoice.set(count);

                                    String space3 = fragment.getString(R.string.available_of);

                                    choiceList.add(dataPath + " (" + AppUtils.formatFileSize(checkWritable.getFreeSpace()) +
                                            " " + space3 + " " + AppUtils.formatFileSize(checkWritable.getTotalSpace()) + ")");
                                    count++;
                                }
                            }
                        }
                    } catch (Exception e) {
                        // A failure during volume discovery is printed and swallowed, so the
                        // dialog still lists whatever was collected before it.
                        e.printStackTrace();
                    }
                }

                // Convert ArrayList to String array for dialog
                String[] choices = choiceList.toArray(new String[choiceList.size()]);

                // The single-choice listener and the OK listener share the same AtomicInteger.
                // Selecting a row updates indexChoice, and OK reads it together with choiceList,
                // whose strings carry the space suffix.
                final AlertDialog.Builder foldersDialog = new ChoiceDialogBuilder(fragment.getActivity());
                foldersDialog.setTitle(R.string.choose_map_folder)
                        .setSingleChoiceItems(choices, indexChoice.get(), new ListChoiceIndexListener(indexChoice))
                        .setPositiveButton(PoibaseApp.getInstance().getString(R.string.str_ok), new MapFolderChoiceListener(this, choiceList, indexChoice))
                        .setNegativeButton(PoibaseApp.getInstance().getString(R.string.cancel), new EmptyDialogClickListener());

                foldersDialog.show();
            }
        }
        else if (item.sortOrder == 307) {
            // Without pro access, a message string chosen by AppUtils.isCampingOnly() is passed to
            // b1_2.m and nothing else happens.
            if (!AppUtils.hasProAccess()) {
                if (AppUtils.isCampingOnly())
                    b1_2.m(R.string.str_optionsfragment_offlinemapsregmsg_camping, fragment.getActivity());
                else
                    b1_2.m(R.string.str_optionsfragment_offlinemapsregmsg, fragment.getActivity());
            } else {
                if (progressView.getText().toString().contains("%")) {
                    ConfirmDialog msgDialog
                            = new ConfirmDialog(fragment.getActivity(), fragment.getString(R.string.cancel_current_download), 2);
                    msgDialog.listener = new CancelOperationListener(this);
                    msgDialog.show();
                } else {

                    OnlineOffline value = OnlineOffline.getInstance();
                    if (value.isOfflinePois()) {
                        MapPoiController module = PoibaseApp.getInstance().mapHolder.getCurrentPoi();
                        MapPoiController.applyOnlineState(module, null, Boolean.FALSE, true);
                    }

                    FragmentActivity activity = fragment.getActivity();

                    if (activity != null) {
                        // Item clicks arrive on the UI thread, and there runOnUiThread runs
                        // KeepScreenOnTask at once, before the picker opens.
                        Runnable task = new KeepScreenOnTask(activity);
                        activity.runOnUiThread(task);
                    }

                    Intent intent = new Intent(fragment.getActivity(), SelectOfflineActivity.class);
                    intent.putExtra("groupParam", "0");
                    intent.putExtra("requestCode", 202);

                    //We want more than one selection here!
                    intent.putExtra("OnlySelectOne", false);

                    // The activity receives the result under request code 202.
                    if (fragment.getActivity() != null)
                        fragment.getActivity().startActivityForResult(intent, 202);
                }
            }
        }
        else if (item.sortOrder == 305) {
            final PoiApiClient controller = PoiApiClient.INSTANCE;
            if (!controller.isLoggedIn(false))
            {
                Toast toast = Toast.makeText(fragment.getActivity(), PoibaseApp.getInstance().getString(R.string.str_optionsfragment_notloggedin), Toast.LENGTH_LONG);
                toast.show();
            }
            else {
                // MapDataUpdateThread starts without any confirmation. When offline POIs are
                // active, applyOnlineState first gets FALSE in both Boolean slots.
                OnlineOffline value = OnlineOffline.getInstance();
                if (value.isOfflinePois()) {
                    MapPoiController module = PoibaseApp.getInstance().mapHolder.getCurrentPoi();
                    MapPoiController.applyOnlineState(module, Boolean.FALSE, Boolean.FALSE, true);
                }

                Thread thread = new MapDataUpdateThread(this);
                thread.start();
            }
        }
        else if (item.sortOrder == 306) {
            FragmentActivity activity = fragment.getActivity();

            String text = fragment.getString(R.string.update_offline_data);
            String string = fragment.getString(R.string.only_wlan);
            String optionB = fragment.getString(R.string.str_always);
            // The dialog gets two option labels, the index 0 and AppSettings.abstractBit2; item
            // 311 makes the same call with index 1 and abstractThirdBit131072.
            AppUtils.showChoiceDialog(activity, text, string, optionB, 0, AppSettings.abstractBit2, null);
        }
        else if (item.sortOrder == 302) {
            BaseActivity activity = (BaseActivity) fragment.getActivity();
            ConfirmDialog dialog = new ConfirmDialog(itemView.getContext(), PoibaseApp.getInstance().getString(R.string.offline_resetpois), 2);
            dialog.yesText = PoibaseApp.getInstance().getString(R.string.offline_confirmreset);
            dialog.noText = PoibaseApp.getInstance().getString(R.string.cancel);
            // The reset happens only through MapInstallConfirmListener after the user confirms;
            // this method only shows the dialog.
            dialog.listener = new MapInstallConfirmListener(this, activity);
            dialog.show();
        }
        else if (item.sortOrder == 303) {
            final BaseActivity activity = (BaseActivity) fragment.getActivity();
            // The progress indicator is hidden here directly on the non-pro path and when
            // getMapPackages() returns false. When the package request starts, this method leaves
            // it shown.
            if (activity != null)
                activity.showProgress(true);

            OfflinePoiManager.PoiCounts counts = OfflinePoiManager.getPoiCounts();

            // new DecimalFormat() uses the default locale's grouping; for example, 12345 becomes
            // "12,345" in an English locale.
            DecimalFormat enFormatter = new DecimalFormat();
            // The three counts are separated by <br> tags rather than newlines.
            String countersActual = fragment.getString(R.string.totalcount_cams) + " " + enFormatter.format(counts.flaggedCount) + "<br>" +
                    fragment.getString(R.string.totalcount_pois) + " " + enFormatter.format(counts.visibleCount) + "<br>" +
                    fragment.getString(R.string.totalcount_categories) + " " + enFormatter.format(counts.categoryCount);

            String packageText = folderTitle;
            // For example, "Package: Europe" becomes "Package:<br>Europe". Only the first ": "
            // changes, and an empty title becomes null so it is left out.
            if (packageText.length() > 0) {
                packageText = packageText.replaceFirst(": ", ":<br>");
            } else
                packageText = null;

            if (AppUtils.hasProAccess()) {
                OnlineOffline value = OnlineOffline.getInstance();
                if (value.isOfflinePois()) {
                    MapPoiController module = PoibaseApp.getInstance().mapHolder.getCurrentPoi();
                    MapPoiController.applyOnlineState(module, null, Boolean.FALSE, true);
                }

                MapUpdateManager mapManager = new MapUpdateManager(
                        new MapPackageStatusListener(this, activity, countersActual, enFormatter, packageText));
                // A false result means the package request did not start, so the manager is
                // released, the progress indicator is hidden and an error is shown.
                boolean started = mapManager.mapLoader.getMapPackages();
                if (!started) {
                    mapManager.release();
                    if (activity != null)
                        activity.showProgress(false);
                    AppUtils.showInfoDialogOnMain(fragment.getString(R.string.error_on_mapdownload_repeat));
                }
            } else {
                if (activity != null)
                    activity.showProgress(false);

                // Without a package title, only the counts are shown.
                if (packageText != null)
                    packageText = b1_2.g(packageText, "<br><br>", countersActual);
                else
                    packageText = countersActual;
                AppUtils.showInfoDialogOnMain(packageText);
            }
        }
        else if (item.sortOrder == 311) {
            // Item 311 needs active monitoring; otherwise only the pro-plus message is passed to
            // b1_2.m.
            if (!PoibaseApp.getInstance().hasActiveMonitoring())
            {
                b1_2.m(R.string.str_optionsfragment_pro_plus_needed, fragment.getActivity());
            }
            else {
                AppUtils.showChoiceDialog(fragment.getActivity(), fragment.getString(R.string.str_optionsfragment_show_traffic_when_offline)
                        , PoibaseApp.getInstance().getString(R.string.str_optionsfragment_show_traffic_when_offline_opt_offline)
                        , PoibaseApp.getInstance().getString(R.string.str_optionsfragment_show_traffic_when_offline_opt_online)
                        , 1
                        , AppSettings.abstractThirdBit131072
                        , null);
            }
        }
    }
}
