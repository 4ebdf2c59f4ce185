/*
 * Drives the fuel-price UI for a route. It fills up to three price sections (optimum, cheapest,
 * on-route) and colors the matching routes. It draws price points, POI circles and tiles into its
 * own MapContainer and shows a top banner with the remaining distance, the duration and the
 * selected station's price. Search state and the price result come from PetrolRouteSelector, and
 * the selector's callbacks (search started, results ready, route calculated, load start and
 * complete, routing finished) drive the updates. Views are only touched on the UI thread: methods
 * re-post themselves or run through runOnUiThread, and the activity is looked up through
 * BaseActivity.activityRef on each call instead of being kept. The banner's show and hide
 * animations coordinate through its view tag with PetrolInfoHider, and the chosen station lives in
 * PriceHolder.
 */
package petrol.routing;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.vectordrawable.graphics.drawable.ArgbEvaluator;

import com.app.infideap.stylishwidget.view.AProgressBar;
import com.here.android.mpa.common.GeoBoundingBox;
import com.here.android.mpa.common.ViewRect;
import com.here.android.mpa.mapping.Map;
import com.here.android.mpa.mapping.MapContainer;
import com.here.android.mpa.mapping.MapRoute;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.gui.BaseActivity;
import de.calrenix.poibase.gui.POIbaseMainActivity;
import de.calrenix.poibase.settings.values.petrol.CacheLitresToFillRoute;
import de.calrenix.poibase.settings.values.petrol.CentsPerKm;
import de.calrenix.poibase.settings.values.petrol.MaxPriceCalculation;

import app.routing.AppUtils;
import app.routing.RouteManager2;
import app.routing.RouteManager;

import app.poi.data.CampingPoi;
import app.poi.data.PriceParser;

import app.markers.ImageHolder;
import iconcache.IconCaches;

import app.routing.PoiEditState;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Provides petrol price comparison info along the route
 */
public final class PetrolRouteInfo extends PetrolRouteSelector {

    /**
     * Holds every map object this class draws. It is added to the map in onResultsReady and
     * emptied and detached in onRoutingFinished, so the drawing methods only have to add to it.
     */
    public MapContainer mapContainer = null;
    /**
     * Last visibility passed to setState. onSearchStarted reuses it so that re-applying a state
     * keeps the status panel shown or hidden as before.
     */
    public boolean showStatus = false;

    public PetrolRouteInfo(RouteData routeData, int kiloMeters, boolean boost) {
        super(routeData, kiloMeters, boost);
        mapContainer = new MapContainer();
    }

