/*
 * Runs after the spoken warning choice dialog finishes and posts a refresh of the settings
 * fragment.
 */
package de.calrenix.poibase.gui;

import android.os.Bundle;

import de.calrenix.poibase.services.AppSettings;

import app.routing.AppUtils;

public final class SpokenWarningTestCallback implements AppUtils.ResultCallback
   {
      public final WarningItemClickListener this$0;

      public SpokenWarningTestCallback(WarningItemClickListener listener)
      {
         this$0 = listener;
      }

      @Override
      public void onDone()
      {
         final boolean on = AppSettings.abstractSecondBit32.isFlagSet();
         // The refresh takes the fragment and bundle from the listener that opened the dialog, so
         // the row summary reflects abstractSecondBit32.
         final WarningSettingsFragment fragment = this$0.fragment;
         final Bundle savedInstanceState = this$0.bundle;
         WarningSettingsFragment.refreshOnUiThread(fragment, savedInstanceState);
      }
   }
