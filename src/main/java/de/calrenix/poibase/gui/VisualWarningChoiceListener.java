/*
 * Records which visual warning item the user picks into a shared AtomicInteger for
 * VisualWarningChoiceSaveListener.
 */
package de.calrenix.poibase.gui;

import android.content.DialogInterface;

import java.util.concurrent.atomic.AtomicInteger;

public final class VisualWarningChoiceListener implements DialogInterface.OnClickListener
{
      public final AtomicInteger val$choice;

      public VisualWarningChoiceListener(AtomicInteger choice)
      {
         val$choice = choice;
      }

      @Override
      public void onClick(DialogInterface dialog, int which)
      {
         // The index 0..3 is stored unchanged, because the save listener decodes it directly into
         // flags.
         val$choice.set(which);
      }
   }
