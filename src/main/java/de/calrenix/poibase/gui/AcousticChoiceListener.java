/*
 * Records which item the user picks in the acoustic speed camera warning list into a shared
 * AtomicInteger, so that AcousticChoiceSaveListener can read it when OK is pressed.
 */
package de.calrenix.poibase.gui;

import android.content.DialogInterface;

import java.util.concurrent.atomic.AtomicInteger;

public final class AcousticChoiceListener implements DialogInterface.OnClickListener
{
      public final AtomicInteger val$choice;

      public AcousticChoiceListener(AtomicInteger choice)
      {
         val$choice = choice;
      }

      @Override
      public void onClick(DialogInterface dialog, int which)
      {
         // The item index 0..3 is stored unchanged, since AcousticChoiceSaveListener decodes the
         // index directly into two flags.
         val$choice.set(which);
      }
   }
