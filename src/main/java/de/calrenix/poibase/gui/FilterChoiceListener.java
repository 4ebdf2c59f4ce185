/*
 * Stores the tapped row index in an AtomicInteger shared with FilterConfirmListener, which reads
 * it when the dialog is confirmed.
 */
package de.calrenix.poibase.gui;

import android.content.DialogInterface;

import java.util.concurrent.atomic.AtomicInteger;

public final class FilterChoiceListener implements DialogInterface.OnClickListener
{

   public final AtomicInteger choice;

   public FilterChoiceListener( final AtomicInteger choice )
   {
      this.choice = choice;
   }

   @Override
   public void onClick( final DialogInterface dialog, final int id )
   {
      this.choice.set( id );
   }
}
