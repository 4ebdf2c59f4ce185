/*
 * Mirrors a compound button's checked state into a shared AtomicBoolean on every change, so other
 * code holding it can read the latest state later.
 */
package de.calrenix.poibase.gui;

import android.widget.CompoundButton;

import java.util.concurrent.atomic.AtomicBoolean;

public final class CheckedStateListener implements CompoundButton.OnCheckedChangeListener {

    public final AtomicBoolean checked;

    public CheckedStateListener(AtomicBoolean atomicboolean) {
        checked = atomicboolean;
    }

    public final void onCheckedChanged(CompoundButton compoundbuttonColor, boolean flag) {
        checked.set(flag);
    }
}
