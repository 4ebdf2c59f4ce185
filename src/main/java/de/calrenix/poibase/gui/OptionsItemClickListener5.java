/*
 * Dispatches taps on the options list. Each tapped MoreItem either opens its own numeric range
 * seek bar or enum radio dialog, or, by its sortOrder code, a specific dialog or activity. Each
 * dialog gets a small callback object that holds this listener and, once confirmed, reruns
 * OptionsFragment2.runActivityCreated with the same fragment and args. The fragment and bundle
 * captured here are therefore shared by all those callbacks. In the two single-choice dialogs, the
 * tapped row passes through an AtomicInteger that a select listener writes and a confirm listener
 * reads.
 */
package de.calrenix.poibase.gui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import app.outline.b1_2;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.services.AppSettings;
import de.calrenix.poibase.settings.values.routing.RouteCalculationType;
import de.calrenix.poibase.settings.values.routing.RouteProfile;

import app.routing.AppUtils;
import app.routing.ChoiceDialogBuilder;
import app.routing.MapUpdateManager;

import java.util.concurrent.atomic.AtomicInteger;

public final class OptionsItemClickListener5 implements AdapterView.OnItemClickListener {

    /**
     * Read by every callback that takes this listener, through its outer field, to rerun the
     * options setup.
     */
    public final OptionsFragment2 fragment;
    public final Bundle args;

    public OptionsItemClickListener5(final OptionsFragment2 fragment, final Bundle args) {
        this.fragment = fragment;
        this.args = args;
    }

