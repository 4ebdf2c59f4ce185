/*
 * Applies the acoustic warning choice when OK is pressed. It decodes the shared list index into
 * the two flags abstractSecondBit16 and abstractSecondBit8, then posts a refresh of the settings
 * fragment. The selection dialog encodes the flags the same way, so the list opens on the stored
 * state.
 */
package de.calrenix.poibase.gui;

import android.content.DialogInterface;
import android.os.Bundle;

import de.calrenix.poibase.services.AppSettings;

import java.util.concurrent.atomic.AtomicInteger;

public final class AcousticChoiceSaveListener implements DialogInterface.OnClickListener
{
      public final WarningItemClickListener this$0;
      public final AtomicInteger val$choice;

      public AcousticChoiceSaveListener(WarningItemClickListener listener, AtomicInteger choice)
      {
         this$0 = listener;
         val$choice = choice;
      }

      @Override
      public void onClick(DialogInterface dialog, int which)
      {
         // The index treats abstractSecondBit16 as its low bit and abstractSecondBit8 as its high
         // bit. For example, 2 sets only abstractSecondBit8 and 3 sets both.
         final int intValue = val$choice.get();
         if (intValue == 0)
         {
            AppSettings.abstractSecondBit8.setFlag(false, 2);
            AppSettings.abstractSecondBit16.setFlag(false, 2);
         }
         else if (intValue == 1)
         {
            AppSettings.abstractSecondBit8.setFlag(false, 2);
            AppSettings.abstractSecondBit16.setFlag(true, 2);
         }
         else if (intValue == 2)
         {
            AppSettings.abstractSecondBit8.setFlag(true, 2);
            AppSettings.abstractSecondBit16.setFlag(false, 2);
         }
         else if (intValue == 3)
         {
            AppSettings.abstractSecondBit8.setFlag(true, 2);
            AppSettings.abstractSecondBit16.setFlag(true, 2);
         }
         // Any index outside 0..3 changes no flag but still reaches this refresh.
         final WarningSettingsFragment fragment = this$0.fragment;
         final Bundle savedInstanceState = this$0.bundle;
         WarningSettingsFragment.refreshOnUiThread(fragment, savedInstanceState);
      }

   }
