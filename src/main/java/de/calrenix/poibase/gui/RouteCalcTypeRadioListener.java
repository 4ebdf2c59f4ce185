/*
 * Confirm callback for the route calculation type dialog. When b1_2.o() returns 3 or 4 and the
 * chosen type is 1, it shows an error on the main thread and resets the value to resolvedValue,
 * then saves it. In every case, routing settings are then saved and the options setup rerun.
 */
package de.calrenix.poibase.gui;

import app.outline.b1_2;

import de.calrenix.poibase.R;
import de.calrenix.poibase.services.AppSettings;
import de.calrenix.poibase.settings.ui.SettingsEnumRadio;
import de.calrenix.poibase.settings.values.routing.RouteCalculationType;

import app.routing.AppUtils;

public final class RouteCalcTypeRadioListener implements SettingsEnumRadio.RadioEvents {

    public final OptionsItemClickListener5 outer;

    public RouteCalcTypeRadioListener(final OptionsItemClickListener5 listener) {
        this.outer = listener;
    }

    @Override
    public final void onConfirm() {
        int routeOptions = b1_2.o();
        // For example, o() returning 3 with type 1 triggers the reset. o() returning 2 keeps any
        // chosen type.
        if (routeOptions == 3 || b1_2.o() == 4) {
            if (RouteCalculationType.getInstance().getValue().intValue() == 1) {
                AppUtils.showInfoDialogOnMain(outer.fragment.getString(R.string.routeCalcTypeSelectionErr));
                RouteCalculationType.getInstance().value = RouteCalculationType.getInstance().resolvedValue;
                RouteCalculationType.getInstance().save();
            }
        }
        AppSettings.saveRoutingSettings(outer.fragment.getActivity());
        OptionsFragment2.runActivityCreated(outer.fragment, outer.args);
    }

}
