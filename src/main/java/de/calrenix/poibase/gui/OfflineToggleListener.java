/*
 * Reacts to the offline toggle of the search form. If hasDownloadedData(2) or (3) holds, the new
 * state goes straight to the current POI. Otherwise pro users of the camping version are asked to
 * download first through a ConfirmDialog, and its OfflineDownloadCallback completes the change.
 * Everyone else sees the toggle switched back together with a notice.
 */
package de.calrenix.poibase.gui;

import android.widget.CompoundButton;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;
import app.poi.data.OfflinePoiManager;
import app.routing.AppUtils;
import app.routing.ConfirmDialog;

public final class OfflineToggleListener implements CompoundButton.OnCheckedChangeListener
{
   public final SearchFormFragment owner;

   public OfflineToggleListener( SearchFormFragment parent )
   {
      this.owner = parent;
   }

   @Override
   public void onCheckedChanged( CompoundButton buttonView, boolean isChecked )
   {
      if( OfflinePoiManager.hasDownloadedData( 2 )
          || OfflinePoiManager.hasDownloadedData( 3 ) )
      {
         MapPoiController.applyOnlineState(
            PoibaseApp
               .getInstance()
               .mapHolder
               .getCurrentPoi(),
            isChecked,
            isChecked,
            true );
      }
      else // offline data must be downloaded first
      {
         if( AppUtils.hasProAccess() && AppUtils.isCampingVersion() )
         {
            final ConfirmDialog bgData =
               new ConfirmDialog(
                  owner.getActivity(),
                  owner.getString( R.string.str_optionsfragment_downloadofflinecampingnow
                  ),
                  2 );
            bgData.yesText = owner.getString(R.string.str_optionsfragment_downloadnow);
            bgData.noText = owner.getString(R.string.cancel);

            // The callback keeps the requested state and the button. A declined download can then
            // uncheck the button, and a finished download can apply isChecked.
            bgData.listener = new OfflineDownloadCallback( this, isChecked, buttonView );
            bgData.show();
         }
         else
         {
            // Undoes the user's switch, since there is no offline data to switch to.
            buttonView.setChecked( !isChecked );
            AppUtils.showOkDialog(
               owner.getActivity(),
               owner.getString( R.string.no_offline_pois_available ) );
         }
      }
   }
}
