/*
 * Cancel handler for the filter chooser. It sets level 2 and then clicks the filter button again;
 * because 2 is not 4, FilterButtonListener takes its reset branch and ends at level 4, and the
 * toast then announces that all entries are shown.
 */
package de.calrenix.poibase.gui;

import android.content.DialogInterface;
import android.widget.Toast;

import de.calrenix.poibase.R;

public final class FilterCancelListener implements DialogInterface.OnClickListener
{
   public final FilterButtonListener parent;

   public FilterCancelListener( final FilterButtonListener parent )
   {
      this.parent = parent;
   }

   @Override
   public void onClick( final DialogInterface dialog, final int clickId )
   {
      this.parent.owner.updateFilterButton( 2 );

      this.parent.button.callOnClick();

      Toast.makeText(
         parent.owner.getActivity(),
         parent.owner.getString( R.string.searchfilter ) + ": " + parent.owner.getString( R.string.all ).toUpperCase(),
         Toast.LENGTH_LONG ).show();
   }
}
