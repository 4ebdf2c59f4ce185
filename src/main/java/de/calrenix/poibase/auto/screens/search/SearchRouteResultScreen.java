/*
 * Shows the POIs along one route group as a place list over the map and can start navigation along
 * the route. The constructor fills the shared IconCaches.retryCache with the group's maneuvers.
 * The first onGetTemplate starts a thread that turns those entries into POI ids, shows markers and
 * builds a padded bounding box; it then sets loaded and posts invalidate so the host asks again.
 * Later calls build rows with running distance and duration and the action strips.
 * StartSearchAction sets routing and hands control to RouteLoadRunnable, while an empty result
 * posts NoResultsRunnable.
 */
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
import androidx.car.app.constraints.ConstraintManager;
import androidx.car.app.model.constraints.ActionsConstraints;
import androidx.car.app.model.constraints.CarColorConstraints;
import androidx.car.app.model.constraints.CarIconConstraints;
import androidx.car.app.model.constraints.CarTextConstraints;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.here.android.mpa.common.GeoBoundingBox;

import app.poi.data.CampingPoi;
import app.routing.MapModeController;
import app.routing.RouteManager;

import de.calrenix.poibase.app.PoibaseApp;

import de.calrenix.poibase.R;
import de.calrenix.poibase.auto.NavigationHelper;
import de.calrenix.poibase.auto.PoibaseCarAppService;
import de.calrenix.poibase.auto.map.RouteMapView;
import de.calrenix.poibase.auto.map.SurfaceRenderer;
import de.calrenix.poibase.auto.screens.RouteSelectionScreen;
import de.calrenix.poibase.gui.RouteListAdapter.RouteGroup;

import graphics.ColorUtils;

import iconcache.IconCaches;
import iconcache.ItemList2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;

import app.routing.PoiEditState;
import app.routing.RouteSegment;

final public class SearchRouteResultScreen extends RouteSelectionScreen
{	
	/**
	 * offset starts at 0, so the loader and the row builder begin with the first cache entry.
	 */
	public SearchRouteResultScreen(
			CarContext carContext, SurfaceRenderer inRenderer,
			RouteGroup g)
	{
		super(carContext);
		this.renderer = inRenderer;
		this.offset = 0;
		this.searchParams = g;
		
		ItemList2 cache = IconCaches.retryCache;
		ArrayList<PoiEditState> maneuvers = g.maneuvers;
		// The clear and the refill happen under the cache lock, so code that also locks cache.lock
		// never sees a half-replaced list.
		synchronized(cache.lock)
		{
			cache.items.clear();
			cache.items.addAll(maneuvers);
		}
		PoibaseCarAppService.session.setFollowMode(false);
		
		// While this screen is resumed the map target is cleared and auto-follow is off, so the
		// map stays on this result set; pausing turns auto-follow back on.
		getLifecycle().addObserver(new LifecycleEventObserver(){
		
			@Override
			public final void onStateChanged(LifecycleOwner owner, Lifecycle.Event event) {
				if (event == Lifecycle.Event.ON_PAUSE) {
					renderer.setAutoFollow(true);
				} else if (event == Lifecycle.Event.ON_RESUME) {
					PoibaseApp.getInstance().mapHolder.setTarget(null);
					renderer.setAutoFollow(false);
				}
		
			}
		});
		
		// 30 is only the initial capacity; the loader adds one id per cache entry at or past
		// offset.
		poiIds = new ArrayList<Integer>(30);
	}
	
	public final ArrayList<Integer> poiIds;
	
	/**
	 * Index of the first entry to show; the loader skips entries before it, and the row builder
	 * compares it with addedItems.
	 */
	public int offset;
	
	/**
	 * POI whose row was last clicked; it turns that row's text green and stops the automatic zoom
	 * to the whole route.
	 */
	public CampingPoi selectedPoi = null;
	
	/**
	 * Default until the loader reads the host's place-list content limit; it caps the number of
	 * rows per template.
	 */
	public int pageSize = 30;
	
	/**
	 * Set once, when the loader thread is started; this class never clears it, so the loader runs
	 * once per screen.
	 */
	public boolean loading = false;
	
	/**
	 * Set by StartSearchAction; while it is true no loader starts and every template is a loading
	 * template.
	 */
	public boolean routing = false;
	
	/**
	 * Set by the loader thread only after the ids, the markers and the bounding box are ready.
	 */
	public boolean loaded = false;
	
	/**
	 * Union of the bounding boxes of all legs that have a route, enlarged by the loader; null if
	 * no leg has a route.
	 */
	public GeoBoundingBox boundingBox;
	
