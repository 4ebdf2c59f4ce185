/*
 * Click handler for a settings list in OptionsFragment2. It resolves the tapped row, then opens a
 * numeric seekbar, an enum radio dialog, or a two-option on/off choice dialog. Rows with neither
 * editor are matched on sortOrder 1328 or 1329; all other rows are ignored.
 */
package de.calrenix.poibase.gui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import de.calrenix.poibase.R;
import de.calrenix.poibase.services.AppSettings;
import de.calrenix.poibase.settings.NumericRange.SettingsNumericRange;
import de.calrenix.poibase.settings.ui.SettingsEnumRadio;

import app.routing.AppUtils;

/**
 * Controls clicks on settings rows.
 * Opens dedicated editors for numeric, enum and special toggle entries.
 */
public final class SettingsItemClickListener2 implements AdapterView.OnItemClickListener {
    public final OptionsFragment2 fragment;
    public final Bundle args;

    public SettingsItemClickListener2(OptionsFragment2 fragment, Bundle args) {
        this.fragment = fragment;
        this.args = args;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        OptionsFragment2 options = fragment;
        // getItem needs an adapter, so a click before one is set is dropped.
        if (options.getListAdapter() == null) return;

        final MoreFragment2.MoreItem item = (MoreFragment2.MoreItem) options.getListAdapter().getItem(position);

        SettingsNumericRange numericRange = item.numericRange;
        if (numericRange != null) {
            // Checked before the enum editor, so a row carrying both editors shows only the
            // seekbar. The callback receives this listener, which gives it access to fragment and
            // args.
            numericRange.showSeekbar(options.getActivity(), new RangeSeekbarRefreshCallback(this));
            return;
        }

        // Reached only for rows without a numeric range.
        SettingsEnumRadio enumRadio = item.enumRadio;
        if (enumRadio != null) {
            enumRadio.showDialog(options.getActivity(), new EnumRadioRefreshCallback(this));
            return;
        }

        if (item.sortOrder == 1328) {
            // Each on/off dialog gets a localized title, the on and off labels, the value 1, the
            // settings flag it edits, and null as the last argument. No list refresh follows here.
            AppUtils.showChoiceDialog(options.getActivity(),
                    options.getString(R.string.playToneClick),
                    options.getString(R.string.str_morefragment_turnon),
                    options.getString(R.string.str_morefragment_turnoff),
                    1,
                    AppSettings.abstractThirdBit2097152,
                    null);
            return;
        }

        // Same dialog shape as 1328, but bound to abstractThirdBit1048576 and using the
        // refresh-rate strings.
        if (item.sortOrder == 1329) {
            AppUtils.showChoiceDialog(options.getActivity(),
                    options.getString(R.string.refreshRateHigh),
                    options.getString(R.string.refreshRateHighOn),
                    options.getString(R.string.refreshRateHighOff),
                    1,
                    AppSettings.abstractThirdBit1048576,
                    null);
        }
    }
}
