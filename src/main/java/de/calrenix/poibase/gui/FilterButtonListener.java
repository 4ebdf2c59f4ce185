/*
 * Handles taps on the camping filter button of a SearchFormFragment. When the shared
 * CampingInfoFilters state is at level 4 and, in offline-POI mode,
 * OfflinePoiManager.hasDownloadedData(3) holds, it opens a three-row chooser. One AtomicInteger
 * carries the picked row from FilterChoiceListener to FilterConfirmListener, which hands it to
 * applyCampingFilter. FilterCancelListener handles the cancel button. In every other case the
 * click resets the filter to level 4 and replaces the static selections with an empty cache.
 */
package de.calrenix.poibase.gui;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.campinginfo.CampingInfoFilters;
import de.calrenix.poibase.settings.values.connectivity.OnlineOffline;
import app.poi.data.OfflinePoiManager;
import app.camera.CategoryCache;
import app.routing.AppUtils;
import app.routing.ChoiceDialogBuilder;

import java.util.concurrent.atomic.AtomicInteger;

public final class FilterButtonListener implements View.OnClickListener
{
   /**
    * The listeners this class creates reach the fragment and the button through these two fields.
    */
   public final SearchFormFragment owner;
   public final Button button;

   public FilterButtonListener( final SearchFormFragment searchFormFragment, final Button button )
   {
      this.owner = searchFormFragment;
      this.button = button;
   }

   @Override
   public void onClick( final View view )
   {
      final CampingInfoFilters poiFilter                     = CampingInfoFilters.instance;
      // Only level 4 opens the chooser. Any other level makes this click a reset, which
      // FilterCancelListener relies on.
      boolean useDetailedFilter = poiFilter.filterState.level == 4;

      final boolean modernModeOn                    = OnlineOffline.getInstance().isOfflinePois();
      // offline mode needs the downloaded camping data
      if( modernModeOn && !OfflinePoiManager.hasDownloadedData( 3 ) )
      {
         // Without that data the click skips the chooser and takes the reset branch, just as it
         // does when a filter is already active.
         AppUtils.showInfoDialogOnMain( owner.getString( R.string.camping_offline_data_needs_download ) );
         useDetailedFilter = false;
      }

      this.owner.updateButtonVisibility();

      final CampingInfoFilters.FilterState filterState = poiFilter.filterState;

      if( useDetailedFilter )
      {
         // Starts at 0 to match the preselected first row. Both dialog listeners share this one
         // object, so a confirm without a tap applies row 0.
         final AtomicInteger choice                               = new AtomicInteger( 0 );

         String campingPoiText                                    = "";
         String campingLocationText                               = "";
         String caravanText                                       = "";

         // Outside the camping version the labels get no summary suffix.
         if( AppUtils.isCampingVersion() )
         {
            campingPoiText                                        =
               "(" + CampingInfoFilters.FilterState.buildSummary( 1, false ) + ")";

            campingLocationText                                   =
               "(" + CampingInfoFilters.FilterState.buildSummary( 2, false ) + ")";

            caravanText                                           =
               "(" + CampingInfoFilters.FilterState.buildSummary( 3, false ) + ")";
         }

         final AlertDialog.Builder alertDialogBuilder             = new ChoiceDialogBuilder( owner.getActivity() );
         alertDialogBuilder.setTitle( R.string.searchfilter )

            .setSingleChoiceItems(
               new CharSequence[] {
                  owner.getString( R.string.campingplaces ) + " " + campingPoiText,
                  owner.getString( R.string.pitches ) + " " + campingLocationText,
                  owner.getString( R.string.caravan_markets ) + " " + caravanText },
               0, new FilterChoiceListener( choice ) )
            .setPositiveButton(
               PoibaseApp
                  .getInstance()
                  .getString( R.string.campingToFilters ),
               new FilterConfirmListener( this, choice ) )
            .setNegativeButton(
               PoibaseApp
                  .getInstance()
                  .getString( R.string.cancel ),
               new FilterCancelListener( this ) );

         alertDialogBuilder.show();
      }
      else
      {
         this.owner.updateFilterButton( 4 );

         // Replaces the static cache rather than clearing it, so the next activity launch passes
         // an empty selection.
         SearchFormFragment.selections = new CategoryCache();

         Toast.makeText(
            owner.getActivity(),
            owner.getString( R.string.searchfilter ) + ": " + owner.getString( R.string.all ).toUpperCase(),
            Toast.LENGTH_LONG ).show();

         if( AppUtils.isCampingVersion() )
         {
            // In the camping version the map holder also gets a fresh empty cache, and the shared
            // state is set to level 4 directly as well.
            final CategoryCache mapSelections = new CategoryCache();

            PoibaseApp
               .getInstance()
               .mapHolder
               .cache = mapSelections;

            filterState.setLevel( 4 );
         }
      }
   }
}
