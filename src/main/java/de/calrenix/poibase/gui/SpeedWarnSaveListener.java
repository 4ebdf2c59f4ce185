/*
 * OK handler for the speed warning mode choice. It turns the stored index into two flag values,
 * then rebuilds the options list from the outer listener's fragment and bundle.
 */
package de.calrenix.poibase.gui;

import android.content.DialogInterface;

import java.util.concurrent.atomic.AtomicInteger;

import de.calrenix.poibase.services.AppSettings;

/**
 * Applies the chosen mode to two setting flags and reloads the options list.
 */
public final class SpeedWarnSaveListener implements DialogInterface.OnClickListener{
    public final OptionItemClickListener outer;
    /**
     * Read only at click time, so it must already hold the index a choice listener such as
     * SpeedWarnChoiceListener stored.
     */
    public final AtomicInteger choice;

    public SpeedWarnSaveListener(OptionItemClickListener outer, AtomicInteger choice) {
        this.outer = outer;
        this.choice = choice;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Index 0 clears both flags, 1 sets only abstractBit131072, and 2 sets both.
        AppSettings.FlagBit flagBit = AppSettings.abstractBit131072;
        flagBit.setFlag(this.choice.get() > 0, 2);
        AppSettings.FlagBit flagBit2 = AppSettings.abstractBit524288;
        flagBit2.setFlag(this.choice.get() == 2, 2);
        // Runs after both flags are written.
        OptionsFragment2.runActivityCreated(outer.fragment, outer.bundle);
    }
}
