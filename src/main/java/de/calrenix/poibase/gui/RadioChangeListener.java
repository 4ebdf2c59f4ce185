/*
 * Posts a refresh of the settings fragment once a SettingsEnumRadio dialog is confirmed, so the
 * row summaries show the new value.
 */
package de.calrenix.poibase.gui;

import android.os.Bundle;

import de.calrenix.poibase.settings.ui.SettingsEnumRadio;

public final class RadioChangeListener implements SettingsEnumRadio.RadioEvents
{
      public final WarningItemClickListener this$0;

      public RadioChangeListener(WarningItemClickListener listener)
      {
         this$0 = listener;
      }

      @Override
      public void onConfirm()
      {
         // The fragment and bundle come from the WarningItemClickListener that opened the dialog.
         final WarningSettingsFragment fragment = this$0.fragment;
         final Bundle savedInstanceState = this$0.bundle;
         WarningSettingsFragment.refreshOnUiThread(fragment, savedInstanceState);
      }
   }
