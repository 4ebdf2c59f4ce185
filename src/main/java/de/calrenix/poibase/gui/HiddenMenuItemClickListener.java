/*
 * Each click looks up the MoreItem at the clicked position in the fragment's adapter and picks one
 * handler. A numeric range is tried first, then an enum radio, then three fixed sort orders. The
 * save listeners receive this object, and through it the fragment and bundle kept here.
 */
package de.calrenix.poibase.gui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.services.AppSettings;
import de.calrenix.poibase.settings.NumericRange.SettingsNumericRange;
import de.calrenix.poibase.settings.ui.SettingsEnumRadio;

import app.routing.AppUtils;

/**
 * Handles clicks on the options list: numeric ranges open a seekbar, enum settings
 * open a radio dialog and a few entries open an on/off choice dialog.
 */
public final class HiddenMenuItemClickListener implements AdapterView.OnItemClickListener {
    public final OptionsFragment2 fragment;
    public final Bundle args;

    public HiddenMenuItemClickListener(OptionsFragment2 optionsFragment2, Bundle bundle) {
        this.fragment = optionsFragment2;
        this.args = bundle;
    }

    @Override
    // AdapterView.OnItemClickListener
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        OptionsFragment2 fragment2 = this.fragment;
        // Without an adapter the click is ignored.
        if (fragment2.getListAdapter() != null) {
            MoreFragment2.MoreItem item = (MoreFragment2.MoreItem) fragment2.getListAdapter().getItem(position);
            // The order of checks matters: an item with a numeric range never reaches the enum or
            // sort-order cases.
            if (item.numericRange != null) {
                SettingsNumericRange range = item.numericRange;
                // The save listener gets this listener, and through it the fragment and its
                // arguments.
                range.showSeekbar(fragment2.getActivity(), new NumericRangeSaveListener(this));
                return;
            }
            SettingsEnumRadio radio = item.enumRadio;
            if (item.enumRadio != null) {
                radio.showDialog(fragment2.getActivity(), new EnumRadioSaveListener(this));
                return;
            }
            // Only sort orders 908, 918 and 919 open an on/off dialog; any other value does
            // nothing. Each call passes a title, the on and off labels, an int and an AppSettings
            // mask. For example, 918 passes 0 with abstractThirdBit4194304, while 908 and 919 pass
            // 1.
            int i2 = item.sortOrder;
            if (i2 == 908) {
                AppUtils.showChoiceDialog(fragment2.getActivity(), PoibaseApp.getInstance().getString(R.string.str_optionsfragment_permissions), PoibaseApp.getInstance().getString(R.string.str_optionsfragment_turnon), PoibaseApp.getInstance().getString(R.string.str_optionsfragment_turnoff), 1, AppSettings.abstractBit16, null);
            } else if (i2 == 918) {
                AppUtils.showChoiceDialog(fragment2.getActivity(), "Log File", PoibaseApp.getInstance().getString(R.string.str_optionsfragment_turnon), PoibaseApp.getInstance().getString(R.string.str_optionsfragment_turnoff), 0, AppSettings.abstractThirdBit4194304, null);
            } else if (i2 == 919) {
                AppUtils.showChoiceDialog(fragment2.getActivity(), "Android Auto Zoom", PoibaseApp.getInstance().getString(R.string.str_optionsfragment_turnon), PoibaseApp.getInstance().getString(R.string.str_optionsfragment_turnoff), 1, AppSettings.abstractThirdBit33554432, null);
            }
        }
    }
}