    /**
     * Shows the petrol sections and zooms the map to the found routes.
     */
    @Override
    public final void onResultsReady(POIbaseMainActivity activity) {

        // refreshPetrolInfo re-posts itself when called off the main thread, so in that case the
        // sections may be filled after this method has already attached the container.
        refreshPetrolInfo();
        
        // Without an activity or a map, neither the container is attached nor any zoom done.
        if (activity != null && activity.map != null && mapContainer != null) {
            
            activity.map.addMapObject(mapContainer);

            // The zoom runs 500 ms later on the main looper and reads the routes at that moment,
            // not at the time of this call.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {

					GeoBoundingBox b = null;

					// Uses the routes of the global RouteManager.petrolSelector, which need not be
					// this instance.
					ArrayList<MapRoute> routes = RouteManager.petrolSelector != null ? RouteManager.petrolSelector.mapRoutes : null;

					if (routes != null && routes.size() > 0) {
						// combine all active routes
					for (MapRoute r: routes) {
						if (r.getRoute() != null) {
							// The first route with a non-null Route seeds the box. Later routes
							// are merged only when their own box is non-null, and if the seed box
							// was null the next route seeds it again.
							if (b == null) {
								b = r.getRoute().getBoundingBox();
							} else {
								if (r.getRoute().getBoundingBox() != null) {
									b = b.merge(r.getRoute().getBoundingBox());
								}
							}
						}
					}
					}

					// Falls back to the selector's own route when no candidate route produced a
					// box.
					if (route != null && b == null) {
						b = route.getBoundingBox();
					}

					if (b != null) {
						// Leaves a 150-pixel margin on each side. The rectangle starts at 150,150
						// and is 300 pixels narrower and shorter than the map; on a 1080×1920 map
						// it is 780×1620.
						ViewRect v = new ViewRect(150, 150, activity.map.getWidth() - 300, activity.map.getHeight() - 300);
						activity.map.zoomTo(b, v, Map.Animation.NONE, -1);
					}

				}
			}, 500);

        }
    }

    /**
     * The search has started, set state to requested to show results
     */
    @Override
    public final void onSearchStarted(Activity activity) {

        state.name();

        // READY_FOR_SELECTION means results already exist, so the status panel is hidden and the
        // results are shown at once. onResultsReady only runs when the activity is the main
        // activity.
        if (state == LoadState.READY_FOR_SELECTION) {
            setState(state, false);
            if (activity instanceof POIbaseMainActivity) {
                onResultsReady((POIbaseMainActivity) activity);
            }
        } else {
            // Any other state is re-applied with the last visibility. NOT_LOADED also tears down
            // the map objects and UI through onRoutingFinished(true), which clears
            // PriceHolder.current as well.
            setState(state, showStatus);
            if (state == LoadState.NOT_LOADED) {
                onRoutingFinished(true);
            }
        }

    }

    /**
     * Shows the price of the selected station in the route info.
     *
     * @param context   A valid activity
     */
    @Override
    public final void onLoadStart(final Context context) {

        // Only an Activity can post to its UI thread; any other context makes this a no-op.
        if (context instanceof Activity) {

            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Nothing is updated while no station price is selected.
                    if (PriceHolder.getCurrentPrice() != null) {
                        FrameLayout f = ((Activity) context).findViewById(R.id.show_petrol_route_info);
                        TextView priceText = ((TextView) f.findViewById(R.id.petrol_price_destination));
                        // Three decimals in the default locale. The first four characters are
                        // shown large and the fifth as the mini digit: 1.789 shows "1.78" with
                        // mini digit "9". A price of 10 or more gives six characters, so the mini
                        // digit falls back to "0".
                        String petrolPrice = String.format("%.3f", PriceHolder.getCurrentPrice().price);
                        // The old text is read before it is overwritten so the change can be
                        // detected.
                        String oldPrice = priceText.getText().toString();

                        String shortPrice = petrolPrice.substring(0, Math.min(petrolPrice.length(), 4));

                        priceText.setText(shortPrice);

                        // The blink only runs when there was a previous value and the shown text
                        // changed; the first fill leaves the color alone.
                        if (oldPrice.length() > 0 && !(oldPrice.equals(shortPrice))) {
                            try {
                                // The shown text is parsed with the default locale's separators,
                                // matching the locale used to format it.
                                Number previousPrice = NumberFormat.getInstance().parse(oldPrice);

                                if (previousPrice != null) {
                                    int priceColor;

                                    // Compares the parsed, truncated old text with the
                                    // full-precision new price. Old "1.75" against a new 1.789
                                    // blinks red, while old "1.80" against 1.789 blinks green.
                                    if (previousPrice.doubleValue() < PriceHolder.getCurrentPrice().price) {
                                        // new price is more expensive
                                        priceColor = Color.RED;
                                    } else {
                                        // price has dropped
                                        priceColor = Color.argb(255, 0, 255, 0);
                                    }

                                    animatePriceColor(PetrolRouteInfo.this, priceColor, priceText);
                                }
                            } catch (Exception e) {
                                // A parse failure is only logged; the new text has already been
                                // set and the mini digit below is still updated.
                                e.printStackTrace();
                            }
                        }

                        TextView priceTextMiniCent = ((TextView) f.findViewById(R.id.petrol_price_destination_minicent));
                        if (petrolPrice.length() == 5) {
                            priceTextMiniCent.setText(petrolPrice.substring(4, 5));
                        } else {
                            priceTextMiniCent.setText("0");
                        }
                    }
                }
            });


        }
    }

    /**
     * Fills the route info with distance and duration of the remaining route.
     */
    @Override
    public final void onRouteCalculated(Context ctx, final RouteManager.RouteSummary summary) {

        // A null context falls back to the current main activity. If neither is an Activity,
        // nothing is shown.
        Context context = ctx;
        if (context == null) {
            context = getMainActivity();
        }

        if (context instanceof Activity) {
            final Context routeContext = context;

            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Activity activity = (Activity) routeContext;

                    FrameLayout f = activity.findViewById(R.id.show_petrol_route_info);
                    if (f == null) return;    // UI gone?

                    PriceParser.PriceEntry currentPrice = PriceHolder.getCurrentPrice();

                    // Without a selected price, the banner is hidden instead of filled.
                    if (currentPrice == null) {
                        hideRouteInfo(routeContext);
                        return;
                    }
                    // make route info visible
                    ((FrameLayout) f.findViewById(R.id.route_petrol_infos)).setAlpha(1.0f);

                    TextView distance = ((TextView) f.findViewById(R.id.routePetrolKm));
                    TextView distanceUnit = ((TextView) f.findViewById(R.id.petrol_km_or_meter));
                    TextView durationTextView = ((TextView) f.findViewById(R.id.routePetrolTime));
                    
                    // Starts from the summary's distance and time for the current leg.
                    int lengthMeters = summary.distanceMeters;
                    int totalDurationSec = summary.durationSeconds;
                    
                    // add the legs that follow the current route
                    if (IconCaches.retryCache.size() > 1) {
                        // Becomes true at the entry whose previous leg matches the current route.
                        // Only the legs of entries after it are added, the matching entry's own
                        // leg is not, and scanning stops at the first entry with state 3.
                        boolean active = false;
	                    
                        for (PoiEditState s: IconCaches.retryCache.copyItems()) {
                            if (s.state == 3) break;
                            if (s.previousLeg != null && s.previousLeg.route != null && RouteManager2.routesMatch(s.previousLeg.route, RouteManager.getCurrentRoute())) {
                                active = true;
                            } else if (active && s.previousLeg != null && s.previousLeg.route != null) {
                            	lengthMeters += s.previousLeg.route.getLength();

                                // to totalDuration
                                totalDurationSec += RouteManager.routeDurationSeconds(s.previousLeg.route);
                            }
                        }
                    }
                    
                    String formattedDistance;
                    if (lengthMeters < 1000) {
                        // 0,4 km => 400m
                        formattedDistance = Integer.toString((int) lengthMeters);
                        distanceUnit.setText("m");
                    } else if (lengthMeters < 10000) {
                        // 4,2 km => 4,2 km
                        formattedDistance = String.format(Locale.GERMANY, "%.1f", ((float) lengthMeters / 1000f));
                        distanceUnit.setText("km");
                    } else {
                        // Integer division truncates: 12,700 m shows as "12" km.
                        formattedDistance = Integer.toString((int) lengthMeters / 1000);
                        distanceUnit.setText("km");
                    }

                    distance.setText(formattedDistance);

                    // Without an active route the delay factor is 1.
                    double delayFactor = RouteManager.activeRoute == null ? 1.0 : RouteManager.activeRoute.delayFactor();

                    // Factors below 1 are clamped to 1, so the shown time is never shortened: 3600
                    // s with factor 1.25 becomes 4500 s.
                    totalDurationSec = (int) (Math.max(1.0, delayFactor) * totalDurationSec);

                    // Whole hours and the remaining whole minutes. For example, 4500 s gives
                    // toHours 1 and toMinutes 75, so 75 − 60 = 15 and the text is "1:15"; leftover
                    // seconds are dropped.
                    String etaDuration = String.format(Locale.GERMANY, "%01d:%02d",
                            TimeUnit.SECONDS.toHours(totalDurationSec),
                            TimeUnit.SECONDS.toMinutes(totalDurationSec) -
                                    TimeUnit.HOURS.toMinutes(TimeUnit.SECONDS.toHours(totalDurationSec)));
                    durationTextView.setText(etaDuration);

                    // show on top of screen
                    if (routeContext instanceof Activity) {
                        FrameLayout layout = activity.findViewById(R.id.show_petrol_route_info);
                        // A banner that is GONE is revealed only when its tag is unset or GONE.
                        // Any other tag makes this update return before anything is shown.
                        if (layout.getVisibility() == View.GONE) {
                            if (layout.getTag() != null && (Integer) layout.getTag() != View.GONE) {
                                return;     // animation ongoing
                            }

                            // Tag 0 equals View.VISIBLE. hideRouteInfo requires that value before
                            // it starts a hide, and PetrolInfoHider's end listener only sets GONE
                            // while the tag is still GONE, so this also keeps a running hide from
                            // completing.
                            layout.setTag(0);

                            // Prefill information
                            onLoadStart(routeContext);

                            // currently hidden - show and fill with data
                            layout.setVisibility(View.INVISIBLE);
                            layout.post(new RevealRunnable(layout));
                        } else {
                            // The banner is already showing, so only the price is refreshed.
                            onLoadStart(routeContext);
                        }
                    }
                }
            });

        }
    }

    /**
     * Set petrol UI state to match the current load state.
     *
     * @param loadState current load state
     */
    @Override
    public final void setState(final LoadState loadState, final boolean visible) {
		loadState.toString();

        this.state = loadState;      // assign state and show progress bar
        final POIbaseMainActivity activity = getMainActivity();
        this.showStatus = visible;

        // The state and the visibility flag are stored even without an activity; only the UI
        // update is skipped.
        if (activity == null || getActivity() == null) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FrameLayout frameLayout = activity.findViewById(R.id.frame_statusinfo);

                // visible=false hides the whole status frame, whatever the state.
                if (!visible) {
                    frameLayout.setVisibility(View.GONE);
                } else {
                    frameLayout.setVisibility(View.VISIBLE);
                    LinearLayout lLayout = frameLayout.findViewById(R.id.section_status_info);

                    // While POIs load, both counts are replaced by spinners and the price and
                    // routing indicators are hidden.
                    if (loadState == LoadState.LOADING_POIS) {
                        ((TextView) lLayout.findViewById(R.id.countresult_atroute)).setVisibility(View.GONE);
                        ((TextView) lLayout.findViewById(R.id.countResultAroundRoute)).setVisibility(View.GONE);
                        ((ProgressBar) lLayout.findViewById(R.id.progressbar_atroute)).setVisibility(View.VISIBLE);
                        ((ProgressBar) lLayout.findViewById(R.id.progressBarAroundRoute)).setVisibility(View.VISIBLE);
                        ((ImageView) lLayout.findViewById(R.id.priceRequestTick)).setVisibility(View.GONE);
                        ((ProgressBar) lLayout.findViewById(R.id.progressBarRouting)).setVisibility(View.GONE);
                        ((ProgressBar) lLayout.findViewById(R.id.progressBarPriceRequest)).setVisibility(View.GONE);
                    } else {
                        // In the price and route phases, the counts of POIs on and around the
                        // route replace the spinners.
                        if (loadState == LoadState.LOADING_PRICES || loadState == LoadState.LOADING_ROUTES) {
                            ((ProgressBar) lLayout.findViewById(R.id.progressbar_atroute)).setVisibility(View.GONE);
                            ((ProgressBar) lLayout.findViewById(R.id.progressBarAroundRoute)).setVisibility(View.GONE);

                            TextView onRouteText = lLayout.findViewById(R.id.countresult_atroute);
                            onRouteText.setText(String.valueOf(onRoutePois.size()));
                            onRouteText.setVisibility(View.VISIBLE);

                            TextView offRouteText = lLayout.findViewById(R.id.countResultAroundRoute);

                            // The off-route count is grouped by the default locale, so 1234
                            // becomes "1,234" in an English locale.
                            offRouteText.setText(String.valueOf(new DecimalFormat("#,###.##").format((long) offRoutePois.size())));
                            offRouteText.setVisibility(View.VISIBLE);

                            // Prices loading: the price spinner is on, and the routing spinner and
                            // tick are off.
                            if (loadState == LoadState.LOADING_PRICES) {
                                ((ProgressBar) lLayout.findViewById(R.id.progressBarRouting)).setVisibility(View.GONE);
                                ((ImageView) lLayout.findViewById(R.id.priceRequestTick)).setVisibility(View.GONE);
                                ((ProgressBar) lLayout.findViewById(R.id.progressBarPriceRequest)).setVisibility(View.VISIBLE);
                            } else if (loadState == LoadState.LOADING_ROUTES) {
                                ((ProgressBar) lLayout.findViewById(R.id.progressBarPriceRequest)).setVisibility(View.GONE);
                                // Routes loading: the price request is done, so the tick is shown
                                // and its drawable, which must implement Animatable for the cast,
                                // is started next to the routing spinner.
                                ImageView image = lLayout.findViewById(R.id.priceRequestTick);
                                image.setVisibility(View.VISIBLE);
                                ((Animatable) image.getDrawable()).start();

                                ((ProgressBar) lLayout.findViewById(R.id.progressBarRouting)).setVisibility(View.VISIBLE);
                            }
                        } else {
                            // no progress visible
                            frameLayout.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
     }

    /**
     * Draws all price points of the three price lists on the map
     */
    @Override
    public final void onRouteSelected() {

        if (getActivity() != null) {

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    double minPrice = priceResult.totalDuration;

                    // The three lists are drawn in orange, red and green. These match the colors
                    // refreshPetrolInfo gives the optimum, on-route and cheapest sections for the
                    // same lists.
                    PoisOnRouteBase.drawPois(mapContainer, priceResult.fuelPrices, PoisOnRouteBase.getOrange(), PoisOnRouteBase.getOrange(), 800, "_", "|__|__", null, true);
                    PoisOnRouteBase.drawPois(mapContainer, priceResult.prices, PoisOnRouteBase.getRed(), PoisOnRouteBase.getRed(), 800, "__|_", "|__", null, false);
                    PoisOnRouteBase.drawPois(mapContainer, priceResult.chargingPrices, PoisOnRouteBase.getGreen(), PoisOnRouteBase.getGreen(), 800, "__|__|_", "", null, false);

                }
            });
        }
    }

    /**
     * Draws the first valid route of each price list on the map
     */
    @Override
    public final void updateMap() {

        // One list is reused for all three calls. Each loop adds at most the first entry that is
        // valid and has a route, and the list is cleared after drawing. When no entry qualifies,
        // an empty list is still passed to drawPois.
        ArrayList<PriceParser.PriceEntry> routes = new ArrayList<>();

        for (PriceParser.PriceEntry entry: priceResult.fuelPrices) {
            if (!entry.isValid || entry.route == null) continue;

            routes.add(entry);
            break;
        }
        PoisOnRouteBase.drawPois(mapContainer, routes, PoisOnRouteBase.getOrange(), PoisOnRouteBase.getOrange(), 1200, "", "_|__|__", "X", true);
        routes.clear();

        for (PriceParser.PriceEntry entry: priceResult.prices) {
            if (!entry.isValid || entry.route == null) continue;

            routes.add(entry);
            break;
        }
        PoisOnRouteBase.drawPois(mapContainer, routes, PoisOnRouteBase.getRed(), PoisOnRouteBase.getRed(), 1200, "__|", "_|__", "X", false);
        routes.clear();

        for (PriceParser.PriceEntry entry: priceResult.chargingPrices) {
            if (!entry.isValid || entry.route == null) continue;

            routes.add(entry);
            break;
        }
        PoisOnRouteBase.drawPois(mapContainer, routes, PoisOnRouteBase.getGreen(), PoisOnRouteBase.getGreen(), 1200, "__|__|", "_", "X", false);
        routes.clear();
    }

    /**
     * Draws the POIs on and around the route as circles
     */
    @Override
    public final void onSearchReset() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // POIs on the route are drawn red and POIs around it green.
                    PoisOnRouteBase.drawCircles(mapContainer, onRoutePois, PoisOnRouteBase.getRed(), PoisOnRouteBase.getRed());
                    PoisOnRouteBase.drawCircles(mapContainer, offRoutePois, PoisOnRouteBase.getGreen(), PoisOnRouteBase.getGreen());
               }
            });
        }
    }

    /**
     * Draws the visited and pending tiles
     */
    @Override
    public final void onLoadComplete() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                @SuppressWarnings("unchecked")
                public void run() {

                    // The clone is a separate set, so adding tileKeys leaves visitedTiles
                    // unchanged. The union is drawn with a fully transparent first color and a
                    // translucent blue (alpha 40) second color.
                    HashSet complete = (HashSet) visitedTiles.clone();
                    complete.addAll(tileKeys);

                    drawTiles(mapContainer, complete, Color.argb(0, 0, 0, 0), Color.argb(40, 0, 0, 255));
                }
            });
        }
    }

    /**
     * Starts the hide animation only when the banner's tag is unset or VISIBLE (0). Setting the
     * tag to GONE first makes repeated calls no-ops and lets PetrolInfoHider finish the hide. A
     * null or non-Activity context does nothing.
     */
    public final void hideRouteInfo(Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            FrameLayout layout = activity.findViewById(R.id.show_petrol_route_info);
            if (layout != null && (layout.getTag() == null || (Integer) layout.getTag() == View.VISIBLE)) {
                layout.setTag(View.GONE);
                layout.post(new PetrolInfoHider(layout));
            }
        }
    }

    /**
     * Fills one price section for a station: title, tinted background, price with mini digit, cost
     * bounds, detour time and distance, estimated saving, distance along the route, icon and price
     * age. It also sets up a range bar with a marker and wires click and long-click handlers.
     * minPrice and maxPrice only shape the bar's middle segment; the labels use bounds derived
     * from priceResult.
     */
    public final void fillPriceSection(int layoutId, PriceParser.PriceEntry nextStation, double minPrice, double maxPrice, int color, String title) {

        final POIbaseMainActivity activity = getMainActivity();
        if (activity == null) return;

        // The upper bound is priceResult.endLatitude, or totalDistance when that is zero or
        // negative.
        double maxTotalCosts = priceResult.endLatitude;
        if (maxTotalCosts <= 0.0) {
            maxTotalCosts = priceResult.totalDistance;
        }
        // The lower bound is the smaller of totalDuration and tollCost, with -1 treated as missing
        // in either. For example, totalDuration -1 and tollCost 1.65 give 1.65, and both missing
        // give -1.
        double minTotalCosts = priceResult.totalDuration;
        if (minTotalCosts == -1) {
            minTotalCosts = priceResult.tollCost;
        } else if (priceResult.tollCost != -1) {
            minTotalCosts = Math.min(minTotalCosts, priceResult.tollCost);
        }

        FrameLayout layout = activity.findViewById(R.id.frame_petrolinfo);
        LinearLayout l = layout.findViewById(layoutId);

        // A layout id missing from the petrol frame makes the method return without changing
        // anything.
        if (l == null) {
            return;
        }

        l.setVisibility(View.VISIBLE);

        TextView titleText = l.findViewById(R.id.title_section);
        titleText.setText(title);

        Drawable d = activity.getResources().getDrawable(R.drawable.round_rect_shape);
        // Wrapping before tinting lets DrawableCompat apply the section color on every API level.
        d = DrawableCompat.wrap(d);
        DrawableCompat.setTint(d, color);

        l.setBackground(d);

        TextView priceText = l.findViewById(R.id.petrol_price);
        // Same split as in the banner: four large characters, the fifth as mini digit, and "0"
        // when the text is not five characters long.
        String petrolPrice = String.format("%.3f", nextStation.price);

        priceText.setText(petrolPrice.substring(0, Math.min(petrolPrice.length(), 4)));

        TextView priceTextMiniCent = l.findViewById(R.id.petrol_price_minicent);
        if (petrolPrice.length() == 5) {
            priceTextMiniCent.setText(petrolPrice.substring(4, 5));
        } else {
            priceTextMiniCent.setText("0");
        }

        TextView tvMinPrice = l.findViewById(R.id.petrol_price_min);
        if (tvMinPrice != null) {
            tvMinPrice.setText(String.format("%.2f€", minTotalCosts));
        }
        TextView tvMaxPrice = l.findViewById(R.id.petrol_price_max);
        if (tvMaxPrice != null) {
            tvMaxPrice.setText(String.format("%.2f€", maxTotalCosts));
        }

        double additionalKm = 0;
        // Detour km is the station route's length minus the selector route's total length, divided
        // by 1000. It stays 0 when the station has no computed route. For example, 53,400 and
        // 52,000 give 1.4 km.
        if (nextStation.route.getRoute() != null) {
            additionalKm = (nextStation.route.getRoute().getLength() - route.getTotalLength()) / 1000.0;
        }

        TextView detourMinutes = l.findViewById(R.id.detour_minutes);

        // waypointIndex is divided by 60 and shown as minutes, so 150 gives 2.5, shown as "3min"
        // by %.0f.
        double additionalDuration = (double) (nextStation.waypointIndex) / 60;

        // Non-optimum sections within 3 minutes and 0.8 km show the "without detour" text; the
        // optimum section always shows minutes.
        if (layoutId != R.id.section_petrol_optimum && Math.abs(additionalDuration) <= 3 && additionalKm <= 0.8) {
            detourMinutes.setText(PoibaseApp.getInstance().getString(R.string.withoutDetour));
        } else {
            detourMinutes.setText(String.format("%.0fmin", additionalDuration));
        }

        TextView calculatedMoneySaved = l.findViewById(R.id.money_saved);

        // The reference price defaults to the upper bound. Setting 1 uses startLatitude and
        // setting 2 uses tollCost, each falling back to another field when the value is -1.
        double refePrice = maxTotalCosts;

        // calculate max price based on user preference
        if (MaxPriceCalculation.getInstance().getValue() == 1) {
            refePrice = priceResult.startLatitude != -1 ? priceResult.startLatitude : priceResult.trafficDelay;
        } else if (MaxPriceCalculation.getInstance().getValue() == 2) {
            refePrice = priceResult.tollCost != -1 ? priceResult.tollCost : priceResult.startLongitude;
        }

        // The saving is (reference − station price) × the litres setting, minus detour km × the
        // cents-per-km setting / 100. For example, (1.85 − 1.75) × 40 = 4.00, minus 2 km × 0.20 =
        // 3.60. Both settings are truncated to int first.
        double moneySaved = ((refePrice - nextStation.price) * ((int) CacheLitresToFillRoute.getInstance().getValue()));
        double costsPerKm = ((int) CentsPerKm.getInstance().getValue()) / 100.0;
        moneySaved -= additionalKm * costsPerKm;

        // Savings under one cent, negative ones included, show the "no saving" text.
        if (moneySaved >= 0.01) {
            calculatedMoneySaved.setText(String.format("%.2f€", moneySaved));
        } else {
            calculatedMoneySaved.setText(PoibaseApp.getInstance().getString(R.string.noMoneySaving));
        }

        TextView additionalDistance = l.findViewById(R.id.detour_km);
        // Uses the same "without detour" rule as the time. Otherwise a detour of at least 1 km in
        // absolute value is rounded to whole km, and smaller ones get one decimal in the default
        // locale, so 1.4 shows "1km" and 0.6 shows "0.6km".
        if (layoutId != R.id.section_petrol_optimum && Math.abs(additionalDuration) <= 3 && additionalKm <= 0.8) {
            additionalDistance.setText(PoibaseApp.getInstance().getString(R.string.withoutDetour));
        } else if (Math.abs(additionalKm) >= 1.0) {
            additionalDistance.setText(String.format("%dkm", Math.round(additionalKm)));
        } else {
            additionalDistance.setText(String.format("%.1fkm", additionalKm));
        }

        TextView streetText = l.findViewById(R.id.petrol_distance);

        // The distance along the route is rounded to whole km: 12,600 gives "in 13km".
        String addressText = "in " +
                String.format("%dkm", (long) Math.round((double) nextStation.getDistanceAlongRoute() / 1000f));

        streetText.setText(addressText);

        CampingPoi poi = nextStation.resolveWaypoint();
        // The icon id is parsed from the contact's telephone field. A null or empty value means
        // -1, and parseInt throws NumberFormatException on non-numeric text.
        int poiId = poi.contact.telephone != null && poi.contact.telephone.length() > 0 ? Integer.parseInt(poi.contact.telephone) : -1;

        // get icon id for this price entry
        ImageHolder icon = IconCaches.diskIconCache.get(poiId);

        // A known id without a cached icon is fetched on a new thread by MarkIconLoader, which
        // later shows it through MarkIconApplier. A cached icon is shown at once. Id -1 with no
        // cached icon shows nothing.
        if (poiId != -1 && icon == null) {
            // pick icon and caption
            Thread thread = new Thread(new MarkIconLoader(this, poiId, l));

            thread.start();
        } else if (icon != null) {
            LinearLayout iconLayout = l.findViewById(R.id.petrol_mark_section_icon);
            iconLayout.setVisibility(View.VISIBLE);
            ((ImageView) l.findViewById(R.id.petrol_icon)).setImageBitmap(icon.image.getBitmap());
        }

        TextView updatedInfo = l.findViewById(R.id.petrol_updated_info);
        // updatedInfo
        if (nextStation.priceDate != null) {
            updatedInfo.setVisibility(View.VISIBLE);

            // The price age in milliseconds is split into whole minutes, hours and days by integer
            // division.
            long timeL = new Date().getTime() - nextStation.priceDate.getTime();

            long diffMinutes = timeL / (60 * 1000);
            long diffHours = timeL / (60 * 60 * 1000);
            long diffDays = timeL / (24 * 60 * 60 * 1000);

            // The date is shown only from two whole days on. Otherwise it shows hours from one
            // hour up, else minutes; 30 hours gives diffDays 1, so the text is the "since" string
            // plus " 30h".
            if (diffDays > 1) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
                String dateString = dateFormat.format(nextStation.priceDate.getTime());
                updatedInfo.setText(dateString);
            } else if (diffHours >= 1) {
                updatedInfo.setText(PoibaseApp.getInstance().getString(R.string.since) + String.format(" %dh", diffHours));
            } else {
                updatedInfo.setText(PoibaseApp.getInstance().getString(R.string.since) + String.format(" %d Min.", diffMinutes));
            }
        } else {
            updatedInfo.setVisibility(View.GONE);
        }

        priceText.setTextColor(Color.WHITE);
        priceTextMiniCent.setTextColor(Color.WHITE);
        updatedInfo.setTextColor(Color.WHITE);
        
        // set price range
        AProgressBar barProgress = l.findViewById(R.id.progressbar_route);
        if (barProgress != null) {

            // Three segments measured from the lower bound: up to minPrice, up to min(maxPrice,
            // upper bound), and up to the upper bound, with the full range as maximum. For
            // example, bounds 1.60–1.90 with minPrice 1.70 and maxPrice 1.80 give 0.10, 0.20 and
            // 0.30 with maximum 0.30.
            barProgress.setProgressValues(new float[]{
                    (float) (minPrice - minTotalCosts),
                    (float) (Math.min(maxPrice, maxTotalCosts) - minTotalCosts),
                    (float) (maxTotalCosts - minTotalCosts)});

            barProgress.setMaxValue((float) (maxTotalCosts - minTotalCosts));

            barProgress.setProgressColors(Color.parseColor("#bfbfbf"), Color.parseColor("#ffffcc"), Color.parseColor("#bfbfbf"));

            final View marker = l.findViewById(R.id.price_marker);
            // Posted so the marker is placed later on the UI thread, once the bar has a width to
            // scale against.
            barProgress.post(new PriceMarkerPositioner(marker, nextStation, minTotalCosts, barProgress, maxTotalCosts));
        }

        // Closes the first open choose-destination panel among the sections.
        hideChooseDestination(layout);

        // A tap toggles this section's choose-destination panel. A long press ends the petrol
        // display with onRoutingFinished(false), which keeps the selected station.
        l.setOnClickListener(new SectionClickListener(this, l, layout, nextStation, activity, minTotalCosts, maxTotalCosts));

        l.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onRoutingFinished(false);
                return true;
            }
        });
    }
    
    /**
     * Checks the optimum, cheapest and on-route sections in that order. It hides the open
     * choose-destination panel of the first visible section that has one and then stops, so at
     * most one panel is closed per call.
     */
    public static void hideChooseDestination(FrameLayout layout) {
        int[] layoutIds = new int[]{R.id.section_petrol_optimum, R.id.section_petrol_cheapest, R.id.section_petrol_onroute};

        for (int layoutId: layoutIds) {
            LinearLayout lLayout = (LinearLayout) layout.findViewById(layoutId);
            if (lLayout == null || lLayout.getVisibility() != View.VISIBLE) {
                continue;
            }

            LinearLayout chooseDestinationSection = lLayout.findViewById(R.id.section_choose_dst);
            if (chooseDestinationSection.getVisibility() == View.VISIBLE) {
                chooseDestinationSection.setVisibility(View.GONE);
                return;
            }
        }
    }

    /**
     * Blinks the price text in the given color.
     */
    public static void animatePriceColor(PetrolRouteInfo info, int priceColor, TextView priceText) {
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(),
                Color.WHITE,
                priceColor);
        colorAnimation.setDuration(500);
        colorAnimation.addUpdateListener(new TextColorAnimator(priceText));
        // Repeat count 8 plays the 500 ms white-to-color animation nine times, about 4.5 s. Each
        // run restarts from white because ValueAnimator's default repeat mode is RESTART.
        colorAnimation.setRepeatCount(8);
        colorAnimation.addListener(new TextResetListener(priceText));
        colorAnimation.start();
    }

    /**
     * Fills the optimum, cheapest and on-route sections and colors their routes.
     */
    @SuppressWarnings("WeakerAccess")
    public final void refreshPetrolInfo() {
        final POIbaseMainActivity activity = getMainActivity();

        if (activity == null) return;

        // Off the main thread it re-posts itself and returns, so all view work below runs on the
        // main thread.
        if (!AppUtils.isMainThread()) {
            AppUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    refreshPetrolInfo();
                }
            });
            return;
        }

        // Earlier route coloring is cleared before the sections and colors are rebuilt.
        clearMapRoutes();

        LinearLayout l;
        PriceParser.PriceEntry onRoutePrice;
        int routePetrolColor;
        FrameLayout layout = ((FrameLayout) activity.findViewById(R.id.frame_petrolinfo));

        if (layout != null) {
            layout.setVisibility(View.VISIBLE);
        }

        // Same bounds as in fillPriceSection; here they are only passed to the optimum section.
        double maxTotalCosts = priceResult.endLatitude;
        if (maxTotalCosts <= 0.0) {
            maxTotalCosts = priceResult.totalDistance;
        }

        double minTotalCosts = priceResult.totalDuration;
        if (minTotalCosts == -1) {
            minTotalCosts = priceResult.tollCost;
        } else if (priceResult.tollCost != -1) {
            minTotalCosts = Math.min(minTotalCosts, priceResult.tollCost);
        }

        // fuelPrices supplies the optimum, prices the on-route and chargingPrices the cheapest
        // candidate.
        PriceParser.PriceEntry optimum = pickNextPoi(priceResult.fuelPrices, false);
        PriceParser.PriceEntry onRoute = pickNextPoi(priceResult.prices, false);
        PriceParser.PriceEntry cheapest = pickNextPoi(priceResult.chargingPrices, false);

        // The on-route section is hidden when its station has the same mdmId as the cheapest one,
        // so one station is not listed in two sections.
        if (onRoute != null && (cheapest == null || !onRoute.mdmId.equals(cheapest.mdmId))) {
            // create info for on route price
            routePetrolColor = PoisOnRouteBase.getRed();
            onRoutePrice = onRoute;
            if (layout != null) {
                // Each section passes its own range: on-route uses tollCost and endLatitude,
                // cheapest uses totalDuration and totalDistance, and optimum uses the derived
                // bounds.
                fillPriceSection(R.id.section_petrol_onroute, onRoutePrice, priceResult.tollCost, priceResult.endLatitude, routePetrolColor, PoibaseApp.getInstance().getString(R.string.onRoute));
            }

            // colorRoute runs here on the main thread, and a RouteColorizer thread is then started
            // for the same entry and color.
            colorRoute(onRoutePrice, routePetrolColor);
			Thread t = new Thread(new RouteColorizer(this, routePetrolColor, onRoutePrice));

            t.start();
        } else if (layout != null) {
            l = layout.findViewById(R.id.section_petrol_onroute);
            l.setVisibility(View.GONE);
        }

        if (cheapest != null) {
            onRoutePrice = cheapest;
            routePetrolColor = PoisOnRouteBase.getGreen();
            if (layout != null) {
                fillPriceSection(R.id.section_petrol_cheapest, onRoutePrice, priceResult.totalDuration, priceResult.totalDistance, routePetrolColor, PoibaseApp.getInstance().getString(R.string.bestPrice));
            }

            colorRoute(onRoutePrice, routePetrolColor);
            Thread t = new Thread(new RouteColorizer(this, routePetrolColor, onRoutePrice));

            t.start();
        } else if (layout != null) {
            l = layout.findViewById(R.id.section_petrol_cheapest);
            l.setVisibility(View.GONE);
        }

        // only show "optimum" if its distance is below the on-route and cheapest ones
        boolean showOptimumRoute = false;
        if (optimum != null) {
            double distance = optimum.distance;

            // The optimum must be strictly closer than each alternative that exists. A tie hides
            // it: optimum 4.0 against cheapest 4.0 is not shown.
            if ((onRoute == null || onRoute.distance > distance) && (cheapest == null || cheapest.distance > distance)) {
                showOptimumRoute = true;
            }
        }

        if (showOptimumRoute) {
            onRoutePrice = optimum;
            routePetrolColor = PoisOnRouteBase.getOrange();
            if (layout != null) {
                fillPriceSection(R.id.section_petrol_optimum, onRoutePrice, minTotalCosts, maxTotalCosts, routePetrolColor, "Optimal");
            }
            colorRoute(onRoutePrice, routePetrolColor);

            Thread t = new Thread(new RouteColorizer(this, routePetrolColor, onRoutePrice));

            t.start();
        } else if (layout != null) {
            l = layout.findViewById(R.id.section_petrol_optimum);
            l.setVisibility(View.GONE);
        }

        activity.refreshRoute(false);
    }

    @Override
    public final Activity getActivity() {
        // Null when the holder or its referent is missing.
        return (BaseActivity.activityRef != null
                && BaseActivity.activityRef.get() != null
                ? BaseActivity.activityRef.get() : null);
    }

    /**
     * Get activity as main activity
     *
     * @return main activity, if the current one is.
     */
    @Override
    public final POIbaseMainActivity getMainActivity() {
        Activity a = BaseActivity.activityRef != null && BaseActivity.activityRef.get() != null ? BaseActivity.activityRef.get() : null;
        return a instanceof POIbaseMainActivity ? (POIbaseMainActivity) a : null;
    }

    /**
     * Check if route info is being displayed
     *
     * @return true if active
     */
    @Override
    public final boolean isActive() {
        POIbaseMainActivity activity = getMainActivity();
        if (activity == null) return false;

        FrameLayout frameLayout = activity.findViewById(R.id.frame_petrolinfo);
        // Only VISIBLE counts as active; INVISIBLE and GONE do not.
        return frameLayout != null && frameLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Start main activity to show search result
     *
     * @param activity context to start the main activity from
     */
    @Override
    public final void showResults(Context activity) {

        // A non-Activity context starts nothing; both boolean extras are set to true.
        if (activity instanceof Activity) {
            Intent intent = new Intent(activity, POIbaseMainActivity.class);

            intent.putExtra("lockAutoCockpit", true);
            intent.putExtra("showResultOnScreenAndZoomToRoutes", true);

            activity.startActivity(intent);
        }
    }

    /**
     * Route selection search has been stopped.
     *
     * @param cancelSelection if true - selection should be cancelled, otherwise user only stopped showing the route.
     */
    @Override
    public final void onRoutingFinished(final boolean cancelSelection) {

        // Re-posts itself to the main thread and returns, like refreshPetrolInfo.
        if (!AppUtils.isMainThread()) {
            AppUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    onRoutingFinished(cancelSelection);
                }
            });
            return;
        }

        POIbaseMainActivity activity = getMainActivity();
        // The container is emptied and detached from the map, so a later onResultsReady attaches
        // an empty container that the drawing methods then fill again.
        if (mapContainer != null) {

            mapContainer.removeAllMapObjects();
            if (activity != null && activity.map != null) {

                activity.map.removeMapObject(mapContainer);
	        }
	    }

	    if (activity != null) {
            View view = activity.findViewById(R.id.frame_petrolinfo);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }

	    clearMapRoutes();

        // Cancelling drops the selected station. Otherwise the state is SELECTED only while
        // PriceHolder.current still holds a station.
        if (cancelSelection) {
            this.setState(LoadState.NOT_LOADED, false);
            PriceHolder.current = null;
        } else {
            if (PriceHolder.current == null) {
                this.setState(LoadState.NOT_LOADED, false);
            } else {
                this.setState(LoadState.SELECTED, false);
            }
        }

        // Both calls receive the possibly null activity; hideRouteInfo ignores null.
        RouteManager.refresh(activity);

        hideRouteInfo(activity);
    }
}
