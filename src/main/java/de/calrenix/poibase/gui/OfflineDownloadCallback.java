/*
 * Answers the download prompt raised by OfflineToggleListener. Declining unchecks the toggle.
 * Accepting shows the progress message and starts an OfflineDownloadThread, which reads the toggle
 * listener and the isChecked value kept here.
 */
package de.calrenix.poibase.gui;

import android.widget.CompoundButton;

import app.routing.ConfirmDialog;

public final class OfflineDownloadCallback implements ConfirmDialog.ConfirmListener
{
   public final OfflineToggleListener toggleListener;
   public final boolean isChecked;
   public final CompoundButton button;

   public OfflineDownloadCallback( OfflineToggleListener owner, boolean isChecked, CompoundButton button )
   {
      this.toggleListener = owner;
      this.isChecked = isChecked;
      this.button = button;
   }

   @Override
   public void onNegative( Boolean backgroundEnabled )
   {
      button.setChecked( false );
   }

   @Override
   public void onPositive( Boolean backgroundEnabled )
   {
      // getActivity returns null once the fragment is detached, and the progress message is
      // skipped in that case.
      if( this.toggleListener.owner.getActivity() != null )
      {
         ( (BaseActivity)this.toggleListener.owner.getActivity() ).showProgressMessage( true );
      }

      new OfflineDownloadThread( this ).start();
   }

}
