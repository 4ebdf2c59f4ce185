/*
 * Wraps a deferred call to a fragment's onActivityCreated as a Runnable. The fragment and saved
 * state given to the constructor are passed on unchanged when run executes.
 */
package app.ui2;

import android.os.Bundle;

import de.calrenix.poibase.gui.WarningSettingsFragment;

public final class ActivityCreatedRunnable implements Runnable {
    public final Bundle savedState;
    public final WarningSettingsFragment fragment;

    public ActivityCreatedRunnable(WarningSettingsFragment fragment, Bundle savedInstanceState) {
        this.fragment = fragment;
        this.savedState = savedInstanceState;
    }

    @Override
    public void run() {
        this.fragment.onActivityCreated(this.savedState);
    }
}
