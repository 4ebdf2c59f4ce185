/*
 * Routes a tapped petrol options row to its editor. A row carrying a numeric range or an enum
 * radio gets that dialog, with a listener that calls OptionsFragment2.runActivityCreated on
 * confirm. Any other row is matched by its sortOrder code to a hand-built dialog. The fragment and
 * bundle are kept so those confirm listeners can pass them back. The dialogs built here edit
 * static AppSettings fields or singleton settings directly.
 */
package de.calrenix.poibase.gui;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.services.AppSettings;
import de.calrenix.poibase.settings.NumericRange.SettingsNumericRange;
import de.calrenix.poibase.settings.ui.SettingsEnumRadio;
import de.calrenix.poibase.settings.ui.SettingsRangeSeekbar;
import de.calrenix.poibase.settings.values.petrol.CentsPerKm;
import de.calrenix.poibase.settings.values.petrol.CostsPerTenMinutes;
import de.calrenix.poibase.settings.values.petrol.DetourSecMax;
import de.calrenix.poibase.settings.values.petrol.LitresToFillRoute;
import de.calrenix.poibase.settings.values.petrol.MaxForecastMeters;
import de.calrenix.poibase.settings.values.petrol.PriceLabelIcon;
import de.calrenix.poibase.settings.values.petrol.RadiusPois;
import de.calrenix.poibase.settings.values.petrol.RefreshBestPetrolStationsMinutes;
import de.calrenix.poibase.settings.values.petrol.SpritSort;
import de.calrenix.poibase.settings.values.pois.UpdateIntervalReload;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

import app.routing.AppUtils;
import app.routing.ChoiceDialogBuilder;

/**
 * Handles clicks on the petrol option entries and opens the matching
 * seekbar, radio or choice dialog.
 */
public final class PetrolOptionsItemClickListener implements AdapterView.OnItemClickListener {
    /**
     * Read later by RangeSeekbarSaveListener and RadioSaveListener through their outer reference.
     */
    public final OptionsFragment2 fragment;
    public final Bundle args;

    public PetrolOptionsItemClickListener(OptionsFragment2 optionsFragment2, Bundle bundle) {
        this.fragment = optionsFragment2;
        this.args = bundle;
    }

