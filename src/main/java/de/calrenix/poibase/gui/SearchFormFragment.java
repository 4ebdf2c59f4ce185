/*
 * A search form where the user sets a place, a search radius and either a category selection or a
 * camping filter level, and reports to the host activity through SearchFormFragmentCallbacks. The
 * level lives in CampingInfoFilters.instance.filterState, and 4 means no camping filter (off icon,
 * empty hint). Chosen categories live in the static selections cache. This cache goes to
 * RecyclerViewActivity (request 207) and SelectOvActivity (request 199) and is reread from the
 * activity intent. onResume wires most listeners and handles intent extras that open a filter at
 * once. The radius label written by the seek bar is parsed back by updateRadiusCircle.
 */
package de.calrenix.poibase.gui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import app.outline.b1_2;

import com.here.android.mpa.common.GeoBoundingBox;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.Image;
import com.here.android.mpa.mapping.Map;
import com.here.android.mpa.mapping.MapCircle;
import com.here.android.mpa.mapping.MapMarker;
import com.here.android.mpa.search.Request;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.campinginfo.CampingInfoFilters;
import de.calrenix.poibase.campinginfo.RecyclerViewActivity;
import de.calrenix.poibase.settings.values.connectivity.OnlineOffline;
import enums.FilterCategory;
import geo.GeoPoint;
import speech.FieldSpeechBinder;
import app.ui.CampingCategory;
import app.camera.CategoryCache;
import app.routing.AppUtils;
import app.routing.FeatureAccess;
import app.routing.GeoUtils;
import app.routing.RouteManager;

import java.math.BigDecimal;
import java.math.RoundingMode;

public final class SearchFormFragment extends Fragment {

   /**
    * onAttach throws unless the host implements this interface. The fragment keeps no map objects
    * of its own; it stores and fetches the marker and circle through these methods.
    */
   public interface SearchFormFragmentCallbacks {
      GeoPoint getSearchLocation();

      Map getMap();

      void setMarker(MapMarker marker);

      void setCircle(MapCircle circle);

      MapMarker getMarker();

      MapCircle getCircle();

      void setSearchRadius(int radius);

      void startSearch();

      void useCurrentLocation();

      void resetRoute();

      void onFormShown();
   }


   /**
    * Static, so it is shared across instances and also replaced by FilterButtonListener. Several
    * paths assign a new empty CategoryCache instead of clearing this one.
    */
   public static CategoryCache selections;
   /**
    * Sent to RecyclerViewActivity; when true, onResume hides the detailed filter settings.
    */
   public boolean fromCampingQuickMenu = false;
   /**
    * Assigned at the end of onCreateView. Every method that finds views through it needs that call
    * to have run first.
    */
   public View rootView;

   public SearchFormFragmentCallbacks callbacks;

   /**
    * Takes a chooser row (0 campsites, 1 pitches, 2 caravan markets), switches the shared level to
    * the mapped category, opens the results list and shows a toast naming the choice. The
    * summaries are built before the level changes.
    */
   public final void applyCampingFilter( int filterLevel )
   {
      String campingPoiText                              = "";
      String campingLocationText                         = "";
      String caravanText                                 = "";

      if( AppUtils.isCampingVersion() )
      {
         campingPoiText                                  =
            "(" + CampingInfoFilters.FilterState.buildSummary( 1, false )
                  + ")";
         campingLocationText                             =
            "(" + CampingInfoFilters.FilterState.buildSummary( 2, false )
                  + ")";
         caravanText                                     =
            "(" + CampingInfoFilters.FilterState.buildSummary( 3, false )
                  + ")";
      }

      // Outside the camping version the filter items are cleared; inside it they are reloaded once
      // the new level is set.
      if( !AppUtils.isCampingVersion() )
      {
         final CampingInfoFilters poiFilter              = CampingInfoFilters.instance;
         poiFilter.clearItems();
      }

      // The row is mapped through FilterCategory.values(4) to the level that updateFilterButton
      // stores and whose category ids it adds to selections.
      updateFilterButton( FilterCategory.values( 4 )[filterLevel] );

      if( AppUtils.isCampingVersion() )
      {
         final CampingInfoFilters poiFilter              = CampingInfoFilters.instance;
         poiFilter.filterState.loadItems( false );
      }

      // The results activity gets the row index, not the mapped level.
      launchCampingResults( filterLevel );

      if( filterLevel == 0 )
      {
         Toast.makeText( getActivity(), getString( R.string.searchfilter ) + ": " + getString( R.string.campingplaces )
                                          + " " + campingPoiText, Toast.LENGTH_LONG ).show();
      }
      else if( filterLevel == 1 )
      {
         Toast.makeText( getActivity(),
            getString( R.string.searchfilter ) + ": " + getString( R.string.pitches ) + " " + campingLocationText,
            Toast.LENGTH_LONG ).show();
      }
      else if( filterLevel == 2 )
      {
         Toast.makeText( getActivity(),
            getString( R.string.searchfilter ) + ": " + getString( R.string.caravan_markets ) + caravanText,
            Toast.LENGTH_LONG ).show();
      }

      b1_2.r( FilterCategory.values( 4 )[filterLevel] );

      if( !PoibaseApp.dialogShown )
      {
      }
   }

