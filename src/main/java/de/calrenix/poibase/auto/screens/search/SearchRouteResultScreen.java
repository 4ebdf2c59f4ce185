package de.calrenix.poibase.auto.screens.search;

import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;

import androidx.car.app.CarContext;
import androidx.car.app.model.Action;
import androidx.car.app.model.ActionStrip;
import androidx.car.app.model.CarColor;
import androidx.car.app.model.CarIcon;
import androidx.car.app.model.CarLocation;
import androidx.car.app.model.CarText;
import androidx.car.app.model.Distance;
import androidx.car.app.model.DistanceSpan;
import androidx.car.app.model.DurationSpan;
import androidx.car.app.model.ForegroundCarColorSpan;
import androidx.car.app.model.ItemList;
import androidx.car.app.model.Metadata;
import androidx.car.app.model.OnClickListener;
import androidx.car.app.model.Place;
import androidx.car.app.model.PlaceMarker;
import androidx.car.app.model.Row;
import androidx.car.app.model.Template;
import androidx.car.app.navigation.model.PlaceListNavigationTemplate;
import androidx.core.graphics.drawable.IconCompat;
import androidx.lifecycle.DefaultLifecycleObserver;

import com.here.android.mpa.common.GeoBoundingBox;

import app.poi.data.CampingPoi;
import app.routing.MapModeController;
import app.routing.RouteManager;

import de.calrenix.poibase.R;
import de.calrenix.poibase.auto.NavigationHelper;
import de.calrenix.poibase.auto.PoibaseCarAppService;
import de.calrenix.poibase.auto.map.RouteMapView;
import de.calrenix.poibase.auto.map.SurfaceRenderer;
import de.calrenix.poibase.auto.screens.RouteSelectionScreen;
import de.calrenix.poibase.gui.RouteListAdapter.RouteGroup;

import graphics.ColorUtils;

import iconcache.IconCaches;
import iconcache.RetryCache;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;

import routedata.PoiEditState;
import routedata.RouteSegment;

/**
 * Map screen listing the POIs along one route group, each row showing distance and duration from
 * the route start, paged by pageSize.
 */
final public class SearchRouteResultScreen extends RouteSelectionScreen
{	
	public SearchRouteResultScreen(
			CarContext carContext, SurfaceRenderer inRenderer,
			RouteGroup g)
	{
		super(carContext);
		this.renderer = inRenderer;
		this.offset = 0;
		this.searchParams = g;
		
		// The shared cache is refilled with this group's maneuvers while its lock is held.
		RetryCache cache = IconCaches.retryCache;
		ArrayList<PoiEditState> maneuvers = g.maneuvers;
		synchronized(cache.lock)
		{
			cache.items.clear();
			cache.items.addAll(maneuvers);
		}
		PoibaseCarAppService.session.setReady(false);
		
		b.a(new DefaultLifecycleObserver(){
		});
		
		poiIds = new ArrayList<Integer>(30);
	}
	
	public final ArrayList<Integer> poiIds;
	
	/**
	 * Index of the first entry shown; both the loader and the row builder skip entries below it.
	 */
	public int offset;
	
	public CampingPoi selectedPoi = null;
	
	public int pageSize = 30;
	
	public boolean loading = false;
	
	public boolean routing = false;
	
	public boolean loaded = false;
	
	public GeoBoundingBox boundingBox;
	
