/*
 * Saves the first-warning time when OK is pressed. It copies the slider progress into
 * AppSettings.firstWarning, persists it as a string preference and posts a refresh of the settings
 * fragment.
 */
package de.calrenix.poibase.gui;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.services.AppSettings;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

import prefs.PreferencesHelper;

public final class SearchRadiusSaveListener implements DialogInterface.OnClickListener
{
      public final WarningItemClickListener this$0;
      public final DiscreteSeekBar val$seek;

      public SearchRadiusSaveListener(WarningItemClickListener listener, DiscreteSeekBar seek)
      {
         this$0 = listener;
         val$seek = seek;
      }

      @Override
      public void onClick(DialogInterface dialog, int which)
      {
         // The progress is already in seconds within the slider range of 15..35, so no conversion
         // is needed.
         AppSettings.firstWarning = val$seek.getProgress();
         SharedPreferences _prefs = PreferencesHelper.getPreferences(PoibaseApp.getInstance());
         _prefs.edit().putString("key_settings_first_warning", Integer.toString(AppSettings.firstWarning)).apply();
         // The refresh comes after the save, so the row summary can show the new time.
         WarningSettingsFragment.refreshOnUiThread(this$0.fragment, this$0.bundle);
      }
   }
