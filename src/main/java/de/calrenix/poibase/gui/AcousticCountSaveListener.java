/*
 * Saves the chosen acoustic warning count when OK is pressed. It writes the count to AppSettings,
 * persists it as a string preference, and posts a refresh of the settings fragment.
 */
package de.calrenix.poibase.gui;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.services.AppSettings;

import java.util.concurrent.atomic.AtomicInteger;

import prefs.PreferencesHelper;

public final class AcousticCountSaveListener implements DialogInterface.OnClickListener
{
      public final WarningItemClickListener this$0;
      public final AtomicInteger val$choice;

      public AcousticCountSaveListener(WarningItemClickListener listener, AtomicInteger choice)
      {
         this$0 = listener;
         val$choice = choice;
      }

      @Override
      public void onClick(DialogInterface dialog, int which)
      {
         // The shared value is already 1..3, because AcousticCountChoiceListener added 1 to the
         // list index.
         AppSettings.acousticWarningCount = val$choice.get();
         SharedPreferences sharedPref = PreferencesHelper.getPreferences(PoibaseApp.getInstance());
         final String whichOne = "key_settings_acoustic_warning_count";
         final int count = AppSettings.acousticWarningCount;
         // The preference holds the count as text, for example "3", not as an int.
         final String newValue = Integer.toString(count);
         sharedPref.edit().putString(whichOne, newValue).apply();
         // The refresh comes after both writes, so anything it reads from AppSettings sees the new
         // count.
         WarningSettingsFragment.refreshOnUiThread(this$0.fragment, this$0.bundle);
      }
   }
