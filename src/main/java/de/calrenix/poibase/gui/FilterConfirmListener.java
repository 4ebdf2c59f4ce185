/*
 * Confirm handler for the filter chooser. It passes the row last stored by FilterChoiceListener,
 * or 0 if no row was tapped, to SearchFormFragment.applyCampingFilter.
 */
package de.calrenix.poibase.gui;

import android.content.DialogInterface;

import java.util.concurrent.atomic.AtomicInteger;

public final class FilterConfirmListener implements DialogInterface.OnClickListener
{

   public final FilterButtonListener parent;
   public final AtomicInteger choice;

   public FilterConfirmListener( final FilterButtonListener parent, final AtomicInteger choice )
   {
      this.parent = parent;
      this.choice = choice;
   }

   @Override
   public void onClick( final DialogInterface dialog, final int clickId )
   {
      this.parent.owner.applyCampingFilter( this.choice.get() );
   }
}
