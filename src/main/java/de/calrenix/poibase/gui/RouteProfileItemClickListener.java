/*
 * Item-click dispatcher for the route-profile list. It resolves the clicked row from the
 * fragment's adapter and opens the editor that the row selects. Generic numeric and enum rows are
 * tried first. Otherwise sortOrder 1315 to 1321 picks a RouteProfile range or the DangerGoods
 * dialog. Each editor gets a callback holding this listener, so on confirm it can rebuild the
 * fragment with the stored bundle.
 */
package de.calrenix.poibase.gui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import de.calrenix.poibase.settings.NumericRange.SettingsNumericRange;
import de.calrenix.poibase.settings.ui.SettingsEnumRadio;
import de.calrenix.poibase.settings.values.routing.RouteProfile;
import de.calrenix.poibase.settings.values.routing.truck.DangerGoods;

/**
 * Controls clicks on route-profile settings.
 * Opens the dedicated seekbar, enum and multi-select dialogs.
 */
public final class RouteProfileItemClickListener implements AdapterView.OnItemClickListener {
    public final OptionsFragment2 fragment;
    public final Bundle args;

    public RouteProfileItemClickListener(OptionsFragment2 fragment, Bundle args) {
        this.fragment = fragment;
        this.args = args;
    }

    @Override
    public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // Without an adapter there are no rows to resolve, so the click is ignored.
        if (fragment.getListAdapter() == null) return;
        // The cast expects every adapter item to be a MoreItem; any other type throws
        // ClassCastException.
        final MoreFragment2.MoreItem item = (MoreFragment2.MoreItem) fragment.getListAdapter().getItem(position);

        SettingsNumericRange numericRange = item.numericRange;
        // A numeric range wins over enumRadio and sortOrder, so a row with both editors opens only
        // the seekbar.
        if (numericRange != null) {
            numericRange.showSeekbar(fragment.getActivity(), new NumericRangeRefreshListener(this));
            return;
        }

        // Reached only when the row has no numeric range.
        SettingsEnumRadio enumRadio = item.enumRadio;
        if (enumRadio != null) {
            enumRadio.showDialog(fragment.getActivity(), new EnumRadioRefreshListener(this));
            return;
        }

        // The sort orders are fixed codes. For example, 1318 opens the weight slider and 1320
        // opens the trailer-count radio dialog. Values outside 1315–1321 do nothing.
        int sortOrder = item.sortOrder;
        if (sortOrder == 1315) {
            RouteProfile.getInstance().getHeightRange().showSeekbar(fragment.getActivity(), new ProfileSeekbarRefreshListener1(this));
            return;
        }
        if (sortOrder == 1316) {
            RouteProfile.getInstance().getWidthRange().showSeekbar(fragment.getActivity(), new ProfileSeekbarRefreshListener2(this));
            return;
        }
        if (sortOrder == 1317) {
            RouteProfile.getInstance().getLengthRange().showSeekbar(fragment.getActivity(), new ProfileSeekbarRefreshListener3(this));
            return;
        }
        if (sortOrder == 1318) {
            RouteProfile.getInstance().getWeightRange().showSeekbar(fragment.getActivity(), new ProfileSeekbarRefreshListener4(this));
            return;
        }
        if (sortOrder == 1319) {
            RouteProfile.getInstance().getWeightPerAxleRange().showSeekbar(fragment.getActivity(), new ProfileSeekbarRefreshListener5(this));
            return;
        }
        if (sortOrder == 1320) {
            RouteProfile.getInstance().getTrailerCountRange().showDialog(fragment.getActivity(), new ProfileRadioRefreshListener(this));
            return;
        }
        if (sortOrder == 1321) {
            // 1321 is the last case and the only multi-select editor. Its callback rebuilds the
            // list once the user confirms the checked items.
            DangerGoods.getInstance().showDialog(fragment.getActivity(), new CheckedRefreshListener(this));
        }
    }
}