   /**
    * Opens RecyclerViewActivity with the row, the quick-menu flag and the current selections.
    * Request code 207 is the only one onActivityResult acts on.
    */
   public final void launchCampingResults( final int i )
   {
      final Intent iWelcome                              =
         new Intent( getActivity(), RecyclerViewActivity.class );
      iWelcome.putExtra( "campingInfoSearch", i );
      iWelcome.putExtra( "comesFromCampingQuickSearch", fromCampingQuickMenu );
      iWelcome.putExtra( "groupParam", "512" );
      iWelcome.putExtra( "IsGroupSel", false );
      iWelcome.putExtra( "selections", selections );
      startActivityForResult( iWelcome, 207 );
   }

   /**
    * Opens SelectOvActivity with the current selections under request code 199.
    */
   public final void launchOvSelection()
   {
      Intent iWelcome                                    =
         new Intent( getActivity(), SelectOvActivity.class );
      iWelcome.putExtra( "groupParam", "" );
      iWelcome.putExtra( "selections", selections );
      startActivityForResult( iWelcome, 199 );
   }

   @Override
   public void onActivityCreated( Bundle savedInstanceState )
   {
      super.onActivityCreated( savedInstanceState );

      if( callbacks != null ) callbacks.onFormShown();
   }

   @Override
   public void onActivityResult( final int requestCode, final int resultCode, final Intent data )
   {
      super.onActivityResult( requestCode, resultCode, data );
      // Only results of RecyclerViewActivity are handled here; resultCode and data are not read.
      if( requestCode == 207 )
      {
         if( AppUtils.isCampingVersion() )
         {
            // Resets the selection for the map
            if( PoibaseApp.getInstance().mapHolder.getCurrentPoi() != null )
            {
               // Reuses the map holder's camping info cache if one exists and otherwise creates
               // one. Either way it is emptied before being applied, so the current POI ends up
               // with no filter selections.
               CategoryCache filterSelections            = null;
               if( PoibaseApp.getInstance().mapHolder.getCampingInfo() != null )
                  filterSelections = PoibaseApp.getInstance().mapHolder.getCampingInfo();
               else
               {
                  // Stored on mapHolder so later calls to getCampingInfo return this same cleared
                  // cache.
                  filterSelections = new CategoryCache();
                  PoibaseApp.getInstance().mapHolder.cache = filterSelections;
               }

               filterSelections.clearAll();

               PoibaseApp.getInstance().mapHolder.getCurrentPoi().applySelections( filterSelections );
            }
         }


         final CampingInfoFilters poiFilter     =
            CampingInfoFilters.instance;
         // When a minimum camping category exists, selections is rebuilt from the camping list.
         // Every entry whose level is at least cat.value is selected; with cat.value 3, entries at
         // level 3 or above are selected and those at 1 or 2 are not.
         final CampingCategory cat              = poiFilter.getMinCategoryItem();
         if( cat != null )
         {
            selections.clearAll();
            for( CampingInfoFilters.CampingInfoCategories.CategoryEntry e : CampingInfoFilters.categoryLists.campingList )
            {
               if( e.level.intValue() >= cat.value )
                  selections.setSelected( e.id, true );
            }
         }

         if( AppUtils.isCampingVersion() )
         {
            // Filter items are saved only while a camping filter is active, meaning the level is
            // not 4.
            if( CampingInfoFilters.instance.filterState.level != 4 )
            {
               CampingInfoFilters.FilterState.saveItems();
            }
         }
      }
   }

