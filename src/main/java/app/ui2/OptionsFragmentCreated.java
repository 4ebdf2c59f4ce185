/*
 * Wraps a later call to OptionsFragment.onActivityCreated together with its saved-state Bundle, so
 * the call can be handed around as a Runnable and run by whatever executes it.
 */
package app.ui2;

import android.os.Bundle;

import de.calrenix.poibase.gui.OptionsFragment;

public final class OptionsFragmentCreated implements Runnable {
    public final OptionsFragment fragment;
    public final Bundle savedInstanceState;

    public OptionsFragmentCreated(OptionsFragment fragment, Bundle savedInstanceState) {
        this.fragment = fragment;
        this.savedInstanceState = savedInstanceState;
    }

    @Override
    public final void run() {
        this.fragment.onActivityCreated(this.savedInstanceState);
    }
}
