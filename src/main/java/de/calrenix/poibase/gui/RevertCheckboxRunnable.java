/*
 * Runs on the UI thread to set the community checkbox back to the opposite of the value the failed
 * save tried to store.
 */
package de.calrenix.poibase.gui;

import android.widget.CheckBox;

final public class RevertCheckboxRunnable implements Runnable {
    public final CommunityToggleTask toggleTask;

    public RevertCheckboxRunnable(CommunityToggleTask toggleTask)
    {
        this.toggleTask = toggleTask;
    }

    @Override
    public void run() {
        ((CheckBox)toggleTask.view).setChecked(!toggleTask.checked);
    }
}
