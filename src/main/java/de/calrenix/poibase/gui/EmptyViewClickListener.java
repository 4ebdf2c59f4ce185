/*
 * View click listener whose onClick is empty; a click runs nothing here.
 */
package de.calrenix.poibase.gui;

import android.view.View;

public final class EmptyViewClickListener implements View.OnClickListener
{
   @Override
   public void onClick( final View view )
   {
   }
}
