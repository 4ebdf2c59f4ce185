/*
 * After the priority choice is done, reruns the fragment setup, then clears
 * BaseActivity.permissionRequested and calls requestRuntimePermissions so the permission request
 * is made again. The fragment's activity must be a BaseActivity or the cast throws.
 */
package de.calrenix.poibase.gui;

import app.routing.AppUtils;

public final class PriorityDialogConfirmListener implements AppUtils.ResultCallback
{
    public final OptionsItemClickListener3 owner;


    public PriorityDialogConfirmListener(OptionsItemClickListener3 owner)
    {
        this.owner = owner;
    }


    @Override
    public final void onDone()
    {
        OptionsFragment2.runActivityCreated(this.owner.optionsFragment, owner.savedState);
        ((BaseActivity)owner.optionsFragment.getActivity()).permissionRequested = false;
        ((BaseActivity)owner.optionsFragment.getActivity()).requestRuntimePermissions();
    }
}
