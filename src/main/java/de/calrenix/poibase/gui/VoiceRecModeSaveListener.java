/*
 * Saves the voice recognition mode when OK is pressed. It writes AppSettings.speechRecMode,
 * persists it as a string preference and posts a refresh of the settings fragment. If a mode other
 * than none is chosen while the record audio permission is missing, it then asks the system for
 * that permission.
 */
package de.calrenix.poibase.gui;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import androidx.core.app.ActivityCompat;

import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.services.AppSettings;

import app.routing.AppUtils;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import prefs.PreferencesHelper;

public final class VoiceRecModeSaveListener implements DialogInterface.OnClickListener
{
      public final WarningItemClickListener this$0;
      public final AtomicInteger val$choice;

      public VoiceRecModeSaveListener(WarningItemClickListener listener, AtomicInteger choice)
      {
         this$0 = listener;
         val$choice = choice;
      }

      @Override
      public void onClick(DialogInterface dialog, int which)
      {
         // Mode 0 is the lowercase "none" item, and 1..3 are only fixed, only mobiles and all.
         AppSettings.speechRecMode = val$choice.get();
         SharedPreferences sharedPref = PreferencesHelper.getPreferences(PoibaseApp.getInstance());
         sharedPref.edit().putString("key_vote_speechrecmode", Integer.toString(AppSettings.speechRecMode)).apply();
         WarningSettingsFragment.refreshOnUiThread(this$0.fragment, this$0.bundle);
         ArrayList<String> permissions = AppUtils.getMissingPermissions(this$0.fragment.getActivity());
         // The permission request is made only while the fragment still has an Activity, the mode
         // is not 0, and the missing list is non-null and non-empty.
         if (this$0.fragment.getActivity() != null && AppSettings.speechRecMode != 0 && permissions != null && permissions.size() > 0)
         {
            if (permissions.contains("android.permission.RECORD_AUDIO"))
            {
               // PoibaseApp.dialogShown is set before the system permission dialog opens.
               PoibaseApp.dialogShown = true;
               String[] arr = { "android.permission.RECORD_AUDIO" };
               // Only RECORD_AUDIO is requested here, even when other permissions are missing too;
               // the result arrives under request code 44334.
               ActivityCompat.requestPermissions(this$0.fragment.getActivity(), arr, 44334);
            }
         }
      }
   }
