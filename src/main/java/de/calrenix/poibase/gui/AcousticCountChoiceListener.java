/*
 * Records the chosen acoustic warning count into a shared AtomicInteger for
 * AcousticCountSaveListener.
 */
package de.calrenix.poibase.gui;

import android.content.DialogInterface;

import java.util.concurrent.atomic.AtomicInteger;

public final class AcousticCountChoiceListener implements DialogInterface.OnClickListener
{
      public final AtomicInteger val$choice;

      public AcousticCountChoiceListener(AtomicInteger choice)
      {
         val$choice = choice;
      }

      @Override
      public void onClick(DialogInterface dialog, int which)
      {
         // List items are zero-based but counts run 1..3, so index 2 (both warnings) is stored as
         // 3.
         val$choice.set(which + 1);
      }
   }
