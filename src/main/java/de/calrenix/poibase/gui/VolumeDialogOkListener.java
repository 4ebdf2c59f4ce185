/*
 * Saves the volume dialog's result when OK is clicked. It stores -1 if the "don't change" box is
 * checked, otherwise the slider's progress (25 to 100 as the dialog sets it up), in
 * AppSettings.volumeOut. It then persists the value under key_volume_out and reruns the fragment
 * setup.
 */
package de.calrenix.poibase.gui;

import android.content.DialogInterface;
import android.widget.CheckBox;

import de.calrenix.poibase.services.AppSettings;
import de.calrenix.poibase.app.PoibaseApp;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

import prefs.PreferencesHelper;

public final class VolumeDialogOkListener implements DialogInterface.OnClickListener
{
    public final OptionsItemClickListener3 owner;
    public final DiscreteSeekBar bar;
    public final CheckBox box;


    public VolumeDialogOkListener(OptionsItemClickListener3 owner, CheckBox box, DiscreteSeekBar bar)
    {
        this.owner = owner;
        this.box = box;
        this.bar = bar;
    }


    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        // The checkbox takes precedence: a checked box discards the slider position.
        if(box.isChecked())
        {
            AppSettings.volumeOut = -1;
        }
        else
        {
            AppSettings.volumeOut = bar.getProgress();
        }
        // apply writes in the background, but AppSettings.volumeOut already holds the new value
        // for code that runs next.
        PreferencesHelper.getPreferences(PoibaseApp.getInstance()).edit().putInt("key_volume_out", AppSettings.volumeOut).apply();
        OptionsFragment2.runActivityCreated(this.owner.optionsFragment, owner.savedState);
    }
}
