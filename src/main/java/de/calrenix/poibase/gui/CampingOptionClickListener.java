/*
 * Handles OK on the traffic-situation dialog. Without pro access, any choice other than index 0 is
 * refused. Otherwise the shared selected index becomes AppSettings.trafficCalc, routing settings
 * are saved, and the options setup is rerun.
 */
package de.calrenix.poibase.gui;

import android.content.DialogInterface;

import app.outline.b1_2;

import de.calrenix.poibase.R;
import de.calrenix.poibase.services.AppSettings;

import app.routing.AppUtils;

import java.util.concurrent.atomic.AtomicInteger;

public final class CampingOptionClickListener implements DialogInterface.OnClickListener {

    public final OptionsItemClickListener5 outer;
    public final AtomicInteger selected;

    public CampingOptionClickListener(final OptionsItemClickListener5 listener, final AtomicInteger selected) {
        this.outer = listener;
        this.selected = selected;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // Index 0 is allowed without pro access. For example, choosing 2 without access calls
        // b1_2.m with the camping route-calc message and leaves trafficCalc unchanged.
        if (!AppUtils.hasProAccess() && selected.get() != 0) {
            b1_2.m(R.string.str_optionsfragment_routecalcregistermsg_camping, outer.fragment.getActivity());
        } else {
            AppSettings.trafficCalc = selected.get();
            AppSettings.saveRoutingSettings(outer.fragment.getActivity());
            if (AppSettings.trafficCalc != 0) {
                // Any nonzero mode also calls setFlag(true, 2) on abstractSecondBit64. Choosing 0
                // does not touch that flag.
                AppSettings.abstractSecondBit64.setFlag(true, 2);
            }
            OptionsFragment2.runActivityCreated(outer.fragment, outer.args);
        }
    }

}
