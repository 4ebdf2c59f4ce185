/*
 * Opens the editor for a tapped settings row. The row's MoreItem is checked in a fixed order: a
 * numeric range opens a seekbar, and an enum opens a radio dialog. Otherwise, its sortOrder picks
 * either an on/off choice dialog bound to an AppSettings bit or a combined range dialog. Each
 * editor gets a refresh listener built from this object, which gives it access to the fragment and
 * bundle.
 */
package de.calrenix.poibase.gui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import app.routing.AppUtils;
import de.calrenix.poibase.services.AppSettings;
import de.calrenix.poibase.settings.NumericRange.SettingsNumericRange;
import de.calrenix.poibase.settings.ui.SettingsEnumRadio;
import de.calrenix.poibase.settings.ui.SettingsRangeSeekbar;
import de.calrenix.poibase.settings.values.petrol.CentsPerKm;
import de.calrenix.poibase.settings.values.petrol.DetourSecMax;
import de.calrenix.poibase.settings.values.petrol.FactorDistancePenalty;
import de.calrenix.poibase.settings.values.petrol.LitresToFillRoute;
import de.calrenix.poibase.settings.values.petrol.RadiusRoute;

final class SettingsItemClickListener implements AdapterView.OnItemClickListener {
    final OptionsFragment2 fragment;
    final Bundle bundle;

    SettingsItemClickListener(final OptionsFragment2 fragment, Bundle bundle) {
        this.fragment = fragment;
        this.bundle = bundle;
    }

    @Override
    public void onItemClick(final AdapterView<?> adapterView, final View view, final int i, final long l) {
        // The adapter position i selects the item; the row view and the id l are unused.
        final MoreFragment2.MoreItem item = (MoreFragment2.MoreItem) this.fragment.getListAdapter().getItem(i);
        SettingsNumericRange numericRange = item.numericRange;
        // A numeric range takes precedence over an enum and over sortOrder, so an item with
        // several of these only ever shows the seekbar.
        if (numericRange != null) {
            numericRange.showSeekbar(this.fragment.getActivity(), new SeekbarPositiveRefreshListener(SettingsItemClickListener.this));
            return;
        }
        final SettingsEnumRadio enumRadio = item.enumRadio;
        if (enumRadio != null) {
            enumRadio.showDialog(this.fragment.getActivity(), new RadioEventsRefreshListener(SettingsItemClickListener.this));
            return;
        }
        // Items whose sortOrder matches none of the codes below do nothing.
        final int sortOrder = item.sortOrder;
        // These four codes open the same kind of choice dialog with "AN" and "AUS" as options.
        // They differ only in the title and in which AppSettings bit field is passed.
        if (sortOrder == 1413) {
            AppUtils.showChoiceDialog(this.fragment.getActivity(), "Zeige Tiles auf Karte", "AN", "AUS", 0, AppSettings.abstractThirdBit4096, null);
            return;
        }
        if (sortOrder == 1414) {
            AppUtils.showChoiceDialog(this.fragment.getActivity(), "POIs im Umkreis auf Route markieren", "AN", "AUS", 0, AppSettings.abstractThirdBit16384, null);
            return;
        }
        if (sortOrder == 1415) {
            AppUtils.showChoiceDialog(this.fragment.getActivity(), "Server-Ergebnis markieren", "AN", "AUS", 0, AppSettings.abstractThirdBit32768, null);
            return;
        }
        if (sortOrder == 1416) {
            AppUtils.showChoiceDialog(this.fragment.getActivity(), "Routenberechnungsergebnisse markieren", "AN", "AUS", 0, AppSettings.abstractThirdBit65536, null);
            return;
        }
        if (sortOrder == 1404) {
            // RadiusRoute and DetourSecMax are edited together: the first range goes to the
            // constructor, the second is added, and one OK/Cancel dialog shows both.
            final SettingsRangeSeekbar settingsRangeSeekbar = new SettingsRangeSeekbar(RadiusRoute.getInstance(), "Radius und maximaler Umweg");
            settingsRangeSeekbar.addRange(DetourSecMax.getInstance());
            settingsRangeSeekbar.showOkCancelDialog(this.fragment.getActivity(), new SeekbarPositiveRefreshListenerB(SettingsItemClickListener.this));
            return;
        }
        if (sortOrder == 1407) {
            // Likewise, LitresToFillRoute, CentsPerKm and FactorDistancePenalty share one dialog,
            // confirmed through SeekbarPositiveRefreshListenerC.
            final SettingsRangeSeekbar settingsRangeSeekbar2 = new SettingsRangeSeekbar(LitresToFillRoute.getInstance(), "Parameter Optimum");
            settingsRangeSeekbar2.addRange(CentsPerKm.getInstance());
            settingsRangeSeekbar2.addRange(FactorDistancePenalty.getInstance());
            settingsRangeSeekbar2.showOkCancelDialog(this.fragment.getActivity(), new SeekbarPositiveRefreshListenerC(SettingsItemClickListener.this));
        }
    }
}
