/*
 * Saves the exceeding-speed setting when its dialog is confirmed. The value goes into
 * AppSettings.exceedingSpeed and is written as a string to the shared preferences. The warning
 * settings list is then refreshed with the calling item listener's fragment and bundle.
 */
package de.calrenix.poibase.gui;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.CheckBox;

import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.services.AppSettings;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

import prefs.PreferencesHelper;

public final class ExceedingSpeedSaveListener implements DialogInterface.OnClickListener
{
      public final WarningItemClickListener this$0;
      public final CheckBox val$box;
      public final DiscreteSeekBar val$seek;

      public ExceedingSpeedSaveListener(WarningItemClickListener listener, CheckBox box, DiscreteSeekBar seek)
      {
         this$0 = listener;
         val$box = box;
         val$seek = seek;
      }

      @Override
      public void onClick(DialogInterface dialog, int which)
      {
         // A checked box stores -1 in place of the seekbar value: checked gives "-1", and
         // unchecked at progress 10 gives "10".
         if (val$box.isChecked() == true)
         {
            AppSettings.exceedingSpeed = -1;
         }
         else
         {
            AppSettings.exceedingSpeed = val$seek.getProgress();
         }
         SharedPreferences sharedPref = PreferencesHelper.getPreferences(PoibaseApp.getInstance());
         final String newValue = Integer.toString(AppSettings.exceedingSpeed);
         // apply writes in the background, while the AppSettings field already holds the new value
         // for the refresh below.
         sharedPref.edit().putString("key_settings_exceeding_speed", newValue).apply();
         // Refreshing runs after saving, so the list shows the new value.
         WarningSettingsFragment.refreshOnUiThread(this$0.fragment, this$0.bundle);


      }
   }
