/*
 * Wraps a later call to OptionsFragment2.onActivityCreated together with its saved-state Bundle,
 * so the call can be handed around as a Runnable and run by whatever executes it.
 */
package app.ui2;

import android.os.Bundle;

import de.calrenix.poibase.gui.OptionsFragment2;

public final class FragmentActivityCreated implements Runnable {
    public final OptionsFragment2 fragment;
    public final Bundle savedInstanceState;

    public FragmentActivityCreated(OptionsFragment2 fragment, Bundle savedInstanceState) {
        this.fragment = fragment;
        this.savedInstanceState = savedInstanceState;
    }

    @Override
    public final void run() {
        this.fragment.onActivityCreated(this.savedInstanceState);
    }
}