   @Override
   public final void onAttach( final Activity activity )
   {
      super.onAttach( activity );
      // Fails early, since several handlers below call callbacks without a null check.
      if( !( activity instanceof SearchFormFragmentCallbacks ) )
         throw new ClassCastException( activity.toString() + " must implemenet SearchFormFragment.SearchFormFragmentCallbacks" );

      callbacks = (SearchFormFragmentCallbacks)activity;
   }

   @Override
   public final View onCreateView( final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState )
   {
      // Reads selections from the activity intent into the static cache. For variant eight, an
      // empty result is replaced by the selections MapPoiController creates.
      selections = SelectOvActivity.readSelections( selections, getActivity().getIntent(), true );
      if( selections.isEmpty() && AppUtils.isVariantEight() ) selections = de.calrenix.poibase.gui.MapPoiController.createSelections();

      final View rootView                   = inflater.inflate( R.layout.searchform_fragment, container, false );
      ( (Button)rootView.findViewById( R.id.currentlocation ) ).setOnClickListener( new View.OnClickListener()
      {

         @Override
         public void onClick( final View v )
         {
            if( callbacks != null ) callbacks.useCurrentLocation();
         }
      } );

      ( (Button)rootView.findViewById( R.id.btnSearch ) ).setOnClickListener( new View.OnClickListener()
      {

         @Override
         public void onClick( final View v )
         {
            if( callbacks != null ) callbacks.startSearch();
         }
      } );

      ( (Button)rootView.findViewById( R.id.btnDeleteRoute ) ).setOnClickListener( new View.OnClickListener()
      {

         @Override
         public void onClick( final View v )
         {
            // Ends the route session, hides this button and lets the host reset its route display.
            // onResume shows the button again only while RouteManager reports an active map route.
            RouteManager.resetSession( null, true, true, true, null );
            v.setVisibility( View.GONE );
            callbacks.resetRoute();
         }
      } );

      final SeekBar sb                                              =
         (SeekBar)rootView.findViewById( R.id.radius_selection );
      final TextView tv                                             =
         (TextView)rootView.findViewById( R.id.radius_selection_txt );

      // setProgress runs before the listener below is attached. It triggers no onProgressChanged,
      // so the label and radius are set by hand here.
      if( AppUtils.isCampingVersion() )
      {
         sb.setProgress( 151 );
         tv.setText( "20km" );
         this.callbacks.setSearchRadius( 20000 );
      }

      if( sb != null )
      {
         sb.setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener()
         {
            @Override
            public synchronized void onProgressChanged( final SeekBar seekBar, final int progress, final boolean fromUser )
            {
               // The far end of the bar means no limit. The label shows str_all and radius 0 is
               // sent, which updateRadiusCircle turns into a full zoom-out.
               if( progress >= sb.getMax() )
               {
                  tv.setText( PoibaseApp.getInstance().getString( R.string.str_all ) );
                  callbacks.setSearchRadius( 0 );
               }
               else
               {
                  // A piecewise scale in km. Progress 0 to 100 gives 0 to 2 km in 0.02 km steps,
                  // 101 to 150 gives 2.3 to 17 km in 0.3 km steps, and each step above 150 adds 4
                  // km to 17. For example, 50 is 1 km, 120 is 8 km and 155 is 37 km.
                  final double radius                              =
                     progress <= 100 ? progress / 50d : progress <= 150 ? ( ( progress - 100 ) / 10d ) * 3d + 2 : ( progress - 150 ) * 4 + 17;

                  int radius_meter                                 = (int)( radius * 1000d );
                  // Progress 0 yields 0 m, so the radius sent never drops below 10 m.
                  if( radius_meter < 10 ) radius_meter = 10;

                  // updateRadiusCircle parses this label back: a km suffix means kilometres and
                  // any other single-letter suffix means metres. For example, progress 115 shows
                  // "6.5km" and progress 22 shows "440m".
                  if( radius >= 10 )
                     tv.setText( (int)radius + "km" );
                  else if( radius >= 1 )
                     tv.setText( new BigDecimal( radius ).setScale( 1, RoundingMode.HALF_UP ).doubleValue() + "km" );
                  else
                     tv.setText( radius_meter + "m" );
                  callbacks.setSearchRadius( radius_meter );
               }
               updateRadiusCircle(); // visualize search radius
            }

            @Override
            public void onStartTrackingTouch( final SeekBar seekBar )
            {
            }

            @Override
            public void onStopTrackingTouch( final SeekBar seekBar )
            {
            }
         } );
      }

