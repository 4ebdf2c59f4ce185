/*
 * Converts the mobile camera age slider step into AppSettings.mobileInterval when OK is pressed.
 * It persists the interval as a string preference and posts a refresh of the settings fragment.
 * WarningItemClickListener runs the same table in reverse to place the slider.
 */
package de.calrenix.poibase.gui;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.services.AppSettings;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

import prefs.PreferencesHelper;

public final class MobileTimestampSaveListener implements DialogInterface.OnClickListener
{
      public final WarningItemClickListener this$0;
      public final DiscreteSeekBar seek;

      public MobileTimestampSaveListener(WarningItemClickListener listener, DiscreteSeekBar seekBar)
      {
         this$0 = listener;
         seek = seekBar;
      }

      @Override
      public void onClick(DialogInterface dialog, int which)
      {
         // Steps 1..4 are multiples of 24*30, which describeSetting divides back into months. For
         // example, step 2 gives 8640, shown as 12 months. Step 0 gives 24.
         if (seek.getProgress() == 0)
         {
            AppSettings.mobileInterval = 24;
         }
         else if (seek.getProgress() == 1)
         {
            AppSettings.mobileInterval = 24 * 30 * 6;
         }
         else if (seek.getProgress() == 2)
         {
            AppSettings.mobileInterval = 24 * 30 * 12;
         }
         else if (seek.getProgress() == 3)
         {
            AppSettings.mobileInterval = 24 * 30 * 24;
         }
         else if (seek.getProgress() == 4)
         {
            AppSettings.mobileInterval = 24 * 30 * 36;
         }
         else if (seek.getProgress() == 5)
         {
            // Integer.MAX_VALUE marks "all places": describeSetting tests for it directly, and the
            // slider maps it back to step 5.
            AppSettings.mobileInterval = Integer.MAX_VALUE;
         }
         // A progress outside 0..5 keeps the previous interval, which is still saved.
         SharedPreferences sharedPref = PreferencesHelper.getPreferences(PoibaseApp.getInstance());
         final String whichOne = "key_settings_mobile_timestamp";
         final int acousticCount = AppSettings.acousticWarningCount;
         // The interval is stored as text, for example "8640".
         final String newValue = Integer.toString(AppSettings.mobileInterval);
         sharedPref.edit().putString(whichOne, newValue).apply();
         WarningSettingsFragment.refreshOnUiThread(this$0.fragment, this$0.bundle);
      }
   }