	@Override
	@SuppressWarnings("deprecation")
	public Template onGetTemplate()
	{
		try
		{
			// Works on a clone so the session's own mode controller is left unchanged; if cloning
			// fails, the current mode stays.
			MapModeController controller =
					(MapModeController) PoibaseCarAppService.session.modeController.clone();
			controller.setFollow(1, false);
			controller.setDimension(1, false);
			controller.defaultFollow = 1;
			MapModeController.setCurrent(controller);
		}
		catch(CloneNotSupportedException e2)
		{
			e2.printStackTrace();
		}
		
		PlaceListNavigationTemplate.a_2 builder =
				new PlaceListNavigationTemplate.a_2();
		
		String title = searchParams.text;
		Objects.requireNonNull(title);
		CarText text = CarText.a(title);
		builder.a = text;
		r.d_2.e.b(text);
		
		// The loader starts only once, because loading stays true afterwards; later rebuilds read
		// the data it left behind.
		if(!loading && !routing)
		{
			loading = true;
			Runnable loadRouteRunnable = new Runnable(){
			
				@Override
				public final void run()
				{
					final androidx.car.app.constraints.a_2 range =
							(androidx.car.app.constraints.a_2) a
									.c();
					// pageSize comes from the host constraints and replaces the default of 30.
					pageSize = range.a(2);
					
					Iterator<PoiEditState> iter =
							IconCaches.retryCache.copyItems().iterator();
					
					int existingId = 0;
					
					while(iter.hasNext())
					{
						PoiEditState image = iter.next();
						
						// Entries before offset are skipped, so poiIds starts at the current page.
						if(existingId >= offset)
						{
							poiIds.add(image
									.resolve(PoibaseCarAppService.session.mapSurface
											.getRenderer().lastLocation).id);
						}
						
						existingId++;
					}
					
					if(poiIds != null && poiIds.size() > 0)
						renderer.showMarkers(true, poiIds, null);
					
					for(RouteSegment leg : IconCaches.retryCache
							.collectLinks())
					{
						
						// The first leg that has a route seeds the box; later legs are merged in,
						// skipping null routes and null boxes.
						if(boundingBox == null && leg.route != null)
						{	
							boundingBox = leg.route.getBoundingBox();	
						}
						else if(leg.route != null)
						{
							GeoBoundingBox legBox = leg.route.getBoundingBox();
							if(legBox != null)
								boundingBox = boundingBox.merge(legBox);
						}
						
					}
					
					if(boundingBox != null)
					{
						// Pads the box by a fifth of the square root of its area on each axis,
						// e.g. area 1000000 gives root 1000 and a padding of 200.
						int radius =
								(int) (Math.sqrt(boundingBox.getAreaSize())
								* 0.2f);
						boundingBox.expand(radius, radius);
					}
				
					final RouteMapView screen =
							renderer.renderState;
					if(screen != null)
						screen.updateContainers(false);
					
					// loaded is set before the post, so the rebuilt template takes the list path.
					loaded = true;
					Handler handler = new Handler(a.getMainLooper());
					handler.post(new Runnable(){
					
						@Override
						public final void run()
						{
							n();
							
						}
					});
				}
			};
			
			Thread thread = new Thread(loadRouteRunnable);
			thread.start();
		}
		
		// While routing or before loading finishes, only a loading template is returned.
		if(routing || !loaded)
		{	
			// Wait for data load to finish
			builder.b = true;
			builder.b(Action.b);
			return builder.a();
		}
		
		if(poiIds != null)
		{
			// No results: keep the loading state and show the message screen
			if(poiIds.size() == 0)
			{
				// An empty result keeps the loading flag set and posts NoResultsRunnable; the list
				// below is built but not attached.
				builder.b = true;
				Looper mainLooper = a.getMainLooper();
				Handler handler =
						new Handler(mainLooper);
				handler.post(new NoResultsRunnable(
						SearchRouteResultScreen.this));
			}
			else
				builder.b = false;
			
			androidx.car.app.model.ItemList.a_2 listBuilder =
					new ItemList.a_2();
			Iterator<Integer> iter = poiIds.iterator();
			int addedItems = 0;
			// Each row shows the totals accumulated before its own segment, then that segment's
			// length and duration are added. For example, lengths 1200 and 800 give rows at 0,
			// 1200 and 2000.
			int currentDists = 0;
			double totalDistance = 0.0;
			long totalDuration = 0;
			while(iter.hasNext())
			{
				int id = iter.next();
				
				// The spans replace the space at index 0 with the distance and the space at index
				// 4 with the duration.
				SpannableString distDurSpan =
						new SpannableString("  \u00b7  ");
				try
				{
					RouteSegment origin =
							IconCaches.retryCache
									.findById(id)
									.segment;
					
					// An entry without a segment is the route start, shown with distance 0 and no
					// duration.
					if(origin != null)
					{
						Distance distance =
								NavigationHelper.formatDistance(currentDists);
						
						distDurSpan.setSpan(new DistanceSpan(distance),
								0, 1,
								Spanned.SPAN_INCLUSIVE_INCLUSIVE);
						distDurSpan.setSpan(
								new DurationSpan(totalDuration),
								4, 5, 0);
						totalDistance +=
								(double) origin.route.getLength();
						
						totalDuration += RouteManager.routeDurationSeconds(origin.route);
						currentDists = (int) totalDistance;
					}
					else
					{
						distDurSpan = new SpannableString("  \u00b7 Startpunkt Route");
						distDurSpan.setSpan(
								new DistanceSpan(
										Distance.a(0.0, 1)),
								0, 1,
								Spanned.SPAN_INCLUSIVE_INCLUSIVE);
					}
					
				}
				catch(ArrayIndexOutOfBoundsException e)
				{
					// After an index error the row keeps the bare separator with no spans.
					e.printStackTrace();
				}
				catch(Exception e)
				{
					// Any other failure still gives the row a zero distance and a zero duration.
					e.printStackTrace();
					distDurSpan.setSpan(
							new DistanceSpan(Distance
									.a(0.0, 1)),
							0, 1,
							Spanned.SPAN_INCLUSIVE_INCLUSIVE);
					distDurSpan.setSpan(
							new DurationSpan(0L), 4, 5, 0);
				}
				
				if(addedItems >= offset)
				{	
					final CampingPoi poi =
							IconCaches.bitmapCache.getPoi(id);
					// Ids with no cached POI add no row and do not count toward addedItems, but
					// they still advance the distance totals.
					if(poi != null)
					{							
						PlaceMarker.a_2 markerBuilder =
								new PlaceMarker.a_2();
						CarIcon markerIcon =
								ColorUtils.toCarIcon(renderer
										.getOrCreateMarker(poi));
						if(markerIcon != null)
						{
							r.c_2.c.b(markerIcon);
							markerBuilder.a = markerIcon;
							markerBuilder.b = 1;
						}
						
						PlaceMarker marker =
								new PlaceMarker(markerBuilder);
						// Highlights the whole detail text of the selected POI.
						if(selectedPoi != null && selectedPoi.id == id)
						{
							
							int sign = ForegroundCarColorSpan.a;
							r.b_2 colorConstraints =
									r.b_2.b;
							CarColor highlight = CarColor.e;
							colorConstraints.a(highlight);
							ForegroundCarColorSpan highlightSpan =
									new ForegroundCarColorSpan(
											highlight);
							distDurSpan.setSpan(highlightSpan, 0,
									distDurSpan.length(),
									Spanned.SPAN_INCLUSIVE_INCLUSIVE);
						}
						String rowTitle = poi.getNameOrEmpty();
						
						// Title fallback order: the POI name, then the main category name, then
						// "POI".
						if(rowTitle.length() == 0)
						{
							rowTitle = (poi.getMainCategory() != null && poi
									.getMainCategory().name != null)
									? (poi.getMainCategory().name)
									: "";
							
							
							if(rowTitle == null || rowTitle.length() == 0)
								rowTitle = "POI";
						}
						
						Row.a_2 rowBuilder = new Row.a_2();
						rowBuilder.d(rowTitle);
						rowBuilder.a(distDurSpan);
						rowBuilder.c(new OnClickListener(){
						
							@Override
							public final void onClick()
							{
								NavigationHelper.playClickSound();
								// A repeat click on the already selected POI starts no work unless
								// a map exists and its zoom is not 16.
								if(selectedPoi != poi
										|| (PoibaseCarAppService.session
												.getMap() != null && PoibaseCarAppService.session
												.getMap().getZoomLevel() != 16d))
								{
									
									selectedPoi = poi;
									Thread thread = new Thread(
											new SearchPoiSelectRunnable(
													SearchRouteResultScreen.this,
													poi));
									thread.start();
								}
							}
						});
						rowBuilder.i = false;
						
						Metadata.a_2 metaB = new Metadata.a_2();
						
						double lat = poi.getCoordinate().getLatitude();
						double lon = poi.getCoordinate().getLongitude();
						CarLocation carLoc = new CarLocation(lat, lon);
						Place.a_2 placeBuilder =
								new Place.a_2(carLoc);
						placeBuilder.b = marker;
						metaB.a = new Place(placeBuilder);
						
						Metadata meta = new Metadata(metaB);
						rowBuilder.h = meta;
						Row row = rowBuilder.b();
						listBuilder.a.add(row);
						
						addedItems++;
						
						// Stops after offset + pageSize rows, e.g. offset 0 with pageSize 6 gives
						// six rows.
						if(addedItems >= offset + pageSize)
						{
							break;
						}
					}
				}
			}
			
			int appMode = R.drawable.ic_aa_arrow_right;
			IconCompat appCompat =
					IconCompat.b(a, appMode);
			r.c_2 type = r.c_2.b;
			CarIcon icon = androidx.appcompat.widget.b1_2.f(type, appCompat, appCompat, null, 1);
			r.c_2.c.b(icon);
			Action.a_2 aBuilder = new Action.a_2();
			aBuilder.c = icon;
			aBuilder.b(new StartSearchAction(this));
			Action navigate = aBuilder.a();
			
			// The list is attached only when there are results; with none, only the action strips
			// are set.
			if(poiIds.size() > 0)
			{	
				builder.c(listBuilder.b());
			}
			ActionStrip.a_2 stripBuilder =
					new ActionStrip.a_2();
			stripBuilder.a(navigate);
						
			ActionStrip strip = stripBuilder.b();
			r.a_2.m.a(strip.a());
			builder.e = strip;
			builder.b(Action.b);
			
			Action panAction =
					new Action.a_2(Action.c)
							.a();
			
			// Second strip: pan, recenter, zoom out and zoom in.
			stripBuilder = new ActionStrip.a_2();
			stripBuilder.a(panAction);
			
			Action.a_2 mapModeBuilder =
					new Action.a_2();
			int containerId = R.drawable.ic_aa_map_mode_position;
			IconCompat compat =
					IconCompat.b(a, containerId);
			r.c_2 mapModeType = r.c_2.b;
			CarIcon mapModeIcon =
					androidx.appcompat.widget.b1_2.f(mapModeType, compat, compat, null,
							1);
			r.c_2.c.b(mapModeIcon);
			mapModeBuilder.c = mapModeIcon;
			RecenterAction recenter = new RecenterAction();
			mapModeBuilder.b(recenter);
			stripBuilder.a(mapModeBuilder.a());
						
			Action.a_2 zoomOutBuilder =
					new Action.a_2();
			containerId = R.drawable.ic_aa_zoom_minus;
			IconCompat zoomOutCompat =
					IconCompat.b(a, containerId);
			r.c_2 zoomOutType = r.c_2.b;
			CarIcon zoomOutIcon =
					androidx.appcompat.widget.b1_2.f(zoomOutType, zoomOutCompat, zoomOutCompat, null,
							1);
			r.c_2.c.b(zoomOutIcon);
			zoomOutBuilder.c = zoomOutIcon;
			OnClickListener zoomOut = new OnClickListener(){
			
				@Override
				public final void onClick()
				{
					NavigationHelper.zoomMap(-1, renderer);					
				}
			};
			zoomOutBuilder.b(zoomOut);
			stripBuilder.a(zoomOutBuilder.a());
						
			Action.a_2 zoomInBuilder =
					new Action.a_2();
			containerId = R.drawable.ic_aa_zoom_plus;
			IconCompat zoomInCompat =
					IconCompat.b(a, containerId);
			r.c_2 zoomInType = r.c_2.b;
			CarIcon zoomInIcon =
					androidx.appcompat.widget.b1_2.f(zoomInType, zoomInCompat, zoomInCompat, null,
							1);
			r.c_2.c.b(zoomInIcon);
			zoomInBuilder.c = zoomInIcon;
			
			OnClickListener zoomIn = new OnClickListener(){
			
				@Override
				public final void onClick()
				{
					NavigationHelper.zoomMap(1, renderer);					
				}
				
			};
			zoomInBuilder.b(zoomIn);
			stripBuilder.a(zoomInBuilder.a());
			ActionStrip mapStrip = stripBuilder.b();
			
			r.a_2.n.a(mapStrip.a());
			builder.f = mapStrip;
			
			// Zooms to the route box only while no POI is selected, so a selection is not replaced
			// by the whole-route view.
			if(boundingBox != null && selectedPoi == null)
				renderer.zoomToBoundingBox(boundingBox);
			
		}
		else
		{
			builder.b = true;
			builder.b(Action.b);
		}
		return builder.a();
	}
	
	public final RouteGroup searchParams;
	
	public final SurfaceRenderer renderer;
	
}
