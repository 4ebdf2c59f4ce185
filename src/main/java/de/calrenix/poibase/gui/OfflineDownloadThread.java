/*
 * Updates offline data off the UI thread, then hides the progress message. If hasDownloadedData(9)
 * holds afterwards, it applies the toggle state saved in the callback to the map holder's current
 * POI.
 */
package de.calrenix.poibase.gui;

import de.calrenix.poibase.app.PoibaseApp;
import app.poi.data.OfflinePoiManager;

public final class OfflineDownloadThread extends Thread
{
   public final OfflineDownloadCallback callback;

   public OfflineDownloadThread( OfflineDownloadCallback callback )
   {
      this.callback = callback;
   }

   @Override
   public void run()
   {
      OfflinePoiManager.updateDataTypes(
         this.callback.toggleListener.owner.getActivity(),
         1,
         3 );

      // The activity is looked up again after the long update, because the fragment may have been
      // detached in the meantime.
      if( this.callback.toggleListener.owner.getActivity() != null )
      {
         ( (BaseActivity)this.callback.toggleListener.owner.getActivity() ).showProgressMessage( false );
      }

      if( OfflinePoiManager.hasDownloadedData( 9 ) )
      {
         MapPoiController.applyOnlineState(
            PoibaseApp
               .getInstance()
               .mapHolder
               .getCurrentPoi(),
            this.callback.isChecked,
            null,
            false );
      }
   }
}