    @Override
    public final void onItemClick(final AdapterView<?> adapter, final View view, final int index, long position) {
        // With no adapter there is no item to resolve, so the tap is ignored.
        if (fragment.getListAdapter() != null) {
            // The cast requires the adapter to hold MoreFragment2.MoreItem objects. The index is
            // the tapped row.
            MoreFragment2.MoreItem selectedItem = (MoreFragment2.MoreItem) fragment.getListAdapter().getItem(index);
            // A numeric range wins over an enum radio. Only items with neither reach the sortOrder
            // branches.
            if (selectedItem.numericRange != null) {
                selectedItem.numericRange.showSeekbar(fragment.getActivity(), new RangeSeekbarPositiveCallback(this));
            } else if (selectedItem.enumRadio != null) {
                selectedItem.enumRadio.showDialog(fragment.getActivity(), new RadioRefreshCallback(this));
            } else {
                // A sort order not matched below opens nothing, so tapping such an item has no
                // effect.
                int itemSortOrder = selectedItem.sortOrder;
                // Sort order 1327 needs active monitoring. Without it, b1_2.m is called with the
                // offline registration message instead of opening the details activity.
                if (itemSortOrder == 1327) {
                    if (!PoibaseApp.getInstance().hasActiveMonitoring()) {
                        b1_2.m(R.string.str_optionsfragment_offlineregistermsg, fragment.getActivity());
                    } else {
                        // OptionsDetailsActivity receives the code in the ITEM extra; here it
                        // equals the sort order.
                        Intent intent = new Intent((BaseActivity) fragment.getActivity(), OptionsDetailsActivity.class);
                        intent.putExtra("ITEM", 1327);
                        fragment.startActivity(intent);
                    }
                } else if (itemSortOrder == 1301) {
                    // Confirming the route profile leads to a restart prompt through
                    // CampingRestartRadioListener.
                    RouteProfile.getInstance().showDialog(fragment.getActivity(), new CampingRestartRadioListener(this));
                } else if (itemSortOrder == 1302) {
                    RouteCalculationType.getInstance().showDialog(fragment.getActivity(), new RouteCalcTypeRadioListener(this));
                } else if (itemSortOrder == 1322) {
                    // The current traffic mode seeds the checked row. TrafficSelectListener
                    // updates this holder on each tap and CampingOptionClickListener reads it on
                    // OK, so cancelling leaves AppSettings untouched. For example, a trafficCalc
                    // of 1 preselects the only-longer-events row.
                    AtomicInteger selected = new AtomicInteger(AppSettings.trafficCalc);
                    final AlertDialog.Builder builder = new ChoiceDialogBuilder(fragment.getActivity());
                    builder.setTitle(R.string.traffic_situation).setSingleChoiceItems(new CharSequence[]{fragment.getString(R.string.dont_use), fragment.getString(R.string.only_longer_events), fragment.getString(R.string.realtime_traffic_situation)}, selected.get(), new TrafficSelectListener(selected))
                            .setPositiveButton(PoibaseApp.getInstance().getString(R.string.str_ok), new CampingOptionClickListener(this, selected))
                            .setNegativeButton(PoibaseApp.getInstance().getString(R.string.cancel), new TrafficCancelListener());
                    builder.show();
                } else if (itemSortOrder == 1303) {
                    // Each on/off routing option calls showChoiceDialog with a title, two labels,
                    // the value 1, a setting object and a callback that reruns the options setup.
                    // The branches differ only in strings, setting and callback.
                    AppUtils.showChoiceDialog(fragment.getActivity(), fragment.getString(R.string.highways), fragment.getString(R.string.allow), fragment.getString(R.string.dontallow), 1, AppSettings.abstractSecondBit128, new HighwaysRefreshCallback(this));
                } else if (itemSortOrder == 1304) {
                    AppUtils.showChoiceDialog(fragment.getActivity(), fragment.getString(R.string.toll_roads), fragment.getString(R.string.allow), fragment.getString(R.string.dontallow), 1, AppSettings.abstractSecondBit256, new TollRoadsRefreshCallback(this));
                } else if (itemSortOrder == 1305) {
                    AppUtils.showChoiceDialog(fragment.getActivity(), fragment.getString(R.string.ferries), fragment.getString(R.string.allow), fragment.getString(R.string.dontallow), 1, AppSettings.abstractSecondBit512, new FerriesRefreshCallback(this));
                } else if (itemSortOrder == 1306) {
                    AppUtils.showChoiceDialog(fragment.getActivity(), fragment.getString(R.string.tunnels), fragment.getString(R.string.allow), fragment.getString(R.string.dontallow), 1, AppSettings.abstractSecondBit1024, new TunnelsRefreshCallback(this));
                } else if (itemSortOrder == 1307) {
                    AppUtils.showChoiceDialog(fragment.getActivity(), fragment.getString(R.string.dirty_roads), fragment.getString(R.string.allow), fragment.getString(R.string.dontallow), 1, AppSettings.abstractSecondBit2048, new DirtyRoadsRefreshCallback(this));
                } else if (itemSortOrder == 1309) {
                    AppUtils.showChoiceDialog(fragment.getActivity(), fragment.getString(R.string.car_trains), fragment.getString(R.string.allow), fragment.getString(R.string.dontallow), 1, AppSettings.abstractSecondBit4096, new CarTrainsRefreshCallback(this));
                } else if (itemSortOrder == 1310) {
                    // Public transit is the only choice option here gated on pro access.
                    if (!AppUtils.hasProAccess()) {
                        b1_2.m(R.string.str_optionsfragment_routetransitregistermsg_camping, fragment.getActivity());
                    } else {
                        boolean whynotfirst = PoibaseApp.dialogShown;
                        AppUtils.showChoiceDialog(fragment.getActivity(), fragment.getString(R.string.public_transit), fragment.getString(R.string.allow), fragment.getString(R.string.dontallow), 1, AppSettings.abstractSecondBit8192, new PublicTransitRefreshCallback(this));
                    }
                } else if (itemSortOrder == 1312) {
                    // Barrier-free uses not_needed and force as its labels instead of allow and
                    // dontallow.
                    AppUtils.showChoiceDialog(fragment.getActivity(), fragment.getString(R.string.barrierfree), fragment.getString(R.string.not_needed), fragment.getString(R.string.force), 1, AppSettings.abstractSecondBit16384, new BarrierFreeRefreshCallback(this));
                } else if (itemSortOrder == 1313) {
                    AppUtils.showChoiceDialog(fragment.getActivity(), fragment.getString(R.string.car_sharing), fragment.getString(R.string.allow), fragment.getString(R.string.dontallow), 1, AppSettings.abstractSecondBit32768, new CarSharingRefreshCallback(this));
                } else if (itemSortOrder == 1314) {
                    AppUtils.showChoiceDialog(fragment.getActivity(), fragment.getString(R.string.taxi), fragment.getString(R.string.allow), fragment.getString(R.string.dontallow), 1, AppSettings.abstractSecondBit65536, new TaxiRefreshCallback(this));
                } else if (itemSortOrder == 1311) {
                    // Same holder pattern as the traffic dialog. Rows "0" to "6" sit at the index
                    // equal to their value, so tapping "3" leads to maxTransitChanges 3.
                    AtomicInteger selected = new AtomicInteger(AppSettings.maxTransitChanges);
                    final AlertDialog.Builder builder = new ChoiceDialogBuilder(fragment.getActivity());
                    builder.setTitle(R.string.max_transit_changes)
                            .setSingleChoiceItems(new CharSequence[]{"0", "1", "2", "3", "4", "5", "6"}, selected.get(), new TransitChangesSelectListener(selected))
                            .setPositiveButton(PoibaseApp.getInstance().getString(R.string.str_ok), new TransitChangesConfirmListener(this, selected))
                            .setNegativeButton(PoibaseApp.getInstance().getString(R.string.cancel), new TransitChangesCancelListener());
                    builder.show();
                } else if (itemSortOrder == 1323) {
                    boolean xy = PoibaseApp.dialogShown;
                    Intent intent = new Intent((BaseActivity) fragment.getActivity(), OptionsDetailsActivity.class);
                    intent.putExtra("ITEM", itemSortOrder);
                    // Sets the fragment's recalcDialogShown flag before launching the details
                    // activity with ITEM 1323.
                    fragment.recalcDialogShown = true;
                    fragment.startActivity(intent);
                } else if (itemSortOrder == 1324) {
                    MapUpdateManager currentLoader = OptionsFragment2.mapLoader;
                    // The diesel ban dialog is built by the fragment itself and receives this
                    // listener's args.
                    fragment.showDieselBanDialog(args);
                } else if (itemSortOrder == 1325) {
                    Intent intent = new Intent((BaseActivity) fragment.getActivity(), OptionsDetailsActivity.class);
                    // Unlike 1327 and 1323, this branch passes 16 as ITEM, not its own sort order.
                    intent.putExtra("ITEM", 16);
                    fragment.startActivity(intent);
                } else if (itemSortOrder == 1326) {
                    // Opens location search with setHomeAddress set to true.
                    Intent intent = new Intent(fragment.getActivity(), SearchLocationActivity.class);
                    intent.putExtra("setHomeAddress", true);
                    fragment.startActivity(intent);
                }
            }
        }
    }

}
