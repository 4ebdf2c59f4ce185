/*
 * Builds one page of a settings screen at a time: onActivityCreated reads the int "ITEM" extra of
 * the host activity's intent, fills the header views and a fresh list of MoreItem rows for that
 * page, and installs a click listener that dispatches on each row's sortOrder. Results from the
 * POI and map selection screens come back through the same intent, with requestCode 201 and 202,
 * and are applied before the page is drawn; POI changes are processed on a worker thread that ends
 * in reloadActivity, which runs onActivityCreated again. As map loader callback the fragment
 * carries a requested set of map ids (pendingMapIds) from the package list through
 * uninstallPackages to installMapPackages, while onProgress animates the header icon and text and
 * restarts progressTimer. The static fields progressTimer, mapLoader and lastProgress are shared
 * by every instance of the fragment.
 */
package de.calrenix.poibase.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import app.outline.b1_2;
import app.outline.j_2;
import androidx.fragment.app.FragmentActivity;

import app.outline.c_2;
import com.here.android.mpa.odml.MapLoader;
import com.here.android.mpa.odml.MapPackage;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.services.AppSettings;
import de.calrenix.poibase.services.PoiwarnerService;
import de.calrenix.poibase.services.SpeedCameraWarner;
import de.calrenix.poibase.settings.values.map.AndroidAutoZoom;
import de.calrenix.poibase.settings.values.petrol.CentsPerKm;
import de.calrenix.poibase.settings.values.petrol.CostsPerTenMinutes;
import de.calrenix.poibase.settings.values.petrol.DetourSecMax;
import de.calrenix.poibase.settings.values.petrol.FactorDistancePenalty;
import de.calrenix.poibase.settings.values.petrol.LevelDetail;
import de.calrenix.poibase.settings.values.petrol.LitresToFillRoute;
import de.calrenix.poibase.settings.values.petrol.MaxForecastMeters;
import de.calrenix.poibase.settings.values.petrol.MaxPriceCalculation;
import de.calrenix.poibase.settings.values.petrol.OnRouteDetourMax;
import de.calrenix.poibase.settings.values.petrol.PriceLabelIcon;
import de.calrenix.poibase.settings.values.petrol.PriceThresholdNewSelection;
import de.calrenix.poibase.settings.values.petrol.RadiusHighwayPois;
import de.calrenix.poibase.settings.values.petrol.RadiusOnRoutePois;
import de.calrenix.poibase.settings.values.petrol.RadiusRoute;
import de.calrenix.poibase.settings.values.petrol.RefreshBestPetrolStationsKm;
import de.calrenix.poibase.settings.values.petrol.RefreshBestPetrolStationsMinutes;
import de.calrenix.poibase.settings.values.petrol.SizeResultSet;
import de.calrenix.poibase.settings.values.petrol.SpritSort;
import de.calrenix.poibase.settings.values.petrol.ToleratedDiffToCost;
import de.calrenix.poibase.settings.values.pois.TruckBlockingsVisible;
import de.calrenix.poibase.settings.values.routing.EnvironmentZonesClass;
import de.calrenix.poibase.settings.values.routing.RouteCalculationType;
import de.calrenix.poibase.settings.values.routing.RouteMaxSpeed;
import de.calrenix.poibase.settings.values.routing.RouteProfile;
import de.calrenix.poibase.settings.values.routing.truck.DangerGoods;
import de.calrenix.poibase.settings.values.testing.AllowSimulation;

import app.camera.CategoryCache;
import androidx.core.content.ContextCompat;
import app.poi.data.OfflinePoiManager;
import app.poi.data.PoiCategoryGroup;
import prefs.PreferencesHelper;
import app.routing.AppUtils;
import app.routing.ChoiceDialogBuilder;
import app.routing.ConfirmDialog;
import app.routing.FeatureAccess;
import app.routing.MapUpdateManager;
import app.routing.RouteManager;
import app.ui2.FragmentActivityCreated;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

/**
 * One fragment class serves every options page; which page is shown depends only on the "ITEM"
 * extra of the host activity's intent, so opening a page means starting OptionsDetailsActivity
 * with that extra, as the long-click handlers and the background page listener below do. The host
 * activity is cast to BaseActivity in several places, so the fragment must be attached to a
 * BaseActivity subclass.
 */
public class OptionsFragment2 extends MoreFragment2 implements MapUpdateManager.MapLoaderCallback {
    /**
     * Static, so a timer started for one fragment instance is cancelled by whichever instance
     * receives the next map loader callback. Every callback cancels it first, and onProgress posts
     * StartTimerTask to restart it only for percentages from 0 to 100.
     */
    public static CountDownTimer progressTimer;
    /**
     * Static holder read by applyMapSelection; when it is null a returned map selection is stored
     * in pendingMapIds but no package request is made and no progress indicator appears.
     */
    public static MapUpdateManager mapLoader;
    /**
     * Last percentage pushed to the header by onProgress. The value -1 is never a real percentage,
     * so after a reset the next onProgress call always redraws; onActivityCreated resets it for
     * premium users and onGetPackagesComplete resets it before calling onProgress(0).
     */
    public static int lastProgress = -1;
    /**
     * Written on the UI thread by applyPoiSelection just before its worker thread starts, and read
     * by that thread afterwards, including when the group tree is rebuilt from
     * selection.premiumIds.
     */
    public CategoryCache selection;
    /**
     * Cleared on every onActivityCreated; onStop offers the route recalculation dialog only while
     * this is false.
     */
    public boolean recalcDialogShown = false;
    public boolean optionsLoaded = false;
    /**
     * Map package ids the user asked for in the map selection screen. Null means no map operation
     * is pending: onGetPackagesComplete and onUninstallComplete then do nothing beyond stopping
     * the timer and reporting errors, and showResultError sets it back to null after any failure.
     */
    public HashSet<Integer> pendingMapIds;

    /**
     * Shows a seconds slider between minVal and maxVal, starting at valueSeconds, with an optional
     * checkbox. The checkbox appears only when confirmButtonText is not null, and then starts
     * checked when checkBoxBold is true. The OK button hands callback, slider and checkbox to
     * SeekBarConfirmListener; cancel and dismissal go to NoOpClickListener and NoOpCancelListener.
     * The guidance page calls it with 15 to 26 seconds for the first announcement and 3 to 8
     * seconds for the second, passing the matching disabled flag as the initial checkbox state.
     */
    public static void showSliderDialog(OptionsFragment2 optionsFragment2, FragmentActivity activity, int valueSeconds, String distanceLine, String spinnerLabel, int minVal, int maxVal, String confirmButtonText, final boolean checkBoxBold, final ValueCallback callback) {
        AlertDialog.Builder builder = new ChoiceDialogBuilder(activity);

        View inflater = View.inflate(activity, R.layout.dlg_slider_view_confidence, null);
        final DiscreteSeekBar slider = (DiscreteSeekBar) inflater.findViewById(R.id.slider);
        TextView currentValue = (TextView) (inflater.findViewById(R.id.curValue));

        TextView settingsDescriptionView = (TextView) inflater.findViewById(R.id.settingsDescr);
        TextView leftSide = (TextView) inflater.findViewById(R.id.leftSide);
        TextView rightSide = (TextView) inflater.findViewById(R.id.rightSide);
        final CheckBox checkBox = (CheckBox) inflater.findViewById(R.id.checkbox);

        // With a null label the checkbox keeps the visibility given in the
        // dlg_slider_view_confidence layout and its text and checked state are not touched.
        if (confirmButtonText != null) {
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setText(confirmButtonText);
            checkBox.setChecked(checkBoxBold);
        }

        settingsDescriptionView.setText(distanceLine);
        settingsDescriptionView.setVisibility(View.VISIBLE);
        // The edge labels print the bounds with an "s" suffix, for example minVal 15 and maxVal 26
        // give "MIN\n15s" and "MAX\n26s".
        leftSide.setText("MIN" + "\n" + minVal + "s");
        rightSide.setText("MAX" + "\n" + maxVal + "s");
        currentValue.setVisibility(View.VISIBLE);
        // Bounds are set before the starting progress, so valueSeconds is placed against the final
        // range rather than the slider's layout defaults.
        slider.setMin(minVal);
        slider.setMax(maxVal);
        // The indicator bubble shows the integer value followed by "s", so a slider at 20 shows
        // "20s", matching the text written into currentValue below.
        slider.setIndicatorFormatter("%ds");
        slider.setProgress(valueSeconds);
        currentValue.setText(valueSeconds + "s");
        // SeekBarSuffixListener receives the currentValue label, which starts as the initial
        // seconds text set just above.
        slider.setOnProgressChangeListener(new SeekBarSuffixListener(currentValue));
        builder.setView(inflater);
        builder.setTitle(spinnerLabel).setPositiveButton(PoibaseApp.getInstance().getString(R.string.str_ok), new SeekBarConfirmListener(callback, slider, checkBox))
                .setNegativeButton(PoibaseApp.getInstance().getString(R.string.cancel), new NoOpClickListener()).setOnCancelListener(new NoOpCancelListener());
        builder.show();
    }

    /**
     * Static helper that re-runs the activity-created logic for the given fragment through
     * FragmentActivityCreated on the UI thread. It does nothing when the fragment is detached; the
     * diesel dialog calls it after saving so the routing page is rebuilt with the new summary.
     */
    public static void runActivityCreated(OptionsFragment2 optionsFragment2, final Bundle savedInstanceState) {
        Activity mainActivity = (BaseActivity) optionsFragment2.getActivity();
        if (mainActivity != null) {
            mainActivity.runOnUiThread(new FragmentActivityCreated(optionsFragment2, savedInstanceState));
        }
    }

    @Override
    public final void onInstallComplete(MapLoader.ResultCode resultCode) {
        resultCode.name();
        if (progressTimer != null) {
            progressTimer.cancel();
        }
        showResultError(resultCode);
        onProgress(101);
    }

