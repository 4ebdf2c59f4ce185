/*
 * OK handler for the maximum transit changes dialog. It copies the shared AtomicInteger into
 * AppSettings.maxTransitChanges, saves routing settings, and reruns the options setup. Unlike the
 * traffic dialog, it has no pro-access check.
 */
package de.calrenix.poibase.gui;

import android.content.DialogInterface;

import de.calrenix.poibase.services.AppSettings;

import java.util.concurrent.atomic.AtomicInteger;

public final class TransitChangesConfirmListener implements DialogInterface.OnClickListener {

    public final OptionsItemClickListener5 outer;
    public final AtomicInteger selected;

    public TransitChangesConfirmListener(final OptionsItemClickListener5 listener, final AtomicInteger selected) {
        this.outer = listener;
        this.selected = selected;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // The row index equals the count, so index 4 stores 4.
        AppSettings.maxTransitChanges = selected.get();
        AppSettings.saveRoutingSettings(outer.fragment.getActivity());
        OptionsFragment2.runActivityCreated(outer.fragment, outer.args);
    }
}
