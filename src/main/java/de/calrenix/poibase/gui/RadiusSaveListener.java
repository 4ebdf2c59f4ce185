/*
 * Saves the announcement lead time from the 20402 slider. On OK it copies the bar's progress into
 * AppSettings.annRadius and writes it to the key_limit_ann_radius preference.
 */
package de.calrenix.poibase.gui;

import android.content.DialogInterface;

import app.outline.b1_2;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.services.AppSettings;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

import prefs.PreferencesHelper;

public final class RadiusSaveListener implements DialogInterface.OnClickListener {

  public final AnnounceItemClickListener outer;
  public final DiscreteSeekBar bar;

  public RadiusSaveListener(AnnounceItemClickListener outer, DiscreteSeekBar bar) {
    this.outer = outer;
    this.bar = bar;
  }
  @Override
  public void onClick(DialogInterface dialog, int which) {
    // Without active monitoring it returns first, leaving both the field and the preference
    // unchanged.
    if (!PoibaseApp.getInstance().hasActiveMonitoring()) {
      b1_2.m(R.string.str_optionsfragment_maxspeedannounce_regmsg, outer.fragment.getActivity());
      return;
    }

      // The dialog sets the bar to 5..30, so a value such as 12 is stored as it is.
      AppSettings.annRadius = bar.getProgress();

      PreferencesHelper.getPreferences(PoibaseApp.getInstance())
          .edit()
          .putInt("key_limit_ann_radius", AppSettings.annRadius)
          .apply();
  }
}