    @Override
    // AdapterView.OnItemClickListener
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        OptionsFragment2 fragment2 = this.fragment;
        // The item is fetched by position from the adapter, so position must lie within its range.
        // The cast assumes every entry is a MoreFragment2.MoreItem.
        MoreFragment2.MoreItem item = (MoreFragment2.MoreItem) fragment2.getListAdapter().getItem(position);
        SettingsNumericRange range = item.numericRange;
        // The range check comes first, so an item with both a range and a radio only gets the
        // seekbar. Each early return keeps the sortOrder branches from also running.
        if (range != null) {
            range.showSeekbar(fragment2.getActivity(), new RangeSeekbarSaveListener(this));
            return;
        }
        SettingsEnumRadio radio = item.enumRadio;
        if (radio != null) {
            radio.showDialog(fragment2.getActivity(), new RadioSaveListener(this));
            return;
        }
        // Items with neither use the sortOrder code. A code matching no branch, e.g. 1403, does
        // nothing.
        int i = item.sortOrder;
        if (i == 1401) {
            AlertDialog.Builder builder = new ChoiceDialogBuilder(fragment2.getActivity());
            final View inflate = View.inflate(fragment2.getActivity(), R.layout.dlg_slider_view_widget_sprit_prices, null);
            final DiscreteSeekBar discreteSeekBar = (DiscreteSeekBar) inflate.findViewById(R.id.slider_tank_filling);
            final CheckBox checkBox = (CheckBox) inflate.findViewById(R.id.checkbox_price_per_liter);
            final CheckBox checkBox2 = (CheckBox) inflate.findViewById(R.id.checkbox_price_per_tank_filling);
            // Both boxes start from the same flag as opposites, so exactly one is checked on open.
            // Flag set checks per-tank; flag clear checks per-litre.
            checkBox.setChecked(!AppSettings.abstractThirdBit1024.isFlagSet());
            checkBox2.setChecked(AppSettings.abstractThirdBit1024.isFlagSet());
            discreteSeekBar.setProgress(AppSettings.tankFillingSize);
            // Each box gets a listener holding itself first and its partner second. Checking one
            // unchecks the other, and a click that would clear a box re-checks it.
            checkBox.setOnClickListener(new PricePerLiterCheckListener(checkBox, checkBox2));
            checkBox2.setOnClickListener(new PricePerTankCheckListener(checkBox2, checkBox));
            builder.setView(inflate);
            // Only the seekbar and the per-tank box go to the save listener, since the per-litre
            // box is always its opposite.
            builder.setTitle(R.string.show_sprit_price_title).setPositiveButton(PoibaseApp.getInstance().getString(R.string.str_ok), new TankFillingSaveListener(discreteSeekBar, checkBox2));
            builder.show();
        } else if (i == 1402) {
            PriceLabelIcon.getInstance().showDialog(fragment2.getActivity(), new SpritPricesRadioListener());
        } else if (i == 1417) {
            // Before the dialog opens, both dont-show options of MaxForecastMeters are primed from
            // their getters with true and given label texts. The first text comes from the
            // fragment, the second from the application.
            MaxForecastMeters.getInstance().dontShowFlag = MaxForecastMeters.getInstance().getDontShow(true);
            MaxForecastMeters.getInstance().dontShowText = fragment2.getString(R.string.searchRydOnly);
            MaxForecastMeters.getInstance().dontShowFlag2nd = MaxForecastMeters.getInstance().getDontShow2nd(true);
            MaxForecastMeters.getInstance().dontShowText2nd = PoibaseApp.getInstance().getString(R.string.searchPaceOnly);
            // One dialog shows three ranges: max forecast distance plus the detour-time and litres
            // ranges added below. MaxForecastRangeListener runs on OK.
            SettingsRangeSeekbar settingsRangeSeekbar = new SettingsRangeSeekbar(MaxForecastMeters.getInstance(), PoibaseApp.getInstance().getString(R.string.petrolPresettingWithRoute));
            settingsRangeSeekbar.addRange(DetourSecMax.getInstance());
            settingsRangeSeekbar.addRange(LitresToFillRoute.getInstance());
            settingsRangeSeekbar.showOkCancelDialog(fragment2.getActivity(), new MaxForecastRangeListener());
        } else if (i == 1420) {
            // No confirm callback is passed here, unlike rows carrying a range.
            RadiusPois.getInstance().showSeekbar(fragment2.getActivity(), null);
        } else if (i == 1418) {
            // Update interval and best-station refresh minutes share one dialog. No callback is
            // passed, so nothing here calls runActivityCreated afterwards.
            SettingsRangeSeekbar seekbarRefreshCaches = new SettingsRangeSeekbar(UpdateIntervalReload.getInstance(), PoibaseApp.getInstance().getString(R.string.petrolUpdateInterval));
            seekbarRefreshCaches.addRange(RefreshBestPetrolStationsMinutes.getInstance());
            seekbarRefreshCaches.showOkCancelDialog(fragment2.getActivity(), null);
        } else if (i == 1419) {
            // Costs per km and per ten minutes are edited together in one dialog, also without a
            // confirm callback.
            SettingsRangeSeekbar seekbarCosts = new SettingsRangeSeekbar(CentsPerKm.getInstance(), PoibaseApp.getInstance().getString(R.string.costDetour));
            seekbarCosts.addRange(CostsPerTenMinutes.getInstance());
            seekbarCosts.showOkCancelDialog(fragment2.getActivity(), null);
        } else if (i == 1421) {
            // On confirm, SpritSortRadioListener calls SpritSort.updateOnlineState.
            SpritSort.getInstance().showDialog(fragment2.getActivity(), new SpritSortRadioListener());
        } else if (i == 1422) {
            // The choice dialog gets the flag object AppSettings.abstractThirdBit8388608 with
            // turn-on and turn-off labels, and no callback.
            AppUtils.showChoiceDialog(fragment2.getActivity(), fragment2.getString(R.string.showPetrolSearchDialog), fragment2.getString(R.string.str_turn_on), fragment2.getString(R.string.str_turn_off), 1, AppSettings.abstractThirdBit8388608, null);
        }
    }
}