      final ToggleButton togglecat                          =
         (ToggleButton)rootView.findViewById( R.id.select_categories );
      // The toggle starts checked only when selections is non-empty and no camping filter is
      // active.
      if( togglecat != null )
      {
         if( !selections.isEmpty() && CampingInfoFilters.instance.filterState.level == 4 )
         {
            togglecat.setChecked( true );
         }
         else
         {
            togglecat.setChecked( false );
         }
      }

      this.rootView = rootView;
      return rootView;
   }

   @Override
   public void onDetach()
   {
      super.onDetach();
   }

   @Override
   public void onResume()
   {
      super.onResume();
      getActivity().getIntent();

      final CampingInfoFilters poiFilter                    =
         CampingInfoFilters.instance;

      // While a minimum camping category is set, the current selections are kept and the intent is
      // not reread.
      if( poiFilter.getMinCategoryItem() == null )
         selections = SelectOvActivity.readSelections( selections, getActivity().getIntent(), true );
      final Button deleteRoute                              =
         (Button)rootView.findViewById( R.id.btnDeleteRoute );
      if( RouteManager.getActiveMapRoute() == null )
         deleteRoute.setVisibility( View.GONE );
      else
         deleteRoute.setVisibility( View.VISIBLE );

      final EditText et                                     =
         (EditText)rootView.findViewById( R.id.editPoiName );
      final ToggleButton togglecat                          =
         (ToggleButton)rootView.findViewById( R.id.select_categories );
      final Button campingbutton                            =
         (Button)rootView.findViewById( R.id.camping_info );
      final Button editButton                               =
         (Button)rootView.findViewById( R.id.edit_selection );

      final CampingInfoFilters.FilterState filterState      = poiFilter.filterState;

      // The camping version always hides the toggle. Other builds apply the same check rule as
      // onCreateView.
      if( AppUtils.isCampingVersion() )
      {
         togglecat.setVisibility( View.GONE );
         togglecat.setChecked( false );
      }
      else
      {
         if( !selections.isEmpty() && filterState.level == 4 )
         {
            togglecat.setChecked( true );
         }
         else
         {
            togglecat.setChecked( false );
         }
      }

      // When the toggle is checked, callOnClick runs its handler without flipping it, so the
      // handler sees it still checked and opens SelectOvActivity. Otherwise, with a camping filter
      // active, the results list reopens for the row that FilterCategory.ordinal gives for the
      // level.
      editButton.setOnClickListener( new View.OnClickListener()
      {
         @Override
         public void onClick( final View v )
         {
            if( togglecat.isChecked() )
            {
               togglecat.callOnClick();
            }
            else
            {
               final int level                                             =
                  CampingInfoFilters.instance.filterState.level;
               if( level != 4 )
               {
                  final int i                                                 =
                     FilterCategory.ordinal( level );
                  launchCampingResults( i );
               }
            }
         }
      } );

      if( filterState.level == 4 )
      {
         // reset filter
         final CampingInfoFilters avFilter               = poiFilter;
         // In the camping version at level 4, the count below therefore finds no selected items.
         avFilter.clearItems();
      }

      // Runs in the camping version, and in other builds only while a camping filter is active.
      if( AppUtils.isCampingVersion() || filterState.level != 4 )
      {
         // count how many additional filters are selected
         int countFiltersSet       = 0;

         for( CampingCategory mSelect : poiFilter.items )
         {
            final boolean isSelected = mSelect.selected;
            if( isSelected )
            {
               countFiltersSet++;
            }
         }
         // The count picks the toast and the icon. Two selected items give
         // "<additional_filter_set>: 2" and the _on icon, while zero gives the
         // no_additional_filter toast. The icon is applied only in the camping version.
         int imageButtonId = R.drawable.btn_selectcat_off_search;
         if( countFiltersSet > 0 )
         {
            Toast.makeText( getActivity(), getString( R.string.additional_filter_set ) + ": " + countFiltersSet, Toast.LENGTH_LONG ).show();

            imageButtonId                                          = R.drawable.btn_selectcat_off_search_on;
         }
         else
         {
            Toast.makeText( getActivity(), R.string.no_additional_filter, Toast.LENGTH_LONG ).show();
         }

         // switch the edit button icon
         if( AppUtils.isCampingVersion() )
         {
            final Drawable campingIcon =
               androidx.core.content.ContextCompat.getDrawable(
                  getActivity(),
                  imageButtonId );
            editButton.setBackground( campingIcon );
         }
      }
      // Reapplies the stored level. This refreshes the filter icon, hint and button visibility,
      // and for levels 1 to 3 adds that level's ids to selections.
      updateFilterButton( CampingInfoFilters.instance.filterState.level );

      updateButtonVisibility();

      if( togglecat != null )
      {
         // Checking opens SelectOvActivity. Unchecking drops the category choice by assigning a
         // new empty cache.
         togglecat.setOnClickListener( new View.OnClickListener()
         {
            @Override
            public void onClick( final View v )
            {
               updateButtonVisibility();

               if( togglecat.isChecked() )
               {
                  launchOvSelection();
               }
               else
               {
                  selections = new CategoryCache();
               }
            }
         } );
      }

      if( campingbutton != null )
      {
         // A new listener is attached on each resume and replaces the previous one.
         campingbutton.setOnClickListener( new FilterButtonListener( this, campingbutton ) );
      }

      et.setOnClickListener( new EmptyViewClickListener() );
      et.setOnEditorActionListener( new TextView.OnEditorActionListener()
      {
         @Override
         public boolean onEditorAction( final TextView v, final int actionId, final KeyEvent event )
         {
            boolean handled                         = false;
            // The Done key clears focus, hides the keyboard and consumes the event; any other
            // action is left to default handling.
            if( actionId == EditorInfo.IME_ACTION_DONE )
            {
               v.clearFocus();
               final InputMethodManager imm         =
                  (InputMethodManager)getActivity().getSystemService( Activity.INPUT_METHOD_SERVICE );
               imm.hideSoftInputFromWindow( v.getWindowToken(), 0 );
               handled = true;

            }
            return handled;
         }
      } );

      // Only premium online access shows the offline toggle. Its listener is removed before
      // setChecked and attached again afterwards, so syncing the toggle to the stored setting does
      // not run OfflineToggleListener.
      if( FeatureAccess.isPremiumOnline() )
      {
         final ToggleButton toggle           =
            (ToggleButton)rootView.findViewById( R.id.offline_button );
         toggle.setVisibility( View.VISIBLE );

         toggle.setOnCheckedChangeListener( null );
         final OnlineOffline onlineOffline   = OnlineOffline.getInstance();
         toggle.setChecked( onlineOffline.isOfflinePois() );

         toggle.setOnCheckedChangeListener( new OfflineToggleListener( this ) );
      }

      // The flag is read from the activity intent, and the branches below write it there too, so
      // it holds on later resumes.
      fromCampingQuickMenu                   =
         getActivity().getIntent().getBooleanExtra( "initiallyFromCampingQuickMenu", false );
      // Each open-filter extra is removed before acting, so it takes effect once even though
      // onResume runs again. The extras are checked in this order and only the first match acts.
      // callOnClick runs FilterButtonListener as if the button had been tapped.
      if( campingbutton != null
          && getActivity().getIntent().getBooleanExtra( "openCampingFilter", false ) )
      {
         getActivity().getIntent().removeExtra( "openCampingFilter" );
         campingbutton.callOnClick();
      }
      else if( getActivity().getIntent().getBooleanExtra( "openCampingFilterCampsites", false ) )
      {
         getActivity().getIntent().removeExtra( "openCampingFilterCampsites" );
         getActivity().getIntent().putExtra( "initiallyFromCampingQuickMenu", true );
         fromCampingQuickMenu = true;
         // Rows 0, 1 and 2 here match the chooser's row order for campsites, pitches and caravan
         // markets.
         applyCampingFilter( 0 );
      }
      else if( getActivity().getIntent().getBooleanExtra( "openCampingFilterPitches", false ) )
      {
         getActivity().getIntent().removeExtra( "openCampingFilterPitches" );
         getActivity().getIntent().putExtra( "initiallyFromCampingQuickMenu", true );
         fromCampingQuickMenu = true;
         applyCampingFilter( 1 );
      }
      else if( getActivity().getIntent().getBooleanExtra( "openCampingFilterCaravan", false ) )
      {
         getActivity().getIntent().removeExtra( "openCampingFilterCaravan" );
         getActivity().getIntent().putExtra( "initiallyFromCampingQuickMenu", true );
         fromCampingQuickMenu = true;
         applyCampingFilter( 2 );
      }
      else if( getActivity().getIntent().getBooleanExtra( "openCategoryFilter", false ) )
      {
         getActivity().getIntent().removeExtra( "openCategoryFilter" );
         launchOvSelection();
      }

      if( fromCampingQuickMenu )
      {
         // Big filter settings are not needed anymore
         final LinearLayout filterSettings =
            (LinearLayout)getActivity().findViewById( R.id.detailFilterSettingsLayout );
         filterSettings.setVisibility( View.GONE );
      }

      // These views are looked up in the activity's layout, not in rootView.
      final Button jumpToLocation                     =
         (Button)getActivity().findViewById( R.id.jumpToLocation );
      jumpToLocation.setOnClickListener( new View.OnClickListener()
      {

         @Override
         public void onClick( final View v )
         {
            final EditText ePlace                     =
               (EditText)getActivity().findViewById( R.id.editPlace );
            final String sPlace                       = ePlace.getText().toString().trim();
            // With text entered, focus moves to the next field and SearchActivity searches for the
            // trimmed text, which needs the host to be a SearchActivity. With an empty field,
            // focus goes to it and the keyboard is forced open.
            if( sPlace.length() > 0 )
            {
               ePlace.clearFocus();
               if( ePlace.focusSearch( View.FOCUS_DOWN ) != null )
               {
                  ePlace.focusSearch( View.FOCUS_DOWN ).requestFocus();
               }
               final InputMethodManager imm         =
                  (InputMethodManager)getActivity().getSystemService( Activity.INPUT_METHOD_SERVICE );
               imm.toggleSoftInput( 0, InputMethodManager.SHOW_IMPLICIT );
               ( (SearchActivity)getActivity() ).searchPlace( sPlace, Request.Connectivity.DEFAULT );
            }
            else
            {
               ePlace.requestFocus();
               final InputMethodManager imm         =
                  (InputMethodManager)getActivity().getSystemService( Activity.INPUT_METHOD_SERVICE );
               imm.toggleSoftInput( InputMethodManager.SHOW_FORCED, 0 );

            }
         }

      } );
      FieldSpeechBinder.bind( getActivity(), R.id.editPlace, R.id.jumpToLocation, -1, "" );

   }

   /**
    * Removes the host's circle and marker from its map. The references are not cleared;
    * updateRadiusCircle replaces them through setCircle and setMarker when it draws new ones.
    */
   public final void removeMapObjects()
   {
      if( callbacks != null && callbacks.getMap() != null )
      {
         if( callbacks.getCircle() != null )
         {
            callbacks.getMap().removeMapObject( callbacks.getCircle() );
         }

         if( callbacks.getMarker() != null )
         {
            callbacks.getMap().removeMapObject( callbacks.getMarker() );
         }
      }
   }

   /**
    * Show a circle to indicate the search radius
    */
   public final void updateRadiusCircle()
   {
      if( callbacks.getMap() == null ) return;

      // Remove old circle
      removeMapObjects();

      // Without a search location the old circle is removed but no new one is drawn.
      if( this.callbacks.getSearchLocation() == null
          || this.callbacks.getSearchLocation().getCoordinate() == null ) return;

      final TextView radiusTextView                                       =
         (TextView)rootView.findViewById( R.id.radius_selection_txt );
      // The radius in metres comes from the seek bar label: "6.5km" gives 6500, "440m" gives 440,
      // and the str_all text leaves 0.
      int radius                                                          = 0;
      if( radiusTextView.getText().subSequence( radiusTextView.getText().length() - 2, radiusTextView.getText().length() ).toString().compareTo(
         "km" ) == 0 )
      {
         radius =
            (int)( Double.parseDouble( radiusTextView.getText().toString().substring( 0, radiusTextView.getText().length() - 2 ) ) * 1000d );
      }
      else
      {
         if( radiusTextView.getText().toString().compareTo(
            PoibaseApp.getInstance().getString( R.string.str_all ) ) != 0 )
         {
            radius = Integer.parseInt( radiusTextView.getText().toString().substring( 0, radiusTextView.getText().length() - 1 ) );
         }
      }

      if( radius > 0 )
      {
         final GeoCoordinate gcoord                                       =
            this.callbacks.getSearchLocation().getCoordinate();
         final MapCircle circle                                           =
            new MapCircle( radius, gcoord );
         // An ARGB value with a small alpha byte gives a faint tint, and width 0 draws no outline.
         circle.setFillColor( 0x14000000 );
         circle.setLineWidth( 0 );
         this.callbacks.setCircle( circle );
         callbacks.getMap().addMapObject( circle );

         // create a Map marker
         final Bitmap b                                                   =
            AppUtils.createCircleBitmap( 10 );
         final Image i                                                    = new Image();
         i.setBitmap( b );
         final MapMarker locationMapMarker                                =
            new MapMarker( gcoord, i );
         callbacks.getMap().addMapObject( locationMapMarker );
         this.callbacks.setMarker( locationMapMarker );

         // The four bearings only pick signs: north and west produce the top-left corner (latitude
         // up, longitude down), and south and east the bottom-right. For 20000 m at latitude 60,
         // latitude moves by about 0.18 degrees and longitude by about 0.36, because cos 60 is
         // 0.5.
         double latitude                                                 = gcoord.getLatitude();
         double longitude                                                = gcoord.getLongitude();
         double radLatitude                                              =
            GeoUtils.toRadians( latitude );
         double distanceInMetres                                         = radius;
         final double north                                              = 0.0;
         final double south                                              = 180.0;
         final double east                                               = 90.0;
         final double west                                               = 270.0;

         final double cosLat                                             = Math.cos( radLatitude );

         // 111120 metres per degree of latitude
         double longitudinalRadius                                       =
            distanceInMetres / ( cosLat * 111120.0 );

         longitude += longitudinalRadius * Math.sin( GeoUtils.toRadians( west ) );
         latitude += ( distanceInMetres / 111120.0 ) * Math.cos( GeoUtils.toRadians( north ) );
         final GeoCoordinate topLeft                                      =
            new GeoCoordinate( latitude, longitude );

         longitude                                                       = gcoord.getLongitude();
         longitudinalRadius                                              =
            distanceInMetres / ( cosLat * 111120.0 );
         longitude += longitudinalRadius * Math.sin( GeoUtils.toRadians( east ) );
         latitude                                                        = gcoord.getLatitude();
         latitude += ( distanceInMetres / 111120.0 ) * Math.cos( GeoUtils.toRadians( south ) );
         final GeoCoordinate bottomRight                                  =
            new GeoCoordinate( latitude, longitude );

         final GeoBoundingBox zoomBoundingBox                             =
            new GeoBoundingBox( topLeft, bottomRight );

         // Fits the whole circle into view without animation.
         callbacks.getMap().zoomTo( zoomBoundingBox, Map.Animation.NONE, -1.0F );
      }
      else
      {
         // when no radius limit is selected, zoom out as far as possible
         callbacks.getMap().setZoomLevel( 1 );
      }
   }

   /**
    * Sets which buttons show from the toggle and the level. With the toggle checked, only the
    * camping filter button is hidden. With a camping filter active, the toggle is unchecked and
    * hidden while the other two show. At level 4 the edit button is hidden, and variant eight,
    * other non-camping builds and the camping version each show a different pair.
    */
   public final void updateButtonVisibility()
   {
      final Button btnFilter                                              =
         (Button)rootView.findViewById( R.id.camping_info );
      final Button btnOv                                                  =
         (Button)rootView.findViewById( R.id.edit_selection );
      final ToggleButton btnCategory                                      =
         (ToggleButton)rootView.findViewById( R.id.select_categories );
      if( btnCategory.isChecked() )
      {
         btnOv.setVisibility( View.VISIBLE );
         btnFilter.setVisibility( View.GONE );
         btnCategory.setVisibility( View.VISIBLE );
      }
      else
      {
         if( CampingInfoFilters.instance.filterState.level != 4 )
         {
            // A checked category toggle and an active camping filter are never shown together; the
            // toggle is unchecked here.
            btnCategory.setChecked( false );
            btnCategory.setVisibility( View.GONE );
            btnOv.setVisibility( View.VISIBLE );
            btnFilter.setVisibility( View.VISIBLE );
         }
         else
         {
            if( AppUtils.isVariantEight() )
            {
               btnFilter.setVisibility( View.GONE );
               btnCategory.setVisibility( View.VISIBLE );
            }
            else if( !AppUtils.isCampingVersion() )
            {
               btnCategory.setVisibility( View.VISIBLE );
               btnFilter.setVisibility( View.VISIBLE );
            }
            else
            {
               btnCategory.setVisibility( View.GONE );
               btnFilter.setVisibility( View.VISIBLE );
            }
            btnOv.setVisibility( View.GONE );
         }
      }
   }

   /**
    * Stores filterLevel, then sets the hint and filter icon for it. Level 4 clears the hint.
    * Levels 2 and 3 add their category ids to selections and show their example hint, and level 1
    * does the same but adds its ids only when no minimum category is set. Any other value gets the
    * off icon and keeps the current hint.
    */
   public final void updateFilterButton( final int filterLevel )
   {
      b1_2.r( filterLevel );
      final Button filterbutton                                           =
         (Button)rootView.findViewById( R.id.camping_info );
      final EditText et                                                   =
         (EditText)rootView.findViewById( R.id.editPoiName );

      final CampingInfoFilters lpiFilter                                  = CampingInfoFilters.instance;

      // Set first, because updateButtonVisibility at the end reads this level.
      lpiFilter.filterState.setLevel( filterLevel );
      int filterButtonIcon;

      if( filterLevel == 4 )
      {
         et.setHint( "" );
         filterButtonIcon = R.drawable.btn_camping_off;
      }
      else if( filterLevel == 1 )
      {
         // change icon and change hint text in search box
         if( lpiFilter.getMinCategoryItem() == null )
         {
            for( final Integer id: CampingInfoFilters.categoryLists.getCampingIds() )
               selections.setSelected( id, true );
         }
         et.setHint( "SITEFINDER.EXAMPLE " + getString( R.string.strSearch ).toUpperCase() );
         filterButtonIcon = R.drawable.btn_camping_camp_on;
      }
      else if( filterLevel == 2 )
      {
         // change icon and change hint text in search box
         for( final Integer id: CampingInfoFilters.categoryLists.getStellplatzIds() )
            selections.setSelected( id, true );
         et.setHint( "PITCHFINDER.EXAMPLE " + getString( R.string.strSearch ).toUpperCase() );
         filterButtonIcon = R.drawable.btn_camping_stellpl_on;
      }
      else if( filterLevel == 3 )
      {
         // change icon and change hint text in search box
         for( final Integer id: CampingInfoFilters.categoryLists.getMarktIds() )
            selections.setSelected( id, true );
         et.setHint( "MARKETFINDER.EXAMPLE " + getString( R.string.strSearch ).toUpperCase() );
         filterButtonIcon = R.drawable.btn_camping_caravan_on;
      }
      else
      {
         filterButtonIcon = R.drawable.btn_camping_off;
      }


      final Drawable campingIcon                                          =
         androidx.core.content.ContextCompat.getDrawable(
            getActivity(),
            filterButtonIcon );
      filterbutton.setBackground( campingIcon );

      updateButtonVisibility();
   }
}