    /**
     * Rebuilds the current page by calling onActivityCreated on the UI thread; it is used from the
     * POI worker thread, which cannot touch views directly. With a null bundle it first sets
     * "requestCode" to 0 in the host intent, so the rebuild does not see 201 or 202 again and does
     * not re-apply the same selection in a loop. It also hides the progress message that the POI
     * worker shows while downloading. Nothing happens when the fragment is detached.
     */
    public final void reloadActivity(final Bundle savedInstanceState) {
        BaseActivity mainActivity = (BaseActivity) this.getActivity();
        if (mainActivity != null) {
            if (savedInstanceState == null) {
                Intent intent = this.getActivity().getIntent();
                intent.putExtra("requestCode", 0);
                mainActivity.setIntent(intent);
            }
            mainActivity.showProgressMessage(false);
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onActivityCreated(savedInstanceState);
                }
            });
        }
    }

    public final void applyMapSelection(Intent data) {
        // The map selection comes back from SelectOfflineActivity. The progress indicator appears
        // only when a map loader exists, getMapPackages() returns true and the fragment is still
        // attached. The package list then arrives later in onGetPackagesComplete.
        pendingMapIds = SelectOfflineActivity.readSelections(data, false);
        if (pendingMapIds != null) {
            if (mapLoader != null) {
                // The progress indicator turned on here is turned off again in
                // onGetPackagesComplete, which is where the package list arrives.
                if (mapLoader.mapLoader.getMapPackages() && getActivity() != null) {
                    ((BaseActivity) getActivity()).showProgress(true);
                }
            }
        }
    }

    /**
     * Applies the offline POI category selection returned with requestCode 201. Users without
     * premium online access get the pro teaser dialog and the page is rebuilt without any change.
     * Otherwise the selection is read from the intent and compared with the one saved under
     * "offlinePOIs" on a worker thread, because it loads and writes files and starts downloads.
     * Only a changed selection is saved, downloaded and followed by a page rebuild; an unchanged
     * selection leaves the page as it is.
     */
    public final void applyPoiSelection(Intent data) {
        if (!FeatureAccess.isPremiumOnline()) {
            AppUtils.showProDialog(this.getActivity(), PoibaseApp.getInstance().getString(R.string.offline_pois_teaser));
            reloadActivity(null);
        } else {
            this.selection = SelectOvActivity.readSelections(null, data, true);
            Thread applyThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Both the new and the stored selection are run through syncPremium before
                    // their premiumIds are compared, so the comparison uses the same form on both
                    // sides.
                    selection.syncPremium();
                    CategoryCache oldSelection = CategoryCache.load("offlinePOIs");
                    oldSelection.syncPremium();
                    // A null id set on the new selection always counts as a change; otherwise the
                    // sets must differ. Equal sets, for example {1, 2} against {1, 2}, skip
                    // everything below, including the reload.
                    if (selection != null && (selection.premiumIds == null || !selection.premiumIds.equals(oldSelection.premiumIds))) {
                        BaseActivity mainActivity = (BaseActivity) OptionsFragment2.this.getActivity();
                        // The new selection is written to "offlinePOIs" before any download
                        // starts, so the stored state already reflects the user's choice while
                        // data is being fetched.
                        AppUtils.writeObjectToFile(PoibaseApp.getInstance(), selection, "offlinePOIs");

                        // mainActivity is null when the fragment has been detached meanwhile; the
                        // progress message is then skipped, while the download and settings steps
                        // below still run with that value.
                        if (mainActivity != null) {
                            mainActivity.showProgressMessage(true);
                        }
                        // An empty choice, represented by null premium ids, removes the regional
                        // POI data instead of downloading anything.
                        if (selection.premiumIds == null) {
                            OfflinePoiManager.clearRegionData(mainActivity);
                        } else {
                            HashSet<Integer> oldIds = oldSelection.premiumIds;
                            // Works on a clone because removeAll below strips ids from it, while
                            // selection.premiumIds must keep the full set for the group tree
                            // rebuilt at the end.
                            HashSet<Integer> newIds = (HashSet<Integer>) selection.premiumIds.clone();
                            if ((oldIds == null) || !oldIds.equals(newIds)) {
                                long newTimestamp = 0;
                                // Three cases. No old selection: every new id is downloaded and
                                // the timestamp stays 0. New set contains all old ids: only the
                                // added ids are downloaded. Some old id was dropped: region data
                                // is cleared and the whole new set is downloaded. For example, old
                                // {1, 2} and new {1, 2, 3} download only {3}; old {1, 2} and new
                                // {2, 3} clear the data and download {2, 3}.
                                if (oldIds != null) {
                                    if (newIds.containsAll(oldIds)) {
                                        newIds.removeAll(oldIds);

                                        // For a pure addition the stored timestamp is kept. When
                                        // it is non-zero, downloadData is called with 2, 2 and no
                                        // selection first, and the timestamp is read again
                                        // afterwards so the value saved below is the one current
                                        // after that call.
                                        newTimestamp = AppSettings.offlinePoisTimestamp;
                                        if (AppSettings.offlinePoisTimestamp != 0) {
                                            OfflinePoiManager.downloadData(mainActivity, 2, 2, null);
                                            newTimestamp = AppSettings.offlinePoisTimestamp;
                                        }
                                    } else {
                                        // Removing categories cannot be done by adding data, so
                                        // existing region data is cleared. A timestamp of 0 means
                                        // nothing is saved below, leaving
                                        // AppSettings.offlinePoisTimestamp unchanged by this
                                        // branch.
                                        OfflinePoiManager.clearRegionData(mainActivity);
                                        newTimestamp = 0;
                                    }
                                }

                                // newIds now holds only the ids still to fetch: the full new set,
                                // or just the added ids. An empty set, for example when the old
                                // and new sets were equal after cloning, starts no download.
                                if (!newIds.isEmpty()) {
                                    CategoryCache onlyNewSelection = new CategoryCache();
                                    onlyNewSelection.premiumIds = newIds;
                                    OfflinePoiManager.downloadData(mainActivity, 1, 2, onlyNewSelection);
                                }
                                // Only a non-zero timestamp is written back to AppSettings and
                                // persisted.
                                if (newTimestamp != 0) {
                                    AppSettings.offlinePoisTimestamp = newTimestamp;
                                    AppSettings.saveOfflinePoisTimestamp(mainActivity);
                                }
                            }
                        }
                        // The category group tree is rebuilt from all settings groups filtered by
                        // the full new id set, not the reduced download set, so the visible tree
                        // matches the whole selection.
                        ArrayList<PoiCategoryGroup> poiGroups = PoibaseApp.getInstance().settings.loadGroups("", true, false);
                        ArrayList<PoiCategoryGroup> list2 = PoibaseApp.getInstance().settings.flattenGroups(poiGroups, OptionsFragment2.this.selection.premiumIds);
                        PoibaseApp.getInstance().settings.showGroupTree(list2);

                        // Runs only on the changed-selection path; it also resets "requestCode" so
                        // the rebuilt page does not apply this selection again.
                        reloadActivity(null);
                    }
                }
            });
            applyThread.start();
        }
    }

    @Override
    public final void onUninstallComplete(MapUpdateManager mapUpdateManager, MapPackage mapPackage, MapLoader.ResultCode resultCode) {
        if (progressTimer != null) {
            progressTimer.cancel();
        }
        this.showResultError(resultCode);
        if (this.pendingMapIds != null) {
            mapPackage.getId();
            resultCode.name();
            HashSet<Integer> requestedIds = this.pendingMapIds;
            // Installed packages are removed from a copy, so pendingMapIds still holds the full
            // request.
            HashSet<Integer> resultPendingMap = (HashSet<Integer>) requestedIds.clone();
            // Drop every requested package that is already installed
            for (MapPackage region : mapPackage.getChildren()) {
                for (MapPackage child : region.getChildren()) {
                    // A package counts as present only when it is INSTALLED and was also
                    // requested; installed packages outside the request are ignored.
                    if (child.getInstallationState() == MapPackage.InstallationState.INSTALLED && requestedIds.contains(child.getId())) {
                        resultPendingMap.remove(child.getId());
                    }
                }
            }
            if (resultPendingMap.size() > 0) {
                // When tertiaryGate reports monitoring, the TruckAttributes data group is selected
                // on the loader before the install request, so the install includes that group.
                if (PoibaseApp.getInstance().tertiaryGate.isMonitored()) {
                    mapUpdateManager.mapLoader.selectDataGroup(MapPackage.SelectableDataGroup.TruckAttributes);
                }

                resultPendingMap.toString();
                // installMapPackages takes a list, so the remaining id set is copied into an
                // ArrayList; the order follows the set's iteration order.
                mapUpdateManager.mapLoader.installMapPackages(new ArrayList<>(resultPendingMap));
            } else {
                mapUpdateManager.callback.onInstallComplete(MapLoader.ResultCode.NO_UPDATE_TO_PERFORM);
            }
        }
    }

    /**
     * Shows the background monitoring mode chooser, only when the app has active monitoring. The
     * preselected row comes from autostartMode and backgroundMonitoring: mode 3 gives row 2; mode
     * 0 with monitoring 0 or 1 gives row 0, with 2 gives row 3 and with 3 gives row 4; any other
     * autostart mode gives row 1. Mode 0 with any other monitoring value stays at row 0. The OK
     * button passes the chosen row, the exit-button flag and the bundle to
     * TrackingModeDialogListener.
     */
    public final void showBackgroundOptions(final Bundle savedInstanceState) {
        if (PoibaseApp.getInstance().hasActiveMonitoring()) {
            int selectedIndex = 0;
            if (AppSettings.autostartMode == 3) {
                selectedIndex = 2;
            } else if (AppSettings.autostartMode == 0) {
                if (AppSettings.backgroundMonitoring == 0 || AppSettings.backgroundMonitoring == 1) {
                    selectedIndex = 0;
                } else if (AppSettings.backgroundMonitoring == 2 && AppSettings.autostartMode == 0) {
                    selectedIndex = 3;
                } else if (AppSettings.backgroundMonitoring == 3) {
                    selectedIndex = 4;
                }
            } else {
                selectedIndex = 1;
            }

            // Mutable holders, because the anonymous-style listener objects below cannot assign
            // local variables; the choice listener updates the row index and the checkbox listener
            // updates the exit-button flag, and both are read by the OK handler.
            final AtomicInteger bluetoothDelay = new AtomicInteger(selectedIndex);
            final AtomicBoolean askOnExitButton = new AtomicBoolean(AppSettings.askOnExitButton.isFlagSet());

            View inflater = View.inflate(OptionsFragment2.this.getActivity(), R.layout.checkbox, null);
            final CheckBox checkBox = (CheckBox) inflater.findViewById(R.id.checkbox);
            checkBox.setOnCheckedChangeListener(new CheckedStateListener(askOnExitButton));
            checkBox.setText(R.string.ask_on_exitbutton);
            checkBox.setChecked(AppSettings.askOnExitButton.isFlagSet());
            // The ask-on-exit checkbox starts disabled unless autostartMode is 3;
            // CheckboxEnableListener receives both the row holder and the checkbox so the choice
            // can be reflected on it.
            if (AppSettings.autostartMode != 3) {
                checkBox.setEnabled(false);
            }

            AlertDialog.Builder builder = new ChoiceDialogBuilder(OptionsFragment2.this.getActivity());
            // The five labels are in row order 0 to 4: ask, turn on via start agent, turn on via
            // Bluetooth connection, turn off, turn on from start; this order must match the index
            // mapping above.
            builder.setTitle(R.string.background_monitoring_options).setSingleChoiceItems(new CharSequence[]{PoibaseApp.getInstance().getString(R.string.str_optionsfragment_ask), PoibaseApp.getInstance().getString(R.string.str_optionsfragment_turnonstartagent), PoibaseApp.getInstance().getString(R.string.str_optionsfragment_turnonbluetoothconnection), PoibaseApp.getInstance().getString(R.string.str_optionsfragment_turnoff), PoibaseApp.getInstance().getString(R.string.str_optionsfragment_turnonfromstart)}, selectedIndex, new CheckboxEnableListener(bluetoothDelay, checkBox)).setView(inflater).setPositiveButton(PoibaseApp.getInstance().getString(R.string.str_ok), new TrackingModeDialogListener(this, bluetoothDelay, savedInstanceState, askOnExitButton)).setNegativeButton(PoibaseApp.getInstance().getString(R.string.cancel), new NoOpDialogListener());
            builder.show();
        }
    }

    /**
     * Shows the diesel ban class chooser. The stored euroDiesel code maps to a row: 0 to row 0, 4,
     * 5 and 6 to rows 1 to 3, and 104, 105 and 106 (the truck classes) to rows 4 to 6; any other
     * code preselects row 0. The OK handler applies the reverse mapping, so code 105 opens at row
     * 5 and saving row 5 writes 105 again.
     */
    public final void showDieselBanDialog(final Bundle savedInstanceState) {
        int selectedIndex = AppSettings.euroDiesel == 4 ? 1 : AppSettings.euroDiesel == 5 ? 2 : AppSettings.euroDiesel == 6 ? 3 : AppSettings.euroDiesel == 104 ? 4 : AppSettings.euroDiesel == 105 ? 5 : AppSettings.euroDiesel == 106 ? 6 : 0;
        final AtomicInteger choice = new AtomicInteger(selectedIndex);
        AlertDialog.Builder builder = new ChoiceDialogBuilder(getActivity());
        builder.setTitle(R.string.diesel_ban).setSingleChoiceItems(new CharSequence[]{OptionsFragment2.this.getString(R.string.dont_use_diesel_ban), OptionsFragment2.this.getString(R.string.diesel_euro4), OptionsFragment2.this.getString(R.string.diesel_euro5), OptionsFragment2.this.getString(R.string.diesel_euro6), OptionsFragment2.this.getString(R.string.diesel_euro4_truck), OptionsFragment2.this.getString(R.string.diesel_euro5_truck), OptionsFragment2.this.getString(R.string.diesel_euro6_truck)}, choice.get(), new VolumeChoiceClickListener(choice)).setPositiveButton(PoibaseApp.getInstance().getString(R.string.str_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (getActivity() != null) {
                    // Choosing row 0 (no ban) is always allowed. Other rows are saved only outside
                    // the camping version or when monitoring is active; otherwise the user gets
                    // the TourDiesel screen, or a message via b1_2.m when camping mode is enabled,
                    // and nothing is stored.
                    if (!AppUtils.isCampingVersion() || PoibaseApp.getInstance().hasActiveMonitoring() || choice.get() == 0) {
                        if (choice.get() == 0) {
                            AppSettings.euroDiesel = 0;
                        } else if (choice.get() == 1) {
                            AppSettings.euroDiesel = 4;
                        } else if (choice.get() == 2) {
                            AppSettings.euroDiesel = 5;
                        } else if (choice.get() == 3) {
                            AppSettings.euroDiesel = 6;
                        } else if (choice.get() == 4) {
                            AppSettings.euroDiesel = 104;
                        } else if (choice.get() == 5) {
                            AppSettings.euroDiesel = 105;
                        } else if (choice.get() == 6) {
                            AppSettings.euroDiesel = 106;
                        }

                        // Routing settings are saved before the page is rebuilt so the rebuilt
                        // routing page reads the new diesel class for its summary row.
                        AppSettings.saveRoutingSettings(getActivity());
                        OptionsFragment2.runActivityCreated(OptionsFragment2.this, savedInstanceState);
                    } else {
                        if (!AppSettings.campingModeEnabled.isFlagSet()) {
                            startActivity(new Intent((BaseActivity) getActivity(), TourDiesel.class));
                        } else {
                            b1_2.m(R.string.str_optionsfragment_dieselregistermsg_camping, OptionsFragment2.this.getActivity());
                        }
                    }
                }
            }
        }).setNegativeButton(PoibaseApp.getInstance().getString(R.string.cancel), new NoOpDialogListener6());
        builder.show();
    }

    @Override
    public final void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        recalcDialogShown = false;
        // Premium users get a MapEngineInitRunnable started on a new thread on every page build,
        // and lastProgress is reset so the next progress report is always drawn.
        if (FeatureAccess.isPremium()) {
            Thread myThread = new Thread(new MapEngineInitRunnable(this));
            myThread.start();
            lastProgress = -1;
        }

        Intent intent = getActivity().getIntent();
        // "applyChanges" decides whether the returned selection is applied; in both cases ITEM
        // becomes 3 so the rebuild lands on the offline data page. reloadActivity later sets
        // "requestCode" to 0 so this block is not run again for the same result.
        if (intent != null && intent.getIntExtra("requestCode", 0) == 201) {
            if (intent.getBooleanExtra("applyChanges", false)) {
                applyPoiSelection(intent);
            }
            intent.putExtra("ITEM", 3);
            getActivity().setIntent(intent);
        } else if (intent != null && intent.getIntExtra("requestCode", 0) == 202) {
            if (intent.getBooleanExtra("applyChanges", false)) {
                applyMapSelection(intent);
            }
            intent.putExtra("ITEM", 3);
            getActivity().setIntent(intent);
        }

        // A new adapter is created on each call, around an items list that is still empty; the
        // rows appended below are shown through the notifyDataSetChanged call at the end of the
        // method.
        ArrayList<MoreItem> items = new ArrayList<>();
        ArrayAdapter listAdapter = (ArrayAdapter) this.getListAdapter();
        if (listAdapter == null) {
            listAdapter = new MoreListAdapter(this.getActivity(), items);
        } else {
            // An existing adapter is cleared, invalidated and detached before the new one is set,
            // so the list view holds no rows from the previous page.
            listAdapter.clear();
            listAdapter.notifyDataSetInvalidated();
            this.setListAdapter(null);
            listAdapter = new MoreListAdapter(this.getActivity(), items);
        }
        this.setListAdapter(listAdapter);

        // -1 when the host intent lacks "ITEM"; no page branch matches it.
        int action = -1;
        Intent arguments = getActivity().getIntent();
        if (arguments != null) {
            action = arguments.getIntExtra("ITEM", -1);
        }
        // Header views belong to the activity layout, not the fragment; the icon must be an
        // AppCompatImageView for this cast. Each page overwrites icon, title and detail text;
        // pages that skip a call leave that view as it was.
        AppCompatImageView icon = (AppCompatImageView) getActivity().findViewById(R.id.icon);

        TextView title = (TextView) getActivity().findViewById(R.id.title);
        TextView sub = (TextView) getActivity().findViewById(R.id.detail);

        // The title is always drawn in bold poibase_green and the detail text in the divider
        // color, whatever the page.
        title.setTextColor(this.getResources().getColor(R.color.poibase_green));
        title.setTypeface(null, Typeface.BOLD);

        sub.setTextColor(this.getResources().getColor(R.color.divider));
        // Bluetooth page. Rows carry a number that the page's click listener reads back as
        // sortOrder; numbers only need to be unique within one page. With bluetoothMode 0 or 2 the
        // two delay rows 602 and 603 are shown, and any mode other than 1 adds the volume row 604,
        // so mode 1 shows only row 601.
        if (action == 6) {
            icon.setImageResource(R.drawable.ic_settings_bluetooth);
            title.setText(R.string.str_optionsfragment_bluetooth);
            sub.setText(R.string.str_optionsfragment_bluetooth_mainsummary);
            items.add(new OptionsFragment2.MoreItem(601, null, this.getString(R.string.str_optionsfragment_bluetooth_mode), this.getString(R.string.str_optionsfragment_bluetoothsummary)));
            if (AppSettings.bluetoothMode == 0 || AppSettings.bluetoothMode == 2) {
                items.add(new OptionsFragment2.MoreItem(602, null, this.getString(R.string.str_optionsfragment_bluetooth_delay), this.getString(R.string.str_optionsfragment_bluetoothdelay_summary)));
                items.add(new OptionsFragment2.MoreItem(603, null, this.getString(R.string.str_optionsfragment_bluetooth_delay_end), this.getString(R.string.str_optionsfragment_bluetoothdelay_end_summary)));
            }
            if (AppSettings.bluetoothMode != 1) {
                items.add(new OptionsFragment2.MoreItem(604, null, this.getString(R.string.str_optionsfragment_volume_maximize), this.getString(R.string.str_optionsfragment_volume_maximize_summary)));
            }
            this.getListView().setOnItemClickListener(new SettingsItemClickListener3(this, savedInstanceState));
        } else if (action == 14) {
            // Petrol price page. Some rows are built from setting singletons (MaxPriceCalculation)
            // instead of a number, and rows 1401 and 1402 are added only when
            // FeatureAccess.isNotTrial() is true.
            icon.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_petrolprices));
            title.setText(R.string.setting_sprit_prices);
            sub.setText(R.string.setting_sprit_prices_summary);

            items.add(new OptionsFragment2.MoreItem(1421, null, SpritSort.getInstance().getTitle(), SpritSort.getInstance().getSummary()));
            items.add(new OptionsFragment2.MoreItem(1418, null, PoibaseApp.getInstance().getString(R.string.petrolUpdateInterval), PoibaseApp.getInstance().getString(R.string.petrolUpdateIntervalDescr)));
            items.add(new OptionsFragment2.MoreItem(1419, null, PoibaseApp.getInstance().getString(R.string.costDetour), PoibaseApp.getInstance().getString(R.string.costDetourDescr)));
            items.add(new OptionsFragment2.MoreItem(MaxPriceCalculation.getInstance(), MaxPriceCalculation.getInstance().getTitle(), MaxPriceCalculation.getInstance().getSummary()));
            items.add(new OptionsFragment2.MoreItem(1417, null, PoibaseApp.getInstance().getString(R.string.petrolPresettingWithRoute), PoibaseApp.getInstance().getString(R.string.petrolPresettingWithRouteDescr)));
            items.add(new OptionsFragment2.MoreItem(1420, null, PoibaseApp.getInstance().getString(R.string.petrolPresettingWithoutRoute), PoibaseApp.getInstance().getString(R.string.petrolPresettingWithoutRouteDescr)));

            if (FeatureAccess.isNotTrial()) {
                items.add(new OptionsFragment2.MoreItem(1401, null, this.getString(R.string.setting_sprit_prices_calculation), this.getString(R.string.setting_sprit_prices_calculation_descr)));
                items.add(new OptionsFragment2.MoreItem(1402, null, PriceLabelIcon.getInstance().getTitle(), PriceLabelIcon.getInstance().getSummary()));
            }

            items.add(new OptionsFragment2.MoreItem(1422, null, this.getString(R.string.showPetrolSearchDialog), this.getString(R.string.showPetrolSearchDialogDescr)));
            this.getListView().setOnItemClickListener(new PetrolOptionsItemClickListener(this, savedInstanceState));

            // A long click on the title opens the hidden petrol menu for internal accounts
            c_2 licenseInfo = AppSettings.loadCredentials();
            // The same account test is repeated for ITEM 1403 below; both rely on credentials that
            // are not null, whose b() is false and whose a field equals one of two fixed values.
            boolean isInternalAccount;
            isInternalAccount = licenseInfo != null && !licenseInfo.b() && (licenseInfo.a.equals("info@vendor-one.example") || licenseInfo.a.equals("info@vendor-two.example"));
            // Only matching accounts get the long click on the title, which opens ITEM 1403 in a
            // new OptionsDetailsActivity.
            if (isInternalAccount) {
                title.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        Intent i = new Intent((BaseActivity) getActivity(), OptionsDetailsActivity.class);
                        i.putExtra("ITEM", 1403);
                        startActivity(i);
                        return true;
                    }
                });
            }
        } else if (action == 1403) {
            // Hidden petrol diagnostics page. Without a matching account no header text is set and
            // no row or click listener is added, so opening ITEM 1403 directly shows an empty
            // list.
            c_2 licenseInfo = AppSettings.loadCredentials();
            boolean isInternalAccount;
            if (licenseInfo != null && !licenseInfo.b() && (licenseInfo.a.equals("info@vendor-one.example") || licenseInfo.a.equals("info@vendor-two.example"))) {
                isInternalAccount = true;
            } else {
                isInternalAccount = false;
            }

            if (isInternalAccount) {

                icon.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_petrolprices));
                title.setText(R.string.str_optionsfragment_hidden_menu);
                sub.setText(R.string.str_optionsfragment_hidden_summary);
                // Rows 1413 to 1416 use fixed German texts rather than string resources.
                items.add(new OptionsFragment2.MoreItem(1413, null, "Zeige Tiles auf Karte", "1. Phase: Ergebnisse für Tiles für den ersten Filter werden auf Karte gezeichnet."));
                items.add(new OptionsFragment2.MoreItem(1414, null, "POIs im Umkreis auf Route markieren", "1. Phase: Ergebnisse für die (reine) POI-Umkreis-Suche entlang der Route werden markiert durch einen kleinen Kreis."));
                items.add(new OptionsFragment2.MoreItem(1415, null, "Server-Ergebnis markieren", "2. Phase: Server-Auswahl anhand aktueller Preise (günstigste-grün/günstigte on-route-blau/optimale-schwarz) werden markiert durch einen mittleren Kreis, optimale Ergebnisse mit einem Quadrat."));
                items.add(new OptionsFragment2.MoreItem(1416, null, "Routenberechnungsergebnisse markieren", "3. Phase: Finale Auswahl anhand aktueller Preise und Routenberechnung (günstigste-grün/günstigte on-route-blau/optimale-schwarz) werden markiert durch den größten Kreis, optimale Ergebnisse mit dem größten Quadrat."));

                // Summaries of setting rows end with " [current | default]", for example a value
                // of 5 with default 3 gives "... [5 | 3]", so a tester can compare them at a
                // glance.
                items.add(new OptionsFragment2.MoreItem(LevelDetail.getInstance(), LevelDetail.getInstance().getDescription(), LevelDetail.getInstance().getSummary() + " [" + LevelDetail.getInstance().value + " | " + LevelDetail.getInstance().getDefaultValue() + "]"));
                items.add(new OptionsFragment2.MoreItem(MaxForecastMeters.getInstance(), MaxForecastMeters.getInstance().getDescription(), MaxForecastMeters.getInstance().getSummary() + " [" + MaxForecastMeters.getInstance().value + " | " + MaxForecastMeters.getInstance().getDefaultValue() + "]"));

                // Row 1404 has no single setting behind it; its summary shows both RadiusRoute and
                // DetourSecMax in the same "[current | default]" form, separated by " / ".
                items.add(new OptionsFragment2.MoreItem(1404, null, "Suchradius und maximaler Umweg", "Phase 1/3: Definiert den Such-Radius Luftlinie sowie den maximalen Umweg von der Strecke nach links/rechts jeweils (zuerst Erstellung Tile-Sammlung für Filter, dann einzelne POI-Prüfung). ACHTUNG: maximaler Umweg wird erst nach Routenberechnung geprüft, Ergebnis ggf. verworfen und neu berechnet! Radius: [" + RadiusRoute.getInstance().value + " | " + RadiusRoute.getInstance().getDefaultValue() + "] / max. Umweg: [" + DetourSecMax.getInstance().value + " | " + DetourSecMax.getInstance().getDefaultValue() + "]"));
                items.add(new OptionsFragment2.MoreItem(RadiusHighwayPois.getInstance(), RadiusHighwayPois.getInstance().getDescription(), RadiusHighwayPois.getInstance().getSummary() + " [" + RadiusHighwayPois.getInstance().value + " | " + RadiusHighwayPois.getInstance().getDefaultValue() + "]"));
                items.add(new OptionsFragment2.MoreItem(RadiusOnRoutePois.getInstance(), RadiusOnRoutePois.getInstance().getDescription(), RadiusOnRoutePois.getInstance().getSummary() + " [" + RadiusOnRoutePois.getInstance().value + " | " + RadiusOnRoutePois.getInstance().getDefaultValue() + "]"));
                items.add(new OptionsFragment2.MoreItem(SizeResultSet.getInstance(), SizeResultSet.getInstance().getDescription(), SizeResultSet.getInstance().getSummary() + " [" + SizeResultSet.getInstance().value + " | " + SizeResultSet.getInstance().getDefaultValue() + "]"));

                // Row 1407 likewise combines three settings in its summary: LitresToFillRoute,
                // CentsPerKm and FactorDistancePenalty.
                items.add(new OptionsFragment2.MoreItem(1407, null, "Parameter Berechnung Optimum", "Phase 2: Parameter zur Berechnung der optimalen Tankstelle in Relation zur Tankmenge, Luftlinie Umweg und Gesamtkosten Liter: [" + LitresToFillRoute.getInstance().value + " | " + LitresToFillRoute.getInstance().getDefaultValue() + "] / Cents: [" + CentsPerKm.getInstance().value + " | " + CentsPerKm.getInstance().getDefaultValue() + "] / Faktor Luftlinie: [" + FactorDistancePenalty.getInstance().value + " | " + FactorDistancePenalty.getInstance().getDefaultValue() + "]"));

                items.add(new OptionsFragment2.MoreItem(ToleratedDiffToCost.getInstance(), ToleratedDiffToCost.getInstance().getDescription(), ToleratedDiffToCost.getInstance().getSummary() + " [" + ToleratedDiffToCost.getInstance().value + " | " + ToleratedDiffToCost.getInstance().getDefaultValue() + "]"));
                items.add(new OptionsFragment2.MoreItem(OnRouteDetourMax.getInstance(), OnRouteDetourMax.getInstance().getDescription(), OnRouteDetourMax.getInstance().getSummary() + " [" + OnRouteDetourMax.getInstance().value + " | " + OnRouteDetourMax.getInstance().getDefaultValue() + "]"));
                items.add(new OptionsFragment2.MoreItem(CostsPerTenMinutes.getInstance(), CostsPerTenMinutes.getInstance().getDescription(), CostsPerTenMinutes.getInstance().getSummary() + " [" + CostsPerTenMinutes.getInstance().value + " | " + CostsPerTenMinutes.getInstance().getDefaultValue() + "]"));
                items.add(new OptionsFragment2.MoreItem(MaxPriceCalculation.getInstance(), MaxPriceCalculation.getInstance().getTitle(), MaxPriceCalculation.getInstance().getSummary() + " [" + MaxPriceCalculation.getInstance().getValue() + " | " + MaxPriceCalculation.getInstance().getDefaultValue() + "]"));
                items.add(new OptionsFragment2.MoreItem(PriceThresholdNewSelection.getInstance(), PriceThresholdNewSelection.getInstance().getDescription(), PriceThresholdNewSelection.getInstance().getSummary() + " [" + PriceThresholdNewSelection.getInstance().value + " | " + PriceThresholdNewSelection.getInstance().getDefaultValue() + "]"));

                items.add(new OptionsFragment2.MoreItem(RefreshBestPetrolStationsMinutes.getInstance(), RefreshBestPetrolStationsMinutes.getInstance().getDescription(), RefreshBestPetrolStationsMinutes.getInstance().getSummary() + " [" + RefreshBestPetrolStationsMinutes.getInstance().value + " | " + RefreshBestPetrolStationsMinutes.getInstance().getDefaultValue() + "]"));
                items.add(new OptionsFragment2.MoreItem(RefreshBestPetrolStationsKm.getInstance(), RefreshBestPetrolStationsKm.getInstance().getDescription(), RefreshBestPetrolStationsKm.getInstance().getSummary() + " [" + RefreshBestPetrolStationsKm.getInstance().value + " | " + RefreshBestPetrolStationsKm.getInstance().getDefaultValue() + "]"));

                // Every row on this page, number-based or setting-based, is handled by
                // SettingsItemClickListener.
                this.getListView().setOnItemClickListener(new SettingsItemClickListener(this, savedInstanceState));
            }
        } else if (action == 17) {
            // Common settings page. The login row 1701 is placed first for standard builds and
            // near the end for the camping version or variant eight; the two conditions are exact
            // opposites, so the row appears once in every build.
            icon.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_settings_common_audio));
            title.setText(R.string.settingsCommon);
            sub.setText(R.string.settingsCommonDescr);
            if (!AppUtils.isCampingVersion() && !AppUtils.isVariantEight()) {
                items.add(new OptionsFragment2.MoreItem(1701, this.getResources().getDrawable(R.drawable.ic_settings_password), this.getString(R.string.str_optionsfragment_logindata), this.getString(R.string.str_optionsfragment_createaccount)));
            }

            String summary = PoibaseApp.getInstance().getResources().getString(R.string.str_settings_volume_maximize_summary);
            // volumeOut of -1 selects the dont_change wording; any other value passes the summary,
            // a space, the number and "%" to b1_2.h.
            if (AppSettings.volumeOut != -1) {
                summary = b1_2.h(j_2.l(summary, " "), AppSettings.volumeOut, "%");
            } else {
                summary = j_2.e(this, R.string.dont_change, j_2.l(summary, " "));
            }

            items.add(new OptionsFragment2.MoreItem(916, this.getResources().getDrawable(R.drawable.ic_settings_volume), this.getString(R.string.str_optionsfragment_volume_maximize), summary));
            String defaultSummary = PoibaseApp.getInstance().getResources().getString(R.string.settings_priority_summary);

            // The phone row summary shows dont_warn when phoneWarningDisabled is set and
            // do_warning otherwise, each appended after the base text and a space.
            if (AppSettings.phoneWarningDisabled.isFlagSet()) {
                defaultSummary = j_2.e(this, R.string.dont_warn, j_2.l(defaultSummary, " "));
            } else {
                defaultSummary = j_2.e(this, R.string.do_warning, j_2.l(defaultSummary, " "));
            }

            items.add(new OptionsFragment2.MoreItem(917, this.getResources().getDrawable(R.drawable.ic_settings_phone_warning), this.getString(R.string.settings_priority_title), defaultSummary));
            // Row 6 uses the same number as the Bluetooth page's ITEM value.
            items.add(new OptionsFragment2.MoreItem(6, this.getResources().getDrawable(R.drawable.ic_settings_bluetooth), this.getString(R.string.str_optionsfragment_bluetooth), this.getString(R.string.str_optionsfragment_bluetooth_mainsummary)));

            // The language row 914 and the speed unit row 915 are left out in variant eight
            // builds.
            if (!AppUtils.isVariantEight()) {
                items.add(new OptionsFragment2.MoreItem(914, this.getResources().getDrawable(R.drawable.ic_more_web), this.getString(R.string.str_optionsfragment_language), this.getString(R.string.str_optionsfragment_language_summary)));
                items.add(new OptionsFragment2.MoreItem(915, this.getResources().getDrawable(R.drawable.ic_settings_currentness), this.getString(R.string.kmh_or_mph), this.getString(R.string.kmh_or_mph_descr)));
            }
            items.add(new OptionsFragment2.MoreItem(905, this.getResources().getDrawable(R.drawable.ic_settings_spoken_warning), this.getString(R.string.str_optionsfragment_gpsstatus), this.getString(R.string.str_optionsfragment_gpsstatus_summary)));

            items.add(new OptionsFragment2.MoreItem(910, this.getResources().getDrawable(R.drawable.ic_settings_export), this.getString(R.string.export_favorites), this.getString(R.string.export_favorites_description)));
            items.add(new OptionsFragment2.MoreItem(911, this.getResources().getDrawable(R.drawable.ic_settings_import), this.getString(R.string.import_favorites), this.getString(R.string.import_favorites_description)));
            items.add(new OptionsFragment2.MoreItem(1329, this.getResources().getDrawable(R.drawable.ic_settings_speechrecognition), this.getString(R.string.set_dest_per_voice), this.getString(R.string.set_dest_per_voice_descr)));
            if (AppUtils.isCampingVersion() || AppUtils.isVariantEight()) {
                items.add(new OptionsFragment2.MoreItem(1701, this.getResources().getDrawable(R.drawable.ic_settings_password), this.getString(R.string.str_optionsfragment_logindata), this.getString(R.string.str_optionsfragment_createaccount)));
            }
            items.add(new OptionsFragment2.MoreItem(1702, this.getResources().getDrawable(R.drawable.ic_settings_reset), this.getString(R.string.reset), this.getString(R.string.reset_summary)));
            this.getListView().setOnItemClickListener(new OptionsItemClickListener3(this, savedInstanceState));
        } else if (action == 9) {
            icon.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_settings_map));
            title.setText(R.string.str_optionsfragment_display);
            sub.setText(R.string.str_optionsfragment_display_summary);

            // The truck blockings row, built from the TruckBlockingsVisible setting, is shown for
            // route profile 4 or when b1_2.o() returns 3.
            if (RouteProfile.getInstance().getValue() == 4 || b1_2.o() == 3) {
                items.add(new OptionsFragment2.MoreItem(TruckBlockingsVisible.getInstance(), this.getResources().getDrawable(R.drawable.ic_settings_map_blockings)));
            }
            items.add(new OptionsFragment2.MoreItem(901, this.getResources().getDrawable(R.drawable.ic_settings_daynight), this.getString(R.string.str_optionsfragment_mapscheme), this.getString(R.string.str_optionsfragment_mapschemesummary)));
            items.add(new OptionsFragment2.MoreItem(902, this.getResources().getDrawable(R.drawable.ic_settings_androidstatus), this.getString(R.string.str_optionsfragment_statusbar), this.getString(R.string.str_optionsfragment_statusbaronoff)));
            items.add(new OptionsFragment2.MoreItem(913, this.getResources().getDrawable(R.drawable.ic_settings_routenoptionen), this.getString(R.string.searchresult_autozoom), this.getString(R.string.searchresult_autozoom_description)));
            items.add(new OptionsFragment2.MoreItem(903, this.getResources().getDrawable(R.drawable.ic_settings_battery), this.getString(R.string.str_optionsfragment_savebattery), this.getString(R.string.str_optionsfragment_savebattery_summary)));
            items.add(new OptionsFragment2.MoreItem(909, this.getResources().getDrawable(R.drawable.ic_settings_battery), this.getString(R.string.str_optionsfragment_alwayson), this.getString(R.string.str_optionsfragment_alwayson_summary)));

            items.add(new OptionsFragment2.MoreItem(912, this.getResources().getDrawable(R.drawable.ic_marker), this.getString(R.string.cockpit_automatic), this.getString(R.string.cockpit_auto_follow_position)));
            // The speed camera mode row 906 is offered only when
            // FeatureAccess.isPremiumFeatureAllowed() is true.
            if (FeatureAccess.isPremiumFeatureAllowed()) {
                items.add(new OptionsFragment2.MoreItem(906, this.getResources().getDrawable(R.drawable.ic_speedcam), this.getString(R.string.str_optionsfragment_speedcammode), this.getString(R.string.str_optionsfragment_speedcammode_summary)));
            }
            this.getListView().setOnItemClickListener(new OptionsItemClickListener4(this, savedInstanceState));

            // On this page a long click on the title opens the hidden page 907 for every user;
            // there is no account check here, unlike page 1403.
            title.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Intent i = new Intent((BaseActivity) getActivity(), OptionsDetailsActivity.class);
                    i.putExtra("ITEM", 907);
                    startActivity(i);
                    return true;
                }
            });
        } else if (action == 907) {

            // Hidden display page: permissions (908), the AllowSimulation setting, a log file row
            // (918) and Android Auto zoom (919), the last two with fixed English labels; clicks go
            // to HiddenMenuItemClickListener.
            icon.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_settings_daynight));
            title.setText(R.string.str_optionsfragment_hidden_menu);
            sub.setText(R.string.str_optionsfragment_hidden_summary);
            items.add(new OptionsFragment2.MoreItem(908, null, this.getString(R.string.str_optionsfragment_permissions), this.getString(R.string.str_optionsfragment_permissions_summary)));
            items.add(new OptionsFragment2.MoreItem(AllowSimulation.getInstance(), AllowSimulation.getInstance().getTitle(), AllowSimulation.getInstance().getSummary()));
            items.add(new OptionsFragment2.MoreItem(918, null, "Log File", "Log File"));
            items.add(new OptionsFragment2.MoreItem(919, null, "Auto Zoom Android Auto", "Auto Zoom Android Auto"));
            this.getListView().setOnItemClickListener(new HiddenMenuItemClickListener(this, savedInstanceState));
        } else if (action == 2) {
            // Speed limit page. The detail rows are shown only while warnTolerance is set, in the
            // order 205, 202, 203, 207, 204, 206; the list shows rows in add order, not by number.
            icon.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_settings_speedexceed));
            title.setText(R.string.str_optionsfragment_maxspeed);
            sub.setText(R.string.str_optionsfragment_maxspeed_summary);

            items.add(new OptionsFragment2.MoreItem(201, null, this.getString(R.string.str_optionsfragment_show_maxspeed), this.getString(R.string.str_optionsfragment_show_maxspeed_summary)));

            if (AppSettings.warnTolerance.isFlagSet()) {
                items.add(new OptionsFragment2.MoreItem(205, null, this.getString(R.string.str_optionsfragment_maxspeed_acoustic), this.getString(R.string.str_optionsfragment_maxspeed_acoustic_summary)));
                items.add(new OptionsFragment2.MoreItem(202, null, this.getString(R.string.str_optionsfragment_maxspeed_city_tol), this.getString(R.string.str_optionsfragment_maxspeed_city_tol_summary)));
                items.add(new OptionsFragment2.MoreItem(203, null, this.getString(R.string.str_optionsfragment_maxspeed_land_tol), this.getString(R.string.str_optionsfragment_maxspeed_land_tol_summary)));
                items.add(new OptionsFragment2.MoreItem(207, null, this.getString(R.string.str_optionsfragment_maxspeed_short_audio), this.getString(R.string.str_optionsfragment_maxspeed_short_audio_summary)));
                items.add(new OptionsFragment2.MoreItem(204, null, this.getString(R.string.str_optionsfragment_maxspeed_announce), this.getString(R.string.str_optionsfragment_maxspeed_announce_summary)));
                items.add(new OptionsFragment2.MoreItem(206, null, this.getString(R.string.str_optionsfragment_maxspeed_precision), this.getString(R.string.str_optionsfragment_maxspeed_precision_summary)));
            }

            this.getListView().setOnItemClickListener(new OptionItemClickListener(this, savedInstanceState));

        } else if (action == 204) {
            // Speed limit announcement page; rows 20402 to 20405 appear only while
            // maxSpeedAnnounceMode is not set, leaving the mode row 20401 alone otherwise.
            icon.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_settings_speedexceed));
            title.setText(R.string.str_optionsfragment_maxspeed_announce);
            sub.setText(R.string.str_optionsfragment_maxspeed_announce_summary);
            items.add(new OptionsFragment2.MoreItem(20401, null, this.getString(R.string.str_optionsfragment_maxspeed_announce_mode), this.getString(R.string.str_optionsfragment_maxspeed_announce_mode_summary)));

            if (!AppSettings.maxSpeedAnnounceMode.isFlagSet()) {
                items.add(new OptionsFragment2.MoreItem(20403, null, this.getString(R.string.str_optionsfragment_maxspeed_announce_audio), this.getString(R.string.str_optionsfragment_maxspeed_announce_audio_summary)));
                items.add(new OptionsFragment2.MoreItem(20402, null, this.getString(R.string.str_optionsfragment_maxspeed_announce_radius), this.getString(R.string.str_optionsfragment_maxspeed_announce_radius_summary)));
                items.add(new OptionsFragment2.MoreItem(20404, null, this.getString(R.string.str_optionsfragment_maxspeed_announce_exceed), this.getString(R.string.str_optionsfragment_maxspeed_announce_exceed_summary)));
                items.add(new OptionsFragment2.MoreItem(20405, null, this.getString(R.string.str_optionsfragment_maxspeed_announce_highway), this.getString(R.string.str_optionsfragment_maxspeed_announce_highway_summary)));
            }

            this.getListView().setOnItemClickListener(new AnnounceItemClickListener(this, savedInstanceState));

        } else if (action == 3) {
            // Offline data page. Each download row appears only while hasDownloadedData is false
            // for its data type number, and the update rows 305 and 306 only once type 9 data
            // exists. When type 9 data exists, the header summary adds the time of
            // getLatestUpdateTime(1), formatted as dd.MM.yyyy HH:mm:ss in the German locale;
            // otherwise infoUpdate stays empty.
            String summary = this.getString(R.string.str_optionsfragment_downloadoffline);

            String infoUpdate = "";
            boolean hasMapData = OfflinePoiManager.hasDownloadedData(9);

            if (hasMapData) {
                DateFormat format = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.GERMANY);
                infoUpdate = this.getString(R.string.str_optionsfragment_lastupdate) + " " + format.format(new Date(OfflinePoiManager.getLatestUpdateTime(1)));
                summary = this.getString(R.string.str_optionsfragment_configofflinedata) + " " + infoUpdate;
            }

            // Outside the camping version the icon comes from AppUtils.getLockedDrawable; the
            // camping version uses the plain drawable.
            if (!AppUtils.isCampingVersion()) {
                Drawable lockedDrawable = AppUtils.getLockedDrawable(R.drawable.ic_settings_offline_data);
                icon.setImageDrawable(lockedDrawable);
            } else {
                icon.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_settings_offline_data));
            }

            title.setText(R.string.str_optionsfragment_offlinedata);

            sub.setText(summary);
            // hasBasicData is reused below for data types 1, 3, 4, 7 and 9 in turn; each test only
            // guards the row that follows it.
            boolean hasBasicData = OfflinePoiManager.hasDownloadedData(1);

            // Row 301 needs a non-camping build, no type 1 data and a user login.
            if (!AppUtils.isCampingVersion() && !hasBasicData && FeatureAccess.hasUserLogin()) {
                items.add(new OptionsFragment2.MoreItem(301, null, this.getString(R.string.str_optionsfragment_downloadoffline_title), this.getString(R.string.str_optionsfragment_downloadoffline_summary)));
            }

            hasBasicData = OfflinePoiManager.hasDownloadedData(3);

            if (!hasBasicData) {
                if (FeatureAccess.isConnectedOrTrial() || !AppUtils.isVariantEight()) {
                    items.add(new OptionsFragment2.MoreItem(309, null, this.getString(R.string.str_optionsfragment_downloadofflinecamping_title), this.getString(R.string.str_optionsfragment_downloadofflinecamping_summary)));
                }
            }

            hasBasicData = OfflinePoiManager.hasDownloadedData(4);
            // The condition below reduces to "not variant eight": hasCampsitesData can only be
            // true when the build is not variant eight, so row 312 appears for every other build
            // that lacks type 4 data.
            boolean hasCampsitesData = !AppUtils.isVariantEight() && AppUtils.hasProAccess();

            if (!hasBasicData) {
                if (hasCampsitesData || !AppUtils.isVariantEight()) {
                    items.add(new OptionsFragment2.MoreItem(312, null, this.getString(R.string.str_optionsfragment_downloadofflinecampingreviews_title), this.getString(R.string.str_optionsfragment_downloadofflinecampingreviews_summary)));
                }
            }
            hasBasicData = OfflinePoiManager.hasDownloadedData(7);
            if (!hasBasicData) {
                items.add(new OptionsFragment2.MoreItem(310, null, this.getString(R.string.str_optionsfragment_downloadofflinediesel_title), this.getString(R.string.str_optionsfragment_downloadofflinediesel_summary)));
            }
            // Row 308 is premium-only, row 307 is always listed, and row 304 needs premium or
            // premium online.
            if (FeatureAccess.isPremium()) {
                items.add(new OptionsFragment2.MoreItem(308, null, this.getString(R.string.str_optionsfragment_downloadoffline_setcache_title), this.getString(R.string.str_optionsfragment_downloadoffline_setcache_summary)));
            }

            FeatureAccess.isPremium();
            items.add(new OptionsFragment2.MoreItem(307, null, this.getString(R.string.str_optionsfragment_downloadoffline_map_title), this.getString(R.string.str_optionsfragment_downloadoffline_map_summary)));
            if (FeatureAccess.isPremiumOnline() || FeatureAccess.isPremium()) {
                items.add(new OptionsFragment2.MoreItem(304, null, this.getString(R.string.str_optionsfragment_downloadoffline_pois_title), this.getString(R.string.str_optionsfragment_downloadoffline_pois_summary)));
            }
            hasBasicData = OfflinePoiManager.hasDownloadedData(9);

            if (hasBasicData) {
                String updateDescr = this.getString(R.string.str_optionsfragment_updateofflinecams_summary);

                // With pro access outside the camping version, row 305 uses the "plus" update
                // text; otherwise the plain update text is used.
                boolean isTestValid = !AppUtils.isCampingVersion();
                isTestValid = isTestValid && AppUtils.hasProAccess();
                if (isTestValid) {
                    if (AppUtils.isCampingVersion()) {
                        updateDescr = this.getString(R.string.str_optionsfragment_updateofflinecamping_plus_summary);
                    } else {
                        updateDescr = this.getString(R.string.str_optionsfragment_updateofflinecams_plus_summary);
                    }
                }

                if (!AppUtils.isCampingVersion()) {
                    // Row 305's summary is the update text, a line break and infoUpdate, and is
                    // left out in the camping version; row 306 is listed whenever type 9 data
                    // exists.
                    items.add(new OptionsFragment2.MoreItem(305, null, this.getString(R.string.str_optionsfragment_updateofflinecams_title), b1_2.g(updateDescr, "\n", infoUpdate)));
                }

                items.add(new OptionsFragment2.MoreItem(306, null, this.getString(R.string.str_optionsfragment_updateofflinewlan_title), this.getString(R.string.str_optionsfragment_updateofflinewlan_summary)));
            }

            items.add(new OptionsFragment2.MoreItem(311, null, this.getString(R.string.str_optionsfragment_show_traffic_when_offline), this.getString(R.string.str_optionsfragment_show_traffic_when_offline_descr)));

            items.add(new OptionsFragment2.MoreItem(302, null, this.getString(R.string.str_optionsfragment_downloadoffline_reset), this.getString(R.string.str_optionsfragment_downloadoffline_reset_summary)));
            items.add(new OptionsFragment2.MoreItem(303, null, this.getString(R.string.str_optionsfragment_downloadoffline_info), this.getString(R.string.str_optionsfragment_downloadoffline_info_summary)));
            // The click listener receives the header detail view and infoUpdate, so it can work
            // with the header text shown on this page.
            this.getListView().setOnItemClickListener(new OptionsItemClickListener2(this, savedInstanceState, sub, infoUpdate));
        } else if (action == 4) {
            // Background monitoring page. Row 411 (start agent info) is listed only without active
            // monitoring, row 410 only when autostartMode is not 0, and rows 412, 409 and 407 are
            // hidden exactly when autostartMode is 0 and backgroundMonitoring is 2, the state
            // shown as row 3 in showBackgroundOptions.
            Drawable lockedDrawable = AppUtils.getLockedDrawable(R.drawable.ic_settings_background_mode);
            icon.setImageDrawable(lockedDrawable);
            title.setText(R.string.background_monitoring_title);
            sub.setText(R.string.background_monitoring_summary);
            items.add(new OptionsFragment2.MoreItem(403, null, this.getString(R.string.str_optionsfragment_background_mode), this.getString(R.string.str_optionsfragment_background_startagent_summary)));
            if (!PoibaseApp.getInstance().hasActiveMonitoring()) {
                items.add(new OptionsFragment2.MoreItem(411, null, this.getString(R.string.startagent_info), this.getString(R.string.autostart_function_description)));
            }

            if (AppSettings.autostartMode != 0) {
                items.add(new OptionsFragment2.MoreItem(410, null, this.getString(R.string.str_optionsfragment_background_startagent), this.getString(R.string.str_optionsfragment_background_startagent_options_summary)));
            }
            if (AppSettings.backgroundMonitoring != 2 || AppSettings.autostartMode != 0) {
                items.add(new OptionsFragment2.MoreItem(412, null, this.getString(R.string.str_optionsfragment_background_widget), this.getString(R.string.str_optionsfragment_background_widget_options_summary)));

                items.add(new OptionsFragment2.MoreItem(409, null, this.getString(R.string.str_optionsfragment_turnonscreen), this.getString(R.string.str_optionsfragment_turnonscreen_summary)));

                String summary = this.getString(R.string.str_optionsfragment_background_usemap_summary);
                // For premium users the last character of the base summary is cut off and ", "
                // plus the only_if_in_onlinemode text is appended, so the resource text must not
                // be empty. For example, a base text ending in "." becomes "...text, " followed by
                // the online-mode wording.
                if (FeatureAccess.isPremium()) {
                    summary = j_2.e(this, R.string.only_if_in_onlinemode, new StringBuilder().append(summary.substring(0, summary.length() - 1)).append(", "));
                }
                items.add(new OptionsFragment2.MoreItem(407, null, this.getString(R.string.str_optionsfragment_background_usemap), summary));
            }

            this.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Adapter currentAdapter = OptionsFragment2.this.getListAdapter();
                    if (currentAdapter != null) {
                        OptionsFragment2.MoreItem optionItem = (OptionsFragment2.MoreItem) currentAdapter.getItem(position);
                        int action = optionItem.sortOrder;
                        // Without active monitoring, rows 403, 407 and 409 only show the
                        // registration message via b1_2.m. Otherwise 403 opens the mode chooser,
                        // 410 and 412 open their own pages through a new OptionsDetailsActivity
                        // with that number as ITEM, and 407 and 409 open on/off choices for
                        // backgroundUseMap and wakeScreen.
                        if (!PoibaseApp.getInstance().hasActiveMonitoring() && (action == 407 || action == 409 || action == 403)) {
                            b1_2.m(R.string.str_optionsfragment_backgroundregmsg, OptionsFragment2.this.getActivity());
                        } else if (action == 403) {
                            showBackgroundOptions(savedInstanceState);
                        } else if (action == 410 || action == 412) {
                            Intent i = new Intent((BaseActivity) getActivity(), OptionsDetailsActivity.class);
                            i.putExtra("ITEM", action);
                            startActivity(i);
                        } else if (action == 407) {
                            AppUtils.showChoiceDialog(OptionsFragment2.this.getActivity(), OptionsFragment2.this.getString(R.string.load_mapdata), PoibaseApp.getInstance().getString(R.string.str_turn_on), PoibaseApp.getInstance().getString(R.string.str_turn_off), 1, AppSettings.backgroundUseMap, null);
                        } else if (action == 409) {
                            AppUtils.showChoiceDialog(OptionsFragment2.this.getActivity(), PoibaseApp.getInstance().getString(R.string.str_optionsfragment_turnonscreen), PoibaseApp.getInstance().getString(R.string.str_turn_on), PoibaseApp.getInstance().getString(R.string.str_turn_off), 0, AppSettings.wakeScreen, null);
                        } else if (action == 411) {
                            final Intent i = new Intent((BaseActivity) getActivity(), TourStartAgent.class);
                            startActivity(i);
                        }

                    }
                }
            });
        } else if (action == 412) {
            // Overlay widget page; the transparency row 402 is hidden when overlayShow is 3.
            Drawable lockedDrawable = AppUtils.getLockedDrawable(R.drawable.ic_settings_overlay_widget);
            icon.setImageDrawable(lockedDrawable);
            title.setText(R.string.str_optionsfragment_background_widget);
            sub.setText(R.string.str_optionsfragment_background_widget_options_summary);
            items.add(new OptionsFragment2.MoreItem(401, null, this.getString(R.string.str_optionsfragment_background_widget), this.getString(R.string.str_optionsfragment_background_widget_summary)));
            if (AppSettings.overlayShow != 3) {
                items.add(new OptionsFragment2.MoreItem(402, null, this.getString(R.string.str_optionsfragment_background_widget_transp), this.getString(R.string.str_optionsfragment_background_widget_transp_summary)));
            }

            this.getListView().setOnItemClickListener(new WidgetItemClickListener(this, savedInstanceState));

        } else if (action == 410) {
            // Start agent page. Row 406 (Bluetooth devices) appears only in autostartMode 3, while
            // 405, 408 and 411 appear only in other modes, 411 also requiring that camping mode is
            // off; row 404 is always present.
            Drawable lockedDrawable = AppUtils.getLockedDrawable(R.drawable.ic_settings_auto_start);
            icon.setImageDrawable(lockedDrawable);
            title.setText(R.string.str_optionsfragment_background_startagent);
            sub.setText(R.string.str_optionsfragment_background_startagent_options_summary);

            if (AppSettings.autostartMode == 3) {
                items.add(new OptionsFragment2.MoreItem(406, null, this.getString(R.string.str_optionsfragment_background_bluetooth_devices), this.getString(R.string.str_optionsfragment_background_bluetooth_devices_summary)));
            }

            items.add(new OptionsFragment2.MoreItem(404, null, this.getString(R.string.str_optionsfragment_background_startagent_signal), this.getString(R.string.str_optionsfragment_background_startagent_signal_summary)));
            if (AppSettings.autostartMode != 3) {
                items.add(new OptionsFragment2.MoreItem(405, null, this.getString(R.string.str_optionsfragment_background_startagent_symbol), this.getString(R.string.str_optionsfragment_background_startagent_symbol_summary)));
                items.add(new OptionsFragment2.MoreItem(408, null, this.getString(R.string.confidence_startagent), this.getString(R.string.confidence_startagent_description)));
                if (!AppSettings.campingModeEnabled.isFlagSet()) {
                    items.add(new OptionsFragment2.MoreItem(411, null, this.getString(R.string.help_and_infos), this.getString(R.string.help_and_infos_desciption)));
                }
            }
            this.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Adapter currentAdapter = OptionsFragment2.this.getListAdapter();
                    if (currentAdapter != null) {
                        MoreItem optionItem = (MoreItem) currentAdapter.getItem(position);
                        int action = optionItem.sortOrder;
                        if (action == 404) {
                            // Row 404 adds two test buttons under the on/off choice for
                            // startAgentSignal. The "on" test plays through
                            // PoiwarnerService.audioPlayer and does nothing while that field is
                            // null; the "off" test uses PlayExitSoundClickListener.
                            View inflater = View.inflate(getActivity(), R.layout.preferences_buttons, null);
                            Button button = (Button) inflater.findViewById(R.id.btn1);
                            button.setText(R.string.test_play_on);
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    SpeedCameraWarner warner = PoiwarnerService.audioPlayer;
                                    if (warner != null) {
                                        warner.announceText(R.raw.hg, OptionsFragment2.this.getString(R.string.snd_backgroundactivated));
                                    }
                                }
                            });
                            Button button2 = (Button) inflater.findViewById(R.id.btn2);
                            button2.setText(R.string.test_play_off);
                            button2.setOnClickListener(new PlayExitSoundClickListener());
                            AppUtils.showChoiceDialogWithView(OptionsFragment2.this.getActivity(), OptionsFragment2.this.getString(R.string.signal_on_off), PoibaseApp.getInstance().getString(R.string.str_optionsfragment_turnon), PoibaseApp.getInstance().getString(R.string.str_morefragment_turnoff), 0, AppSettings.startAgentSignal, null, inflater);

                        } else if (action == 405) {
                            AppUtils.showChoiceDialog(OptionsFragment2.this.getActivity(), OptionsFragment2.this.getString(R.string.show_symbol), PoibaseApp.getInstance().getString(R.string.str_optionsfragment_turnon), PoibaseApp.getInstance().getString(R.string.str_morefragment_turnoff), 1, AppSettings.showStartAgentSymbol, null);
                        } else if (action == 406) {
                            // Row 406 lets the user pick which paired Bluetooth devices count. Up
                            // to 25 stored addresses are read from preferences; slot 0 uses
                            // "key_bluetooth_adress" and slot i uses "key_bluetooth_adress_i", for
                            // example slot 3 uses "key_bluetooth_adress_3". "-1" marks an empty
                            // slot.
                            SharedPreferences pref = PreferencesHelper.getPreferences(PoibaseApp.getInstance());

                            List<BluetoothDeviceSlot> configured = new ArrayList<>();

                            for (int i = 0; i < 25; i++) {
                                String address = pref.getString("key_bluetooth_adress" + (i == 0 ? "" : "_" + Integer.toString(i)), "-1");
                                BluetoothDeviceSlot deviceSlot = new BluetoothDeviceSlot(address);
                                configured.add(deviceSlot);
                            }

                            // A disabled adapter ends here with an info dialog; no device list is
                            // shown.
                            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                            if (!adapter.isEnabled()) {
                                AppUtils.showInfoDialogOnMain(OptionsFragment2.this.getString(R.string.first_turnon_bluetooth));
                            } else {
                                // On Android 12 and later, reading bonded devices needs
                                // BLUETOOTH_CONNECT. Without it, permissionRequested is reset so
                                // requestRuntimePermissions asks again, and the handler returns;
                                // the user has to tap the row again after granting.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                    if (getActivity() != null && ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                                        ((BaseActivity) getActivity()).permissionRequested = false;
                                        ((BaseActivity) getActivity()).requestRuntimePermissions();
                                        return;
                                    }
                                }
                                Set<BluetoothDevice> devices = adapter.getBondedDevices();
                                ArrayList<BluetoothDevice> deviceArrayList = new ArrayList<BluetoothDevice>(devices);
                                ArrayList<Integer> configuredDevices = new ArrayList<Integer>();
                                List<CharSequence> charSequences = new ArrayList<CharSequence>();
                                charSequences.add(OptionsFragment2.this.getString(R.string.str_all));
                                // Dialog row 0 is "all", so bonded devices start at row 1: the
                                // device at deviceArrayList index k is row k+1. Addresses are
                                // compared without case. For example, with bonded devices [A, B]
                                // and slot 0 holding B's address, configuredDevices becomes [2]
                                // and slot 0's deviceIndex becomes 2.
                                int counter = 1;
                                for (BluetoothDevice device : deviceArrayList) {
                                    charSequences.add(device.getName());
                                    for (int i = 0; i < 25; i++) {
                                        if (device.getAddress().compareToIgnoreCase(configured.get(i).address) == 0) {
                                            configuredDevices.add(counter);
                                            configured.get(i).deviceIndex = counter;
                                            break;
                                        }
                                    }
                                    counter++;
                                }

                                // Slots whose stored address matched no bonded device are reset to
                                // "-1" in the local slot list only; preferences are not written by
                                // this loop.
                                for (int i = 0; i < 25; i++) {
                                    if (configured.get(i).address.compareToIgnoreCase("-1") != 0) {
                                        if (configured.get(i).deviceIndex == -1) {
                                            configured.get(i).address = "-1";
                                        }
                                    }
                                }
                                // When no stored address matches a paired device, the "all" row is
                                // preselected.
                                if (configuredDevices.size() == 0) {
                                    configuredDevices.add(0);
                                }

                                AlertDialog.Builder builder = new ChoiceDialogBuilder(OptionsFragment2.this.getActivity());
                                // counter now equals the number of dialog rows, one per device
                                // plus the "all" row, so every entry of configuredDevices is a
                                // valid index into isChecked.
                                boolean[] isChecked = new boolean[counter];
                                for (int a = 0; a < counter; a++) {
                                    isChecked[a] = false;
                                }
                                for (int element : configuredDevices) {
                                    isChecked[element] = true;
                                }

                                // The multi-choice listener shares configuredDevices and isChecked
                                // and updates them as boxes change; the OK listener gets the same
                                // list plus the preferences and device list, which it can map back
                                // by the row-to-index rule above.
                                builder.setTitle(R.string.bluetooth_recognition_for).setMultiChoiceItems(charSequences.toArray(new CharSequence[charSequences.size()]), isChecked, new BluetoothDeviceMultiChoiceListener(configuredDevices, isChecked)).setPositiveButton(PoibaseApp.getInstance().getString(R.string.str_ok), new BluetoothAddressSaveListener(pref, configuredDevices, deviceArrayList)).setNegativeButton(PoibaseApp.getInstance().getString(R.string.cancel), new DialogNoOpListener());
                                builder.show();
                            }

                        } else if (action == 408) {
                            AlertDialog.Builder builder = new ChoiceDialogBuilder(OptionsFragment2.this.getActivity());
                            View inflater = View.inflate(OptionsFragment2.this.getActivity(), R.layout.dlg_slider_view_confidence, null);
                            final DiscreteSeekBar slider = (DiscreteSeekBar) inflater.findViewById(R.id.slider);
                            TextView currentValue = (TextView) (inflater.findViewById(R.id.curValue));

                            TextView settingsDescriptionView = (TextView) inflater.findViewById(R.id.settingsDescr);
                            settingsDescriptionView.setText(R.string.when_to_recognize_driving);
                            settingsDescriptionView.setVisibility(View.VISIBLE);
                            TextView leftSide = (TextView) inflater.findViewById(R.id.leftSide);
                            TextView rightSide = (TextView) inflater.findViewById(R.id.rightSide);
                            leftSide.setText(R.string.faster_recognition);
                            rightSide.setText(R.string.less_starterrors);
                            // The confidence slider runs from 40 to 100 and shows values with a
                            // percent sign, for example 75 as "75%"; the starting value is
                            // AppSettings.autostartConfidence and AutostartConfidenceClickListener
                            // reads the slider when OK is pressed.
                            slider.setMin(40);
                            slider.setMax(100);
                            slider.setIndicatorFormatter("%d%%");
                            currentValue.setText(AppSettings.autostartConfidence + "%");
                            currentValue.setVisibility(View.VISIBLE);
                            slider.setProgress(AppSettings.autostartConfidence);
                            slider.setOnProgressChangeListener(new SeekBarPercentListener(currentValue));
                            builder.setView(inflater);
                            builder.setTitle(R.string.confidence_of_startagent).setPositiveButton(PoibaseApp.getInstance().getString(R.string.str_ok), new AutostartConfidenceClickListener(slider)).setNegativeButton(PoibaseApp.getInstance().getString(R.string.cancel), new EmptyClickListener()).setOnCancelListener(new EmptyCancelListener());
                            builder.show();

                        } else if (action == 411) {
                            final Intent i = new Intent((BaseActivity) getActivity(), TourStartAgent.class);
                            startActivity(i);
                        }
                    }
                }
            });

        } else if (action == 8) {
            // Smartwatch page. Switching the watch on (801) while autostartMode is 0 triggers a
            // wearables info dialog after the choice is done; the votes row 802 only shows the
            // registration message via b1_2.m without active monitoring.
            Drawable lockedDrawable = AppUtils.getLockedDrawable(R.drawable.ic_more_smartwatch);
            icon.setImageDrawable(lockedDrawable);
            title.setText(R.string.str_optionsfragment_smartwatch);
            sub.setText(R.string.str_optionsfragment_smartwatchsummary);
            items.add(new OptionsFragment2.MoreItem(801, null, this.getString(R.string.str_optionsfragment_smartwatch), this.getString(R.string.str_optionsfragment_smartwatchsummary)));
            items.add(new OptionsFragment2.MoreItem(802, null, this.getString(R.string.str_optionsfragment_smartwatch_vote), this.getString(R.string.str_optionsfragment_smartwatch_votesummary)));

            this.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Adapter currentAdapter = OptionsFragment2.this.getListAdapter();
                    if (currentAdapter != null) {
                        OptionsFragment2.MoreItem optionItem = (OptionsFragment2.MoreItem) currentAdapter.getItem(position);
                        int action = optionItem.sortOrder;
                        if (action == 801) {
                            AppUtils.showChoiceDialog(OptionsFragment2.this.getActivity(), PoibaseApp.getInstance().getString(R.string.str_optionsfragment_smartwatch), PoibaseApp.getInstance().getString(R.string.str_optionsfragment_turnon), PoibaseApp.getInstance().getString(R.string.str_morefragment_turnoff), 0, AppSettings.smartwatchEnabled, new AppUtils.ResultCallback() {
                                @Override
                                public void onDone() {
                                    if (AppSettings.smartwatchEnabled.isFlagSet() && AppSettings.autostartMode == 0) {
                                        AppUtils.showInfoDialogOnMain(OptionsFragment2.this.getString(R.string.str_optionsfragment_wearablesinfo));
                                    }
                                }
                            });

                        } else if (action == 802) {
                            if (!PoibaseApp.getInstance().hasActiveMonitoring()) {
                                b1_2.m(R.string.str_optionsfragment_smartwatchregmsg, OptionsFragment2.this.getActivity());
                            } else {
                                AppUtils.showChoiceDialog(OptionsFragment2.this.getActivity(), OptionsFragment2.this.getString(R.string.speedcam_votes), PoibaseApp.getInstance().getString(R.string.str_turn_on), PoibaseApp.getInstance().getString(R.string.str_turn_off), 1, AppSettings.smartwatchVotes, null);
                            }
                        }
                    }
                }
            });

        } else if (action == 13) {
            // Routing page. Routing settings are loaded from storage first so every summary
            // reflects the saved values. Which rows appear depends on the route profile and
            // b1_2.o(): road options for profile 0 or o() 3 or 4, the public transit row for o() 1
            // or 2, neither otherwise.
            AppSettings.loadRoutingSettings(this.getActivity());
            icon.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_settings_routenoptionen));
            title.setText(R.string.route_calculation_short);
            sub.setText(R.string.route_calculation_descr);

            items.add(new OptionsFragment2.MoreItem(1326, null, this.getString(R.string.navigation_home), this.getString(R.string.navigation_home_descr)));
            items.add(new OptionsFragment2.MoreItem(1327, null, this.getString(R.string.androidAutoSettings), this.getString(R.string.androidAutoSettingsDescr)));
            items.add(new OptionsFragment2.MoreItem(1323, null, this.getString(R.string.navigation_guidance), this.getString(R.string.routeguidance_settings_descr)));

            // Row 1301's title is the word "profile", a space and the label of the current route
            // profile, joined via j_2.j.
            String summary = this.getString(R.string.profile) + " ";
            summary = j_2.j(summary, RouteProfile.getInstance().getLabel(RouteProfile.getInstance().getValue()));

            items.add(new OptionsFragment2.MoreItem(1301, null, summary, this.getString(R.string.choose_trafficway)));

            // Vehicle data row 1325 is offered for profile 3 or when b1_2.o() returns 4.
            if (RouteProfile.getInstance().getValue() == 3 || b1_2.o() == 4) {
                items.add(new OptionsFragment2.MoreItem(1325, null, this.getString(R.string.vehicleData), this.getString(R.string.vehicleDataDescr)));
            }

            summary = "";
            // The calculation type row 1302 is left out when b1_2.o() is 1 or 2. Values 0, 1 and 2
            // append fastest, shortest or economic; any other value leaves the summary as the
            // "route: " prefix.
            if (b1_2.o() != 1 && b1_2.o() != 2) {

                summary = this.getString(R.string.route) + ": ";
                if (RouteCalculationType.getInstance().getValue() == 0) {
                    summary = j_2.e(this, R.string.fastest, j_2.k(summary));
                } else if (RouteCalculationType.getInstance().getValue() == 1) {
                    summary = j_2.e(this, R.string.shortest, j_2.k(summary));
                } else if (RouteCalculationType.getInstance().getValue() == 2) {
                    summary = j_2.e(this, R.string.economic, j_2.k(summary));
                }

                items.add(new OptionsFragment2.MoreItem(1302, null, summary, this.getString(R.string.route_calculation)));
            }

            // A maximum speed of 254 is shown as "none"; any other value is shown as the number
            // with " kmh", for example 120 gives "title: 120 kmh".
            items.add(new OptionsFragment2.MoreItem(RouteMaxSpeed.getInstance(), RouteMaxSpeed.getInstance().getTitle() + ": " + (RouteMaxSpeed.getInstance().getValue() == 254 ? this.getString(R.string.none) : (RouteMaxSpeed.getInstance().getValue() + " kmh")), RouteMaxSpeed.getInstance().getSummary()));

            if (RouteProfile.getInstance().getValue() == 0 || b1_2.o() == 3 || b1_2.o() == 4) {

                if (AppSettings.trafficCalc == 0) {
                    summary = this.getString(R.string.dont_use_trafficsituation);
                } else if (AppSettings.trafficCalc == 1) {
                    summary = this.getString(R.string.use_traffic_main_only);
                } else if (AppSettings.trafficCalc == 2) {
                    summary = this.getString(R.string.use_traffic_realtimedata);
                }

                items.add(new OptionsFragment2.MoreItem(1322, null, summary, this.getString(R.string.route_calculation_info)));
                // The diesel summary uses the same codes as showDieselBanDialog: 0, 4, 5, 6 and
                // 104, 105, 106.
                if (AppSettings.euroDiesel == 0) {
                    summary = this.getString(R.string.dont_use_diesel_ban);
                } else if (AppSettings.euroDiesel == 4) {
                    summary = this.getString(R.string.diesel_is_euro4);
                } else if (AppSettings.euroDiesel == 5) {
                    summary = this.getString(R.string.diesel_is_euro5);
                } else if (AppSettings.euroDiesel == 6) {
                    summary = this.getString(R.string.diesel_is_euro6);
                } else if (AppSettings.euroDiesel == 104) {
                    summary = this.getString(R.string.diesel_is_euro4_truck);
                } else if (AppSettings.euroDiesel == 105) {
                    summary = this.getString(R.string.diesel_is_euro5_truck);
                } else if (AppSettings.euroDiesel == 106) {
                    summary = this.getString(R.string.diesel_is_euro6_truck);
                }
                items.add(new OptionsFragment2.MoreItem(1324, null, summary, this.getString(R.string.diesel_ban_info)));

                // The environment zone row reads "title: " followed by dont_use when the class is
                // 0 and avoid for any other value.
                summary = EnvironmentZonesClass.getInstance().getTitle();
                if (EnvironmentZonesClass.getInstance().getValue() == 0) {
                    summary = j_2.e(this, R.string.dont_use, j_2.l(summary, ": "));
                } else {
                    summary = j_2.e(this, R.string.avoid, j_2.l(summary, ": "));
                }
                items.add(new OptionsFragment2.MoreItem(EnvironmentZonesClass.getInstance(), summary, EnvironmentZonesClass.getInstance().getSummary()));

                // Rows 1303 to 1309 each show the allowed or not-allowed wording of one avoidance
                // flag, in the order highways, toll roads, ferries, tunnels, dirt roads, car
                // shuttle trains.
                if (AppSettings.dontAllowHighways.isFlagSet()) {
                    summary = this.getString(R.string.highways_not_allowed);
                } else {
                    summary = this.getString(R.string.highways_allowed);
                }
                items.add(new OptionsFragment2.MoreItem(1303, null, summary, this.getString(R.string.use_highways)));

                if (AppSettings.dontAllowTollRoads.isFlagSet()) {
                    summary = this.getString(R.string.toll_fee_roads_not_allowed);
                } else {
                    summary = this.getString(R.string.toll_fee_roads_allowed);
                }
                items.add(new OptionsFragment2.MoreItem(1304, null, summary, this.getString(R.string.use_toll_fee_roads)));

                if (AppSettings.dontAllowFerries.isFlagSet()) {
                    summary = this.getString(R.string.ferries_not_allowed);
                } else {
                    summary = this.getString(R.string.ferries_allowed);
                }
                items.add(new OptionsFragment2.MoreItem(1305, null, summary, this.getString(R.string.use_ferries)));

                if (AppSettings.dontAllowTunnels.isFlagSet()) {
                    summary = this.getString(R.string.tunnels_not_allowed);
                } else {
                    summary = this.getString(R.string.tunnels_allowed);
                }
                items.add(new OptionsFragment2.MoreItem(1306, null, summary, this.getString(R.string.use_tunnels)));

                if (AppSettings.dontAllowDirtRoads.isFlagSet()) {
                    summary = this.getString(R.string.dirty_roads_not_allowed);
                } else {
                    summary = this.getString(R.string.dirty_roads_allowed);
                }
                items.add(new OptionsFragment2.MoreItem(1307, null, summary, this.getString(R.string.use_dirty_roads)));

                if (AppSettings.dontAllowCarShuttleTrains.isFlagSet()) {
                    summary = this.getString(R.string.car_train_not_allowed);
                } else {
                    summary = this.getString(R.string.car_train_allowed);
                }
                items.add(new OptionsFragment2.MoreItem(1309, null, summary, this.getString(R.string.use_car_trains)));
            } else if (b1_2.o() == 1 || b1_2.o() == 2) {
                if (AppSettings.dontAllowPublicTransit.isFlagSet()) {
                    summary = this.getString(R.string.public_traffic_not_allowed);
                } else {
                    summary = this.getString(R.string.public_traffic_allowed);
                }
                items.add(new OptionsFragment2.MoreItem(1310, null, summary, this.getString(R.string.use_public_traffic)));

            }

            this.getListView().setOnItemClickListener(new OptionsItemClickListener5(this, savedInstanceState));
        } else if (action == 1327) {
            // Android Auto page: the AndroidAutoZoom setting row and the click tone row 1328; the
            // header icon is not changed here.
            title.setText(this.getString(R.string.androidAutoSettings));
            sub.setText(this.getString(R.string.androidAutoSettingsDescr));

            items.add(new OptionsFragment2.MoreItem(AndroidAutoZoom.getInstance()));

            items.add(new OptionsFragment2.MoreItem(1328, null, this.getString(R.string.dontPlayToneClick), this.getString(R.string.dontPlayToneClickDescr)));

            this.getListView().setOnItemClickListener(new SettingsItemClickListener2(this, savedInstanceState));

        } else if (action == 16) {
            // Vehicle data page. Numbers use the German locale, so a decimal comma appears: a
            // weight of 7.5 is shown as "7,5t" and a height of 2.5 as "2,50m". Weight, axle weight
            // and length use one decimal, height and width two.
            String truckTitle = RouteProfile.getInstance().getLabel(RouteProfile.getInstance().getValue());
            title.setText(this.getString(R.string.data) + " " + truckTitle);
            sub.setText(this.getString(R.string.vehicleDataDescr));
            items.add(new OptionsFragment2.MoreItem(1318, null, this.getString(R.string.maximum_weight_total) + " " + String.format(Locale.GERMANY, "%.1f", RouteProfile.getInstance().getWeightRange().value) + "t", String.format(this.getString(R.string.max_weight_in_tons), truckTitle)));

            items.add(new OptionsFragment2.MoreItem(1319, null, this.getString(R.string.truck_weight_ax) + " " + String.format(Locale.GERMANY, "%.1f", RouteProfile.getInstance().getWeightPerAxleRange().value) + "t", this.getString(R.string.truck_weight_ax_in_tons)));

            items.add(new OptionsFragment2.MoreItem(1317, null, this.getString(R.string.length) + " " + String.format(Locale.GERMANY, "%.1f", RouteProfile.getInstance().getLengthRange().value) + "m", String.format(this.getString(R.string.length_in_meters), truckTitle)));

            items.add(new OptionsFragment2.MoreItem(1315, null, this.getString(R.string.height) + " " + String.format(Locale.GERMANY, "%.2f", RouteProfile.getInstance().getHeightRange().value) + "m", String.format(this.getString(R.string.height_in_meters), truckTitle)));

            items.add(new OptionsFragment2.MoreItem(1316, null, this.getString(R.string.truck_width) + " " + String.format(Locale.GERMANY, "%.2f", RouteProfile.getInstance().getWidthRange().value) + "m", String.format(this.getString(R.string.truck_width_in_meters), truckTitle)));

            items.add(new OptionsFragment2.MoreItem(1320, null, this.getString(R.string.truck_trailer) + " " + RouteProfile.getInstance().getTrailerCountRange().getValue(), this.getString(R.string.number_trailers)));

            // The dangerous goods row 1321 appears only for route profile 3, with its classes
            // described by AppSettings.describeGoodsClasses.
            if (RouteProfile.getInstance().getValue() == 3) {

                items.add(new OptionsFragment2.MoreItem(1321, null, this.getString(R.string.danger_goods) + " " + AppSettings.describeGoodsClasses(DangerGoods.getInstance().getValue()), this.getString(R.string.containing_danger_goods)));
            }

            this.getListView().setOnItemClickListener(new RouteProfileItemClickListener(this, savedInstanceState));

        } else if (action == 1323) {
            // Guidance page. Row numbers here overlap with the routing page (1324 to 1328); that
            // is fine because each page has its own click listener that only sees its own rows.
            // Row 1325 needs subscription access and requires that camping mode and
            // hidePriorityOption are both off.
            icon.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_settings_spoken_warning));
            title.setText(this.getString(R.string.navigation_guidance_title));
            sub.setText(this.getString(R.string.routeguidance_settings_descr));

            items.add(new OptionsFragment2.MoreItem(1324, null, this.getString(R.string.navigation_guidance), this.getString(R.string.navigation_guidance_desc)));

            if (FeatureAccess.hasSubscriptionAccess() && !AppSettings.campingModeEnabled.isFlagSet() && !AppSettings.hidePriorityOption.isFlagSet()) {
                items.add(new OptionsFragment2.MoreItem(1325, null, this.getString(R.string.settings_priority_title), this.getString(R.string.priority_guidance)));
            }

            items.add(new OptionsFragment2.MoreItem(1326, null, this.getString(R.string.first_guidance), this.getString(R.string.timing_first_guidance)));

            items.add(new OptionsFragment2.MoreItem(1327, null, this.getString(R.string.second_guidance), this.getString(R.string.timing_second_guidance)));

            items.add(new OptionsFragment2.MoreItem(1328, null, this.getString(R.string.guidance_detailed_or_short), this.getString(R.string.guidance_detailed_or_short_descr)));

            this.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                    Adapter currentAdapter = OptionsFragment2.this.getListAdapter();
                    if (currentAdapter != null) {
                        OptionsFragment2.MoreItem optionItem = (OptionsFragment2.MoreItem) currentAdapter.getItem(position);
                        int action = optionItem.sortOrder;
                        if (action == 1324) {
                            AppUtils.showChoiceDialog(OptionsFragment2.this.getActivity(), OptionsFragment2.this.getString(R.string.navigation_guidance), OptionsFragment2.this.getString(R.string.str_turn_on), OptionsFragment2.this.getString(R.string.str_turn_off), 1, AppSettings.navigationGuidance, new NoOpCallback());
                        } else if (action == 1325) {
                            AppUtils.showChoiceDialog(OptionsFragment2.this.getActivity(), OptionsFragment2.this.getString(R.string.settings_priority_title), OptionsFragment2.this.getString(R.string.route_guidance), OptionsFragment2.this.getString(R.string.str_optionsfragment_speedcamwarning), 1, AppSettings.guidancePriority, null);
                        } else if (action == 1326) {
                            // First announcement timing: 15 to 26 seconds with a deactivate
                            // checkbox. The callback stores the checkbox into
                            // firstGuidanceDisabled, the seconds into guidanceFirst, then saves
                            // routing settings.
                            showSliderDialog(OptionsFragment2.this, OptionsFragment2.this.getActivity(), AppSettings.guidanceFirst, OptionsFragment2.this.getString(R.string.timing_first_guidance_short), OptionsFragment2.this.getString(R.string.timing_in_seconds), 15, 26, OptionsFragment2.this.getString(R.string.deactivate), AppSettings.firstGuidanceDisabled.isFlagSet(), new ValueCallback() {
                                @Override
                                public void onValueChanged(int value, boolean checkBoxBold) {
                                    AppSettings.firstGuidanceDisabled.setFlag(checkBoxBold, 2);
                                    AppSettings.guidanceFirst = value;

                                    AppSettings.saveRoutingSettings(OptionsFragment2.this.getActivity());
                                }
                            });
                        } else if (action == 1327) {
                            // Second announcement timing: 3 to 8 seconds, stored into
                            // secondGuidanceDisabled and guidanceSecond in the same order and
                            // saved the same way.
                            showSliderDialog(OptionsFragment2.this, OptionsFragment2.this.getActivity(), AppSettings.guidanceSecond, OptionsFragment2.this.getString(R.string.timing_second_guidance_short), OptionsFragment2.this.getString(R.string.timing_in_seconds), 3, 8, OptionsFragment2.this.getString(R.string.deactivate), AppSettings.secondGuidanceDisabled.isFlagSet(), new ValueCallback() {
                                @Override
                                public void onValueChanged(int value, boolean checkBoxBold) {
                                    AppSettings.secondGuidanceDisabled.setFlag(checkBoxBold, 2);
                                    AppSettings.guidanceSecond = value;
                                    AppSettings.saveRoutingSettings(OptionsFragment2.this.getActivity());
                                }
                            });
                        } else if (action == 1328) {
                            // The two detail flags are encoded as a row index matching the dialog
                            // order: neither gives 0, only first gives 1, only second gives 2,
                            // both give 3.
                            int result = 0;
                            if (AppSettings.detailedFirstGuidance.isFlagSet() && !AppSettings.detailedSecondGuidance.isFlagSet()) {
                                result = 1;
                            } else if (!AppSettings.detailedFirstGuidance.isFlagSet() && AppSettings.detailedSecondGuidance.isFlagSet()) {
                                result = 2;
                            } else if (AppSettings.detailedFirstGuidance.isFlagSet() && AppSettings.detailedSecondGuidance.isFlagSet()) {
                                result = 3;
                            }

                            final AtomicInteger choice = new AtomicInteger(result);
                            AlertDialog.Builder builder = new ChoiceDialogBuilder(OptionsFragment2.this.getActivity());
                            // This dialog has no cancel button; DialogChoiceApplyListener receives
                            // the choice holder that ChoiceStoreListener3 updates on each tap.
                            builder.setTitle(R.string.detailed_guidance).setSingleChoiceItems(new CharSequence[]{OptionsFragment2.this.getString(R.string.for_none), OptionsFragment2.this.getString(R.string.only_first), OptionsFragment2.this.getString(R.string.only_second), OptionsFragment2.this.getString(R.string.for_both)}, choice.get(), new ChoiceStoreListener3(choice)).setPositiveButton(PoibaseApp.getInstance().getString(R.string.str_ok), new DialogChoiceApplyListener(choice));
                            builder.show();
                        }
                    }
                }
            });
        }

        // After a nested page closes, OptionsDetailsActivity can ask for a dialog to be reopened.
        // The background flag is checked first; the diesel flag is only queried when the
        // background flag returned false, so at most one dialog opens.
        boolean returnWithBackgroundDialog = false;
        if (this.getActivity() instanceof OptionsDetailsActivity) {
            returnWithBackgroundDialog = ((OptionsDetailsActivity) this.getActivity()).takeBackgroundSettingsFlag();
        }
        if (returnWithBackgroundDialog) {
            showBackgroundOptions(savedInstanceState);
        } else {
            boolean returnWithDieselDialog = false;
            if (this.getActivity() instanceof OptionsDetailsActivity) {
                returnWithDieselDialog = ((OptionsDetailsActivity) this.getActivity()).takeDieselSettingsFlag();
            }
            if (returnWithDieselDialog) {
                showDieselBanDialog(savedInstanceState);
            }
        }

        // Shows the rows that were appended to items after the new adapter was set.
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Only request code 7832287 clears the app-wide PoibaseApp.dialogShown flag; other results are
     * handled by the superclass.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 7832287) {
            PoibaseApp.dialogShown = false;
        }
    }

    /**
     * Progress values from 0 to 100 show the download percentage with an animated icon and restart
     * the progress timer. Any value above 100 means the operation has finished: the static
     * offline-data icon comes back and no timer is restarted. For example, onInstallComplete passes
     * 101.
     */
    @Override
    public final void onProgress(int percent) {
        // The same percentage arriving twice is dropped, so the UI is touched only on a real
        // change. A caller that must force a redraw resets lastProgress to -1 first, as
        // onGetPackagesComplete does before calling onProgress(0).
        if ((this.lastProgress != percent) && (getActivity() != null)) {
            // lastProgress is updated here on the calling thread, before the UI work runs, so a
            // second call with the same value is dropped even if the first redraw has not happened
            // yet.
            this.lastProgress = percent;

            // The view work is posted to the UI thread because map loader callbacks may arrive on
            // other threads.
            FragmentActivity hostActivity = this.getActivity();
            if (hostActivity != null) {
                hostActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Activity activity = (Activity) hostActivity;
                        TextView detailTextView = (TextView) activity.findViewById(R.id.detail);
                        ImageView iconView = (ImageView) activity.findViewById(R.id.icon);
                        String summary = PoibaseApp.getInstance().getString(R.string.str_optionsfragment_downloadoffline);

                        // For 0 to 100 the detail text becomes the offline download text, a line
                        // break and "update_download_mapdata N%", for example "... 37%"; at
                        // exactly 100 a lower-case "(please wait..)" is appended, since
                        // installation follows the download.
                        if (percent <= 100) {
                            summary = j_2.l(summary, "\n") + PoibaseApp.getInstance().getString(R.string.update_download_mapdata) + " " + percent + "%";
                            if (percent == 100) {
                                summary = j_2.l(summary, " (") + PoibaseApp.getInstance().getString(R.string.please_wait).toLowerCase() + "..)";
                            }

                            // The icon's tag records whether the animation is showing. The
                            // animated drawable is set and started only when the tag is missing or
                            // false, so later percentages change only the text and do not restart
                            // the animation.
                            boolean showAnimFlag = iconView.getTag() != null;
                            showAnimFlag = showAnimFlag && ((Boolean) iconView.getTag());
                            if (!showAnimFlag) {
                                iconView.setTag(true);
                                Drawable loadingImage = getResources().getDrawable(R.drawable.custom_progress_dialog_animation);
                                iconView.setImageDrawable(loadingImage);
                                Drawable drawable = iconView.getDrawable();
                                AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
                                animationDrawable.start();
                                iconView.invalidate();
                            }

                        } else {
                            // Above 100 the static icon comes back when the tag is missing or
                            // true, and the tag becomes false; with the tag already false the icon
                            // is left alone. For example, the sequence 0, 37, 101 starts the
                            // animation, updates the text, then shows the static icon.
                            boolean showAnimFlag = iconView.getTag() == null;
                            showAnimFlag = showAnimFlag || ((Boolean) iconView.getTag());
                            if (showAnimFlag) {
                                iconView.setTag(false);
                                iconView.setImageDrawable(getResources().getDrawable(R.drawable.ic_settings_offline_data));
                                iconView.invalidate();
                            }
                        }

                        detailTextView.setText(summary);
                        detailTextView.invalidate();
                    }
                });
            }

        }
        // The timer is cancelled on every call, even when the percentage was dropped as a
        // duplicate, and is restarted on the main looper only for 0 to 100, so 101 leaves no timer
        // running.
        if (progressTimer != null) {
            progressTimer.cancel();
        }
        if (percent <= 100) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new StartTimerTask());
        }
    }

    @Override
    public final void onStop() {
        int action = -1;
        if (getActivity() != null) {
            Intent arguments = getActivity().getIntent();
            if (arguments != null) {
                action = arguments.getIntExtra("ITEM", -1);
            }
        }
        if (action == 13 && !recalcDialogShown && RouteManager.getActiveMapRoute() != null && RouteManager.getActiveMapRoute().getRoute() != null) {
            FragmentActivity hostActivity = getActivity();
            ConfirmDialog confirmDialog = new ConfirmDialog(hostActivity, PoibaseApp.getInstance().getString(R.string.recalculate_routing), 2);
            confirmDialog.listener = new RouteRecalcCallback(hostActivity);
            confirmDialog.show();
        }
        super.onStop();
    }

    /**
     * Displays a suitable message depending on download/installation outcome.
     */
    public final void showResultError(final MapLoader.ResultCode resultCode) {

        // Only OPERATION_SUCCESSFUL and NO_UPDATE_TO_PERFORM count as success and leave
        // pendingMapIds untouched. Four failures have their own text; any other code shows
        // err_map_action followed by the code's name and a closing parenthesis.
        if (resultCode != MapLoader.ResultCode.OPERATION_SUCCESSFUL && resultCode != MapLoader.ResultCode.NO_UPDATE_TO_PERFORM) {
            if (resultCode == MapLoader.ResultCode.NO_CONNECTIVITY) {
                AppUtils.showInfoDialogOnMain(PoibaseApp.getInstance().getString(R.string.no_connectivity_map_server));
            } else if (resultCode == MapLoader.ResultCode.NOT_ENOUGH_DISK_SPACE) {
                AppUtils.showInfoDialogOnMain(PoibaseApp.getInstance().getString(R.string.err_not_enough_space));
            } else if (resultCode == MapLoader.ResultCode.SERVER_NOT_RESPONDING) {
                AppUtils.showInfoDialogOnMain(PoibaseApp.getInstance().getString(R.string.err_mapserver_not_answering));
            } else if (resultCode == MapLoader.ResultCode.OPERATION_BUSY) {
                AppUtils.showInfoDialogOnMain(PoibaseApp.getInstance().getString(R.string.err_map_blocked_other_activity));
            } else {
                AppUtils.showInfoDialogOnMain(PoibaseApp.getInstance().getString(R.string.err_map_action) + resultCode.name() + ")");
            }
            // Any failure drops the pending selection, so later onUninstallComplete and
            // onGetPackagesComplete calls do nothing for it.
            this.pendingMapIds = null;
        }
    }

    @Override
    public final void onGetPackagesComplete(MapUpdateManager mapUpdateManager, MapPackage mapPackage, MapLoader.ResultCode installationResult) {
        if (progressTimer != null) {
            progressTimer.cancel();
        }
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).showProgress(false);
        }

        if (this.pendingMapIds != null) {
            this.lastProgress = -1;
            this.onProgress(0);
            mapUpdateManager.uninstallPackages(this.pendingMapIds, mapPackage);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Update-check results are ignored by this fragment.
     */
    @Override
    public final void onCheckComplete(MapUpdateManager mapUpdateManager, boolean found, String info, String detail, MapLoader.ResultCode resultCode) {
    }

    /**
     * Implemented inline by the guidance page to store the chosen seconds and the deactivate
     * checkbox state after the slider dialog is confirmed.
     */
    public interface ValueCallback {
        void onValueChanged(int value, boolean checkboxBoldFlag);
    }

    /**
     * One stored Bluetooth slot used while building the device dialog: address is "-1" for an
     * empty slot, and deviceIndex stays -1 until the address matches a bonded device, when it
     * becomes that device's dialog row (1 or higher).
     */
    public static final class BluetoothDeviceSlot {

        public String address;
        public int deviceIndex;

        public BluetoothDeviceSlot(String address) {
            this.address = address;
            this.deviceIndex = -1;
        }
    }
}