	@Override
	@SuppressWarnings("deprecation")
	public Template onGetTemplate()
	{
		try
		{
			// The changes are made on a clone that is then made current; if cloning is refused,
			// the stack trace is printed and the current map mode is left unchanged.
			MapModeController controller =
					(MapModeController) PoibaseCarAppService.session.mapModeController.clone();
			controller.setFollow(1, false);
			controller.setDimension(1, false);
			controller.defaultFollow = 1;
			MapModeController.setCurrent(controller);
		}
		catch(CloneNotSupportedException e2)
		{
			e2.printStackTrace();
		}
		
		PlaceListNavigationTemplate.Builder builder =
				new PlaceListNavigationTemplate.Builder();
		
		String title = searchParams.text;
		Objects.requireNonNull(title);
		CarText text = CarText.create(title);
		builder.setTitle(text);
		// Throws if the title breaks the text-only constraint, so no template is returned for this
		// call.
		CarTextConstraints.TEXT_ONLY.validateOrThrow(text);
		
		// Starts the loader only on the first call that comes before routing; later calls reuse
		// poiIds and loaded.
		if(!loading && !routing)
		{
			loading = true;
			Runnable loadRouteRunnable = new Runnable(){
			
				@Override
				public final void run()
				{
					final ConstraintManager range =
							(ConstraintManager) getCarContext()
									.getCarService(ConstraintManager.class);
					pageSize = range.getContentLimit(ConstraintManager.CONTENT_LIMIT_TYPE_PLACE_LIST);
					
					Iterator<PoiEditState> iter =
							IconCaches.retryCache.copyItems().iterator();
					
					// existingId is the position of the entry in the cache copy; entries below
					// offset are counted but not converted. With offset 0 and three entries,
					// createPoi is called with 0, 1 and 2.
					int existingId = 0;
					
					while(iter.hasNext())
					{
						PoiEditState image = iter.next();
						
						if(existingId >= offset)
						{
							poiIds.add(image
									.createPoi(existingId, null, true).poiId);
						}
						
						existingId++;
					}
					
					// Markers are shown only when at least one id was produced.
					if(poiIds != null && poiIds.size() > 0)
						renderer.showMarkers(true, poiIds, null);
					
					for(RouteSegment leg : IconCaches.retryCache
							.collectLinks())
					{
						
						// The first leg with a route sets the box; each later leg with a route and
						// a non-null box is merged into it, and legs without a route are skipped.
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
						// Padding is 20% of the square root of the box's area size and is applied
						// in both directions; an area size of 1,000,000 gives sqrt 1000 and a
						// radius of 200.
						int radius =
								(int) (Math.sqrt(boundingBox.getAreaSize())
								* 0.2f);
						boundingBox.expand(radius, radius);
					}
				
					final RouteMapView screen =
							renderer.renderState;
					if(screen != null)
						screen.updateContainers(false);
					
					// Set before invalidate is posted, so the template requested by that
					// invalidate passes the loaded check.
					loaded = true;
					Handler handler = new Handler(getCarContext().getMainLooper());
					handler.post(new Runnable(){
					
						@Override
						public final void run()
						{
							invalidate();
							
						}
					});
				}
			};
			
			Thread thread = new Thread(loadRouteRunnable);
			thread.start();
		}
		
		// Until the loader has finished, or while a route is being loaded, only a loading template
		// with a back action is returned.
		if(routing || !loaded)
		{	
			// Wait for data load to finish
			builder.setLoading(true);
			builder.setHeaderAction(Action.BACK);
			return builder.build();
		}
		
		if(poiIds != null)
		{
			// No results: keep the loading state and show the message screen
			if(poiIds.size() == 0)
			{
				builder.setLoading(true);
				Looper mainLooper = getCarContext().getMainLooper();
				Handler handler =
						new Handler(mainLooper);
				handler.post(new NoResultsRunnable(
						SearchRouteResultScreen.this));
			}
			else
				builder.setLoading(false);
			
			androidx.car.app.model.ItemList.Builder listBuilder =
					new ItemList.Builder();
			Iterator<Integer> iter = poiIds.iterator();
			int addedItems = 0;
			int currentDists = 0;
			double totalDistance = 0.0;
			long totalDuration = 0;
			// Each row's text is a spacer with a distance span on character 0 and a duration span
			// on character 4. Totals grow for every id, including those before offset and those
			// whose POI is missing.
			while(iter.hasNext())
			{
				int id = iter.next();
				
				SpannableString distDurSpan =
						new SpannableString("  \u00b7  ");
				try
				{
					RouteSegment origin =
							IconCaches.retryCache
									.findById(id)
									.previousLeg;
					
					// A row shows the totals reached before its own previous leg is added. With
					// legs of 1200 and 800 before the second and third entries, those rows show 0
					// and 1200, and the total becomes 2000.
					if(origin != null)
					{
						Distance distance =
								NavigationHelper.formatDistance(currentDists);
						
						distDurSpan.setSpan(DistanceSpan.create(distance),
								0, 1,
								Spanned.SPAN_INCLUSIVE_INCLUSIVE);
						distDurSpan.setSpan(
								DurationSpan.create(totalDuration),
								4, 5, 0);
						totalDistance +=
								(double) origin.route.getLength();
						
						totalDuration += RouteManager.routeDurationSeconds(origin.route);
						currentDists = (int) totalDistance;
					}
					else
					{
						// An entry without a previous leg is labelled as the route start with a
						// zero distance and no duration span.
						distDurSpan = new SpannableString("  \u00b7 Startpunkt Route");
						distDurSpan.setSpan(
								DistanceSpan.create(
										Distance.create(0.0, 1)),
								0, 1,
								Spanned.SPAN_INCLUSIVE_INCLUSIVE);
					}
					
				}
				catch(ArrayIndexOutOfBoundsException e)
				{
					e.printStackTrace();
				}
				catch(Exception e)
				{
					e.printStackTrace();
					distDurSpan.setSpan(
							DistanceSpan.create(Distance
									.create(0.0, 1)),
							0, 1,
							Spanned.SPAN_INCLUSIVE_INCLUSIVE);
					distDurSpan.setSpan(
							DurationSpan.create(0L), 4, 5, 0);
				}
				
				// addedItems grows only when a row is built, so ids whose POI is missing from
				// bitmapCache add no row and do not count toward the page.
				if(addedItems >= offset)
				{	
					final CampingPoi poi =
							IconCaches.bitmapCache.getPoi(id);
					if(poi != null)
					{							
						PlaceMarker.Builder markerBuilder =
								new PlaceMarker.Builder();
						CarIcon markerIcon =
								ColorUtils.toCarIcon(renderer
										.getOrCreateMarker(poi));
						if(markerIcon != null)
						{
							CarIconConstraints.DEFAULT.validateOrThrow(markerIcon);
							markerBuilder.setIcon(markerIcon, PlaceMarker.TYPE_IMAGE);
						}
						
						PlaceMarker marker =
								markerBuilder.build();
						// The clicked POI's row gets a green foreground over its whole distance
						// and duration text.
						if(selectedPoi != null && selectedPoi.poiId == id)
						{
							
							CarColorConstraints colorConstraints =
									CarColorConstraints.UNCONSTRAINED;
							CarColor highlight = CarColor.GREEN;
							colorConstraints.validateOrThrow(highlight);
							ForegroundCarColorSpan highlightSpan =
									ForegroundCarColorSpan.create(
											highlight);
							distDurSpan.setSpan(highlightSpan, 0,
									distDurSpan.length(),
									Spanned.SPAN_INCLUSIVE_INCLUSIVE);
						}
						// The title falls back from the POI name to its main category name and
						// then to the fixed text "POI".
						String rowTitle = poi.getNameOrEmpty();
						
						if(rowTitle.length() == 0)
						{
							rowTitle = (poi.getMainCategory() != null && poi
									.getMainCategory().name != null)
									? (poi.getMainCategory().name)
									: "";
							
							
							if(rowTitle == null || rowTitle.length() == 0)
								rowTitle = "POI";
						}
						
						Row.Builder rowBuilder = new Row.Builder();
						rowBuilder.setTitle(rowTitle);
						rowBuilder.addText(distDurSpan);
						rowBuilder.setOnClickListener(new OnClickListener(){
						
							@Override
							public final void onClick()
							{
								NavigationHelper.playClickSound();
								// A click acts when the POI differs from the selected one,
								// compared by reference, or when the map zoom is not 16; repeated
								// clicks at zoom 16 on the selected POI do nothing.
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
									// Marker updates run off the main thread;
									// SearchPoiSelectRunnable posts invalidate afterwards so the
									// green highlight appears.
									thread.start();
								}
							}
						});
						rowBuilder.setBrowsable(false);
						
						Metadata.Builder metaB = new Metadata.Builder();
						
						double lat = poi.getCoordinate().getLatitude();
						double lon = poi.getCoordinate().getLongitude();
						CarLocation carLoc = CarLocation.create(lat, lon);
						Place.Builder placeBuilder =
								new Place.Builder(carLoc);
						placeBuilder.setMarker(marker);
						metaB.setPlace(placeBuilder.build());
						
						Metadata meta = metaB.build();
						rowBuilder.setMetadata(meta);
						Row row = rowBuilder.build();
						listBuilder.addItem(row);
						
						addedItems++;
						
						// Stops after offset + pageSize rows; with offset 0 and pageSize 6, the
						// loop ends after the sixth row and later ids add nothing to the totals.
						if(addedItems >= offset + pageSize)
						{
							break;
						}
					}
				}
			}
			
			int appMode = R.drawable.ic_aa_arrow_right;
			IconCompat appCompat =
					IconCompat.createWithResource(getCarContext(), appMode);
			CarIcon icon = new CarIcon.Builder(appCompat).build();
			CarIconConstraints.DEFAULT.validateOrThrow(icon);
			Action.Builder aBuilder = new Action.Builder();
			aBuilder.setIcon(icon);
			// The arrow action sets routing and loads the route on a new thread, so the next
			// template shows the loading state.
			aBuilder.setOnClickListener(new StartSearchAction(this));
			Action navigate = aBuilder.build();
			
			// The item list is set only when there are ids; an empty result keeps the loading
			// state instead.
			if(poiIds.size() > 0)
			{	
				builder.setItemList(listBuilder.build());
			}
			ActionStrip.Builder stripBuilder =
					new ActionStrip.Builder();
			stripBuilder.addAction(navigate);
						
			ActionStrip strip = stripBuilder.build();
			// Throws if the strip breaks the navigation action limits, which aborts the template.
			ActionsConstraints.ACTIONS_CONSTRAINTS_NAVIGATION.validateOrThrow(strip.getActions());
			builder.setActionStrip(strip);
			builder.setHeaderAction(Action.BACK);
			
			Action panAction =
					new Action.Builder(Action.PAN)
							.build();
			
			// The map strip holds, in order, pan, recenter, zoom out and zoom in, and is checked
			// against the map action limits.
			stripBuilder = new ActionStrip.Builder();
			stripBuilder.addAction(panAction);
			
			Action.Builder mapModeBuilder =
					new Action.Builder();
			int containerId = R.drawable.ic_aa_map_mode_position;
			IconCompat compat =
					IconCompat.createWithResource(getCarContext(), containerId);
			CarIcon mapModeIcon =
					new CarIcon.Builder(compat).build();
			CarIconConstraints.DEFAULT.validateOrThrow(mapModeIcon);
			mapModeBuilder.setIcon(mapModeIcon);
			RecenterAction recenter = new RecenterAction();
			mapModeBuilder.setOnClickListener(recenter);
			stripBuilder.addAction(mapModeBuilder.build());
						
			Action.Builder zoomOutBuilder =
					new Action.Builder();
			containerId = R.drawable.ic_aa_zoom_minus;
			IconCompat zoomOutCompat =
					IconCompat.createWithResource(getCarContext(), containerId);
			CarIcon zoomOutIcon =
					new CarIcon.Builder(zoomOutCompat).build();
			CarIconConstraints.DEFAULT.validateOrThrow(zoomOutIcon);
			zoomOutBuilder.setIcon(zoomOutIcon);
			OnClickListener zoomOut = new OnClickListener(){
			
				@Override
				public final void onClick()
				{
					NavigationHelper.zoomMap(-1, renderer);					
				}
			};
			zoomOutBuilder.setOnClickListener(zoomOut);
			stripBuilder.addAction(zoomOutBuilder.build());
						
			Action.Builder zoomInBuilder =
					new Action.Builder();
			containerId = R.drawable.ic_aa_zoom_plus;
			IconCompat zoomInCompat =
					IconCompat.createWithResource(getCarContext(), containerId);
			CarIcon zoomInIcon =
					new CarIcon.Builder(zoomInCompat).build();
			CarIconConstraints.DEFAULT.validateOrThrow(zoomInIcon);
			zoomInBuilder.setIcon(zoomInIcon);
			
			OnClickListener zoomIn = new OnClickListener(){
			
				@Override
				public final void onClick()
				{
					NavigationHelper.zoomMap(1, renderer);					
				}
				
			};
			zoomInBuilder.setOnClickListener(zoomIn);
			stripBuilder.addAction(zoomInBuilder.build());
			ActionStrip mapStrip = stripBuilder.build();
			
			ActionsConstraints.ACTIONS_CONSTRAINTS_MAP.validateOrThrow(mapStrip.getActions());
			builder.setMapActionStrip(mapStrip);
			
			// The whole route is fitted only while no POI is selected, so each refresh leaves the
			// map on a POI the user picked.
			if(boundingBox != null && selectedPoi == null)
				renderer.zoomToBoundingBox(boundingBox);
			
		}
		else
		{
			builder.setLoading(true);
			builder.setHeaderAction(Action.BACK);
		}
		return builder.build();
	}
	
	public final RouteGroup searchParams;
	
	public final SurfaceRenderer renderer;
	
}
