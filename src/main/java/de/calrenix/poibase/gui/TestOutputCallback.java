/*
 * Runs after the speaker engine choice dialog finishes. It refreshes the settings list, then
 * produces a test output with the chosen engine.
 */
package de.calrenix.poibase.gui;

import android.os.Bundle;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.services.AppSettings;
import de.calrenix.poibase.services.PoiwarnerService;
import de.calrenix.poibase.services.SpeedCameraWarner;

import app.routing.AppUtils;
import app.routing.GpsSignalTracker;

import app.ui2.NavigationListeners;

public final class TestOutputCallback implements AppUtils.ResultCallback
   {
      public final WarningItemClickListener this$0;

      public TestOutputCallback(WarningItemClickListener listener)
      {
         this$0 = listener;
      }

      @Override
      public void onDone()
      {
         final WarningSettingsFragment warningSettingsFragment = this$0.fragment;
         final Bundle savedInstanceState = this$0.bundle;
         // The list is refreshed before the test, so it shows the new choice.
         WarningSettingsFragment.refreshOnUiThread(warningSettingsFragment, savedInstanceState);
         // With both abstractSecondBit134217728 and abstractThirdBit32 clear,
         // SpeedCameraWarner.startWorker runs. If either flag is set, the test_output text is
         // queued on the service's speech queue instead.
         if (!AppSettings.abstractSecondBit134217728.isFlagSet() && !AppSettings.abstractThirdBit32.isFlagSet())
         {
            SpeedCameraWarner.startWorker();
         }
         else
         {
            String text = PoibaseApp.getInstance().getString(R.string.this_is_a_test_output);
            PoiwarnerService.audioPlayer.speechQueue.playQueue(text);
         }
         GpsSignalTracker listener = NavigationListeners.gpsState;
      }
   }
