/*
 * Saves the exceed threshold when OK is pressed in the 20404 dialog. A ticked box stores -1,
 * otherwise the slider value is stored, both into AppSettings.annExceed and the
 * key_limit_ann_exceed preference.
 */
package de.calrenix.poibase.gui;

import android.content.DialogInterface;
import android.widget.CheckBox;

import app.outline.b1_2;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.services.AppSettings;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

import prefs.PreferencesHelper;

public final class ExceedLimitSaveListener implements DialogInterface.OnClickListener {

  public final AnnounceItemClickListener outer;
  public final CheckBox box;
  public final DiscreteSeekBar bar;

  public ExceedLimitSaveListener(AnnounceItemClickListener outer, CheckBox box, DiscreteSeekBar bar) {
    this.outer = outer;
    this.box = box;
    this.bar = bar;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // Without active monitoring it returns before any write, so the field and the preference keep
    // their old value.
    if (!PoibaseApp.getInstance().hasActiveMonitoring()) {
      b1_2.m(R.string.str_optionsfragment_maxspeedannounce_regmsg, outer.fragment.getActivity());
      return;
    }
    if (box.isChecked()) {
        AppSettings.annExceed = -1;
    } else {

      AppSettings.annExceed = bar.getProgress();
    }
      // apply() writes in the background, while AppSettings.annExceed already holds the new value
      // for the running app.
      PreferencesHelper.getPreferences(PoibaseApp.getInstance())
          .edit()
          .putInt("key_limit_ann_exceed", AppSettings.annExceed)
          .apply();
  }
}
