/*
 * Builds the main Android Auto navigation screen: a NavigationTemplate with a four-button action
 * strip and a map strip for pan, recenter and zoom. The last three strip buttons come from
 * ButtonGrid, whose row is chosen by mapMode; each cell is a group of icons whose current index
 * picks both the icon and its click handler. updateRouteState stores route data in fields, posts a
 * notification and trip, and calls invalidate so the host asks for onGetTemplate again.
 * refreshButtons and ResumeObserver copy the session's MapModeController state into the last row's
 * icon indices.
 */
package de.calrenix.poibase.auto.screens;

import android.location.Location;
import android.text.SpannableString;
import android.text.TextUtils;

import androidx.car.app.CarContext;
import androidx.car.app.CarToast;
import androidx.car.app.OnScreenResultListener;
import androidx.car.app.Screen;
import androidx.car.app.model.Action;
import androidx.car.app.model.ActionStrip;
import androidx.car.app.model.CarColor;
import androidx.car.app.model.CarIcon;
import androidx.car.app.model.CarText;
import androidx.car.app.model.Distance;
import androidx.car.app.model.OnClickListener;
import androidx.car.app.model.Template;
import androidx.car.app.model.constraints.ActionsConstraints;
import androidx.car.app.model.constraints.CarColorConstraints;
import androidx.car.app.model.constraints.CarIconConstraints;
import androidx.car.app.model.constraints.CarTextConstraints;
import androidx.car.app.navigation.model.Destination;
import androidx.car.app.navigation.model.Lane;
import androidx.car.app.navigation.model.Maneuver;
import androidx.car.app.navigation.model.MessageInfo;
import androidx.car.app.navigation.model.NavigationTemplate;
import androidx.car.app.navigation.model.PanModeListener;
import androidx.car.app.navigation.model.RoutingInfo;
import androidx.car.app.navigation.model.Step;
import androidx.car.app.navigation.model.TravelEstimate;
import androidx.car.app.navigation.model.Trip;
import androidx.core.graphics.drawable.IconCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.here.android.mpa.mapping.Map;
import com.here.android.mpa.routing.Route;

import de.calrenix.poibase.R;
import de.calrenix.poibase.auto.NavigationHelper;
import de.calrenix.poibase.auto.NavigationSession;
import de.calrenix.poibase.auto.PoibaseCarAppService;
import de.calrenix.poibase.auto.map.SurfaceRenderer;
import de.calrenix.poibase.auto.screens.search.SearchScreen;
import de.calrenix.poibase.gui.MapPoiController;
import de.calrenix.poibase.gui.ReportActivity;
import de.calrenix.poibase.settings.values.connectivity.OnlineOffline;

import app.poi.data.PoiApiClient;
import app.routing.AppUtils;
import app.routing.GeoUtils;
import app.routing.MapModeController;
import app.routing.RouteManager;

import notification.NotificationHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public final class NavigationScreen extends Screen {
    /**
     * Map surface renderer. Its last location feeds speed reports, and zoom resets its render
     * timestamp.
     */
    public final SurfaceRenderer surfaceRenderer;
    /**
     * Built once in the constructor. onGetTemplate may replace only the group at row 0, column 1.
     */
    public final ButtonGrid buttonGrid;
    /**
     * One-based row selector: buildAction reads rows.get(mapMode - 1), and the grid holds three
     * rows, so 1 to 3 are the usable values. The constructor starts at 1.
     */
    public int mapMode;
    /**
     * Route flags written by updateRouteState and read by onGetTemplate. confirmExitNavigation
     * reads isNavigating through the session's current screen.
     */
    public boolean isNavigating;
    public boolean isRerouting;
    public boolean destinationReached;
    /**
     * Index 0 of each list is used as the current destination and step. Index 1 of steps is the
     * optional next step.
     */
    public List<Destination> destinations;
    public List<Step> steps;
    /**
     * Distance to the first step. Without it, onGetTemplate sets no current step.
     */
    public Distance firstStepDistance;
    public TravelEstimate travelEstimate;
    public boolean showNextStep;
    /**
     * updateRouteState resets showLanes to false and lanesImage to null on every call.
     */
    public boolean showLanes;
    public CarIcon lanesImage;
    public boolean pendingUpdate;
    /**
     * Last title and subtitle posted as a notification, used to skip reposting unchanged text.
     * lastTitle starts empty and is only ever given a non-empty title, so contentEquals never sees
     * null.
     */
    public String lastTitle;
    public String lastSubtitle;
    /**
     * Saved modes for resumeNavigation. Zero means nothing was saved, and the restore runs only
     * when both are non-zero.
     */
    public int previousDimensionMode;
    public int previousFollowMode;

    /**
     * Reacts only to ON_RESUME. It re-applies the map mode, follows the vehicle again from the last
     * known location, and sets the last action-row column to 1 when a route exists or 0 without
     * one. It then syncs the other icons and makes the car (display mode 2) the active map.
     */
    final class ResumeObserver implements LifecycleEventObserver {
        ResumeObserver() {
        }

        @Override
        public final void onStateChanged(LifecycleOwner owner, Lifecycle.Event event) {
            if (event == Lifecycle.Event.ON_RESUME) {
                MapModeController.setCurrent(PoibaseCarAppService.session.mapModeController);
                PoibaseCarAppService.session.setFollowMode(true);
                PoibaseCarAppService.session.refreshLocation(false);
                ButtonGrid buttonGrid = NavigationScreen.this.buttonGrid;
                if (buttonGrid != null) {
                    Route route = RouteManager.getCurrentRoute();
                    if (route != null) {
                        buttonGrid.setState(buttonGrid.actionRow, 2, 1);
                    } else {
                        buttonGrid.setState(buttonGrid.actionRow, 2, 0);
                    }
                    refreshButtons();
                }
                NavigationScreen.this.surfaceRenderer.resetMapState();
            }
        }
    }

    /**
     * Action behind a grid button. buildAction passes it to CycleAdvanceAction together with its
     * group and row.
     */
    public interface ClickHandler {
        boolean handleClick();
    }

    /**
     * Three rows of three ButtonGroups. onGetTemplate shows the row picked by mapMode as the last
     * three actions of the strip.
     */
    public final class ButtonGrid {
        /**
         * Row 2 holds the map-mode groups whose icon index mirrors MapModeController state.
         */
        public final int actionRow;
        public final NavigationScreen navigationScreen = NavigationScreen.this;
        public final ArrayList<List<ButtonGroup>> rows;

        public final class ButtonGroup {
            public final IconButton[] buttons;
            // index of the icon that is currently shown
            public int current;
            /**
             * Cleared only for the two zoom and move groups of row 1.
             */
            public boolean resettable;
            /**
             * Set only for the map-switch group of row 1, whose three icons have null handlers.
             */
            public boolean switching;

            public ButtonGroup(IconButton... iconButtons) {
                this.current = 0;
                this.resettable = true;
                this.switching = false;
                this.buttons = iconButtons;
            }
        }

        /**
         * Row 0 depends on the edition and on report mode at construction: camping, fuel, report
         * mode or default, checked in that order. Outside the camping and fuel editions the
         * session must be non-null here. Rows 1 and 2 are the same in every case.
         */
        public ButtonGrid() {
            this.rows = new ArrayList<>(3);
            this.actionRow = 2;
            if (AppUtils.isCampingVersion()) {
                this.rows.add(Arrays.asList(new ButtonGroup(new IconButton(R.drawable.ic_search_black36dp, new MapViewAction(NavigationScreen.this, 0))), new ButtonGroup(new IconButton(R.drawable.ic_aa_search_camping, new MapControlAction(NavigationScreen.this, 3))), new ButtonGroup(new IconButton(R.drawable.ic_aa_more, new MapResetAction(NavigationScreen.this, 4)))));
            } else if (AppUtils.isFuelEdition()) {
                this.rows.add(Arrays.asList(new ButtonGroup(new IconButton(R.drawable.ic_search_black36dp, new RouteActionHandler(NavigationScreen.this, 5))), new ButtonGroup(new IconButton(R.drawable.ic_aa_petrol_stations, new MapControlAction(NavigationScreen.this, 5))), new ButtonGroup(new IconButton(R.drawable.ic_aa_more, new MapViewAction(NavigationScreen.this, 5)))));
            } else if (PoibaseCarAppService.session.reportMode) {
                this.rows.add(Arrays.asList(new ButtonGroup(new IconButton(R.drawable.ic_search_black36dp, new MapResetAction(NavigationScreen.this, 5))), new ButtonGroup(new IconButton(R.drawable.ic_aa_report_vote, new RouteActionHandler(NavigationScreen.this, 6))), new ButtonGroup(new IconButton(R.drawable.ic_aa_more, new MapControlAction(NavigationScreen.this, 6)))));
            } else {
                this.rows.add(Arrays.asList(new ButtonGroup(new IconButton(R.drawable.ic_search_black36dp, new MapViewAction(NavigationScreen.this, 6))), new ButtonGroup(new IconButton(R.drawable.ic_aa_speedcam, new MapResetAction(NavigationScreen.this, 0))), new ButtonGroup(new IconButton(R.drawable.ic_aa_more, new RouteActionHandler(NavigationScreen.this, 1)))));
            }
            ButtonGroup buttonGroup = new ButtonGroup(new IconButton(R.drawable.ic_aa_switch_map_1, null), new IconButton(R.drawable.ic_aa_switch_map_2, null), new IconButton(R.drawable.ic_aa_switch_map_3, null));
            buttonGroup.switching = true;
            ButtonGroup buttonGroup2 = new ButtonGroup(new IconButton(R.drawable.ic_aa_zoom_minus, new MapControlAction(NavigationScreen.this, 1)), new IconButton(R.drawable.ic_aa_map_move_up, new MapViewAction(NavigationScreen.this, 1)), new IconButton(R.drawable.ic_aa_map_move_left, new MapResetAction(NavigationScreen.this, 1)));
            buttonGroup2.resettable = false;
            ButtonGroup buttonGroup3 = new ButtonGroup(new IconButton(R.drawable.ic_aa_zoom_plus, new RouteActionHandler(NavigationScreen.this, 2)), new IconButton(R.drawable.ic_aa_map_move_down, new MapControlAction(NavigationScreen.this, 2)), new IconButton(R.drawable.ic_aa_map_move_right, new MapViewAction(NavigationScreen.this, 2)));
            buttonGroup3.resettable = false;
            this.rows.add(Arrays.asList(buttonGroup, buttonGroup2, buttonGroup3));
            this.rows.add(Arrays.asList(new ButtonGroup(new IconButton(R.drawable.ic_aa_map_mode_3d, new MapResetAction(NavigationScreen.this, 2)), new IconButton(R.drawable.ic_aa_map_mode_2d, new RouteActionHandler(NavigationScreen.this, 3)), new IconButton(R.drawable.ic_aa_map_mode_sat, new MapViewAction(NavigationScreen.this, 3))), new ButtonGroup(new IconButton(R.drawable.ic_aa_map_mode_auto, new MapResetAction(NavigationScreen.this, 3)), new IconButton(R.drawable.ic_aa_map_mode_north, new RouteActionHandler(NavigationScreen.this, 4))), new ButtonGroup(new IconButton(R.drawable.ic_aa_map_mode_position, new MapControlAction(NavigationScreen.this, 4)), new IconButton(R.drawable.ic_aa_map_mode_route, new MapViewAction(NavigationScreen.this, 4)))));
        }

        /**
         * Icon and handler both come from the group's current entry, so changing current swaps
         * both at once. For example, with mapMode 3 and index 1, a follow group at current 1
         * yields the ic_aa_map_mode_north icon with its RouteActionHandler.
         */
        public final Action buildAction(int index) {
            List<ButtonGroup> list = this.rows.get(NavigationScreen.this.mapMode - 1);
            ButtonGroup buttonGroup = list.get(index);
            Action.Builder actionBuilder = new Action.Builder();
            IconCompat iconCompat = IconCompat.createWithResource(NavigationScreen.this.getCarContext(), buttonGroup.buttons[buttonGroup.current].iconRes);
            actionBuilder.setIcon(new CarIcon.Builder(iconCompat).build());
            ClickHandler handler = buttonGroup.buttons[buttonGroup.current].handler;
            // The click wrapper also gets the group and its row, not only the handler.
            actionBuilder.setOnClickListener(new CycleAdvanceAction(this, handler, buttonGroup, list));
            return actionBuilder.build();
        }

        /**
         * Writes and calls invalidate() only when the index actually changes, so repeated refreshes with
         * the same state do nothing.
         */
        public final void setState(int row, int column, int state) {
            List<ButtonGroup> list = this.rows.get(row);
            if (list.get(column).current != state) {
                list.get(column).current = state;
                NavigationScreen.this.invalidate();
            }
        }
    }

    /**
     * Pairs a drawable resource with its click handler. The handler may be null, as in the
     * map-switch group.
     */
    public static final class IconButton {
        public final int iconRes;
        public final ClickHandler handler;

        public IconButton(int iconRes, ClickHandler clickHandler) {
            this.iconRes = iconRes;
            this.handler = clickHandler;
        }
    }

    /**
     * Puts the map back into following after panning or zooming. It restores saved modes when both
     * are set, forces follow to 2, turns session following on, refreshes the location and syncs
     * the icons, so row 2, column 1 ends at index 0. It returns whether RouteManager has a route.
     */
    public static boolean resumeNavigation(NavigationScreen navigationScreen) {
        boolean hasRoute;
        MapModeController mapModeController = PoibaseCarAppService.session.mapModeController;
        if (navigationScreen.previousDimensionMode != 0 && navigationScreen.previousFollowMode != 0) {
            mapModeController.setDimension(navigationScreen.previousDimensionMode, false);
            mapModeController.setFollow(navigationScreen.previousFollowMode, false);
        }
        // Assigned after the restore, so follow ends at 2 whatever mode was restored.
        mapModeController.follow = 2;
        PoibaseCarAppService.session.setFollowMode(true);
        PoibaseCarAppService.session.refreshLocation(false);
        navigationScreen.refreshButtons();
        if (RouteManager.getCurrentRoute() != null) {
            hasRoute = true;
        } else {
            hasRoute = false;
        }
        return hasRoute;
    }

    /**
     * The quick menu's result goes to SelectionCallback.
     */
    public static void openSearchMenu(NavigationScreen navigationScreen) {
        navigationScreen.getScreenManager().pushForResult(new QuickMenuScreen(navigationScreen.getCarContext()), new SelectionCallback(navigationScreen, 0));
    }

    /**
     * While navigating, confirmExitNavigation pushes the exit dialog instead and the search screen
     * is not opened.
     */
    public static void openPoiMenu(NavigationScreen navigationScreen) {
        if (!confirmExitNavigation(navigationScreen)) {
            navigationScreen.getScreenManager().pushForResult(new SearchScreen(navigationScreen.getCarContext(), navigationScreen.surfaceRenderer), new DismissListener());
        }
    }

    /**
     * Reads the navigating flag from the session's current NavigationScreen, not from the passed
     * screen, which only hosts the dialog and is finished afterwards. A null session or current
     * screen counts as not navigating. The return value tells callers whether a dialog was pushed.
     */
    public static boolean confirmExitNavigation(final Screen screen) {
        boolean navigating;
        NavigationSession navigationSession = PoibaseCarAppService.session;
        if (navigationSession != null && navigationSession.currentScreen != null) {
            navigating = navigationSession.currentScreen.isNavigating;
        } else {
            navigating = false;
        }
        if (navigating) {
            // The title is the exit string with a question mark appended.
            screen.getScreenManager().pushForResult(new MessageScreen(screen.getCarContext(), screen.getCarContext().getString(R.string.aaExitNavigation) + "?", screen.getCarContext().getString(R.string.aaExitNavigationDescr), CarIcon.APP_ICON, 2), new OnScreenResultListener() {
                @Override
                public final void onScreenResult(Object result) {
                    // Only an explicit Boolean true stops the route. A null result keeps it.
                    // screen.finish() runs in both cases.
                    if (result != null && ((Boolean) result).booleanValue()) {
                        RouteManager.resetSession(screen.getCarContext(), true, true, true, null);
                    }
                    screen.finish();
                }
            });
        }
        return navigating;
    }

    /**
     * Sets schemeStyle to 1, then applies the map scheme for the map's centre, wrapped in a
     * Location with provider name mapScheme.
     */
    public static void updateLocationFromMap() {
        PoibaseCarAppService.session.mapModeController.schemeStyle = 1;
        Location location = new Location("mapScheme");
        location.setLongitude(PoibaseCarAppService.session.getMap().getCenter().getLongitude());
        location.setLatitude(PoibaseCarAppService.session.getMap().getCenter().getLatitude());
        MapPoiController.applyMapScheme(PoibaseCarAppService.session.getMap(), location);
    }

    /**
     * surfaceRenderer and buttonGrid are assigned before the observer is added, because
     * ResumeObserver reads both.
     */
    public NavigationScreen(CarContext carContext, SurfaceRenderer surfaceRenderer) {
        super(carContext);
        this.mapMode = 1;
        this.lastTitle = "";
        this.lastSubtitle = "";
        this.previousDimensionMode = 0;
        this.previousFollowMode = 0;
        this.surfaceRenderer = surfaceRenderer;
        this.buttonGrid = new ButtonGrid();
        getLifecycle().addObserver(new ResumeObserver());
        // The package check runs only when offline maps aren't already on. It runs on its own
        // thread because MapLookupTask first sleeps a second.
        if (!OnlineOffline.getInstance().isOfflineMap()) {
            new Thread(new MapLookupTask(this)).start();
        }
    }

    @Override
    public final Template onGetTemplate() {
        // Outside the camping and fuel editions, column 1 of row 0 is rebuilt on every build, so a
        // report-mode change after construction shows up. The new group starts at index 0.
        if (!AppUtils.isCampingVersion() && !AppUtils.isFuelEdition()) {
            if (PoibaseCarAppService.session.reportMode) {
                this.buttonGrid.rows.get(0).set(1, this.buttonGrid.new ButtonGroup(new IconButton(R.drawable.ic_aa_report_vote, new RouteActionHandler(this, 0))));
            } else {
                this.buttonGrid.rows.get(0).set(1, this.buttonGrid.new ButtonGroup(new IconButton(R.drawable.ic_aa_speedcam, new MapControlAction(this, 0))));
            }
        }
        this.surfaceRenderer.showMarkers(false, null, null);
        NavigationTemplate.Builder templateBuilder = new NavigationTemplate.Builder();
        // PRIMARY is checked against the unconstrained colour set before it becomes the
        // background.
        CarColorConstraints colorConstraints = CarColorConstraints.UNCONSTRAINED;
        CarColor carColor = CarColor.PRIMARY;
        Objects.requireNonNull(carColor);
        colorConstraints.validateOrThrow(carColor);
        templateBuilder.setBackgroundColor(carColor);
        ActionStrip.Builder stripBuilder = new ActionStrip.Builder();
        Action.Builder switchBuilder = new Action.Builder();
        int mode = this.mapMode;
        // Only mode 1 gets the 1_2 switch icon; modes 2 and 3 both show 2_2.
        int switchIconRes = mode == 1 ? R.drawable.ic_aa_switch_1_2 : R.drawable.ic_aa_switch_2_2;
        IconCompat switchIcon = IconCompat.createWithResource(this.getCarContext(), switchIconRes);
        CarIcon switchCarIcon = new CarIcon.Builder(switchIcon).build();
        CarIconConstraints iconConstraints = CarIconConstraints.DEFAULT;
        iconConstraints.validateOrThrow(switchCarIcon);
        switchBuilder.setIcon(switchCarIcon);
        // The switch button always uses RouteActionHandler 0, separate from the grid.
        switchBuilder.setOnClickListener(new RouteActionHandler(this, 0));
        stripBuilder.addAction(switchBuilder.build());
        stripBuilder.addAction(this.buttonGrid.buildAction(0));
        stripBuilder.addAction(this.buttonGrid.buildAction(1));
        stripBuilder.addAction(this.buttonGrid.buildAction(2));
        ActionStrip strip = stripBuilder.build();
        // validateOrThrow throws IllegalArgumentException when the strip breaks the navigation
        // template's action constraints.
        ActionsConstraints.ACTIONS_CONSTRAINTS_NAVIGATION.validateOrThrow(strip.getActions());
        templateBuilder.setActionStrip(strip);
        // Without navigation, no estimate or navigation info is set, leaving only the two strips.
        if (this.isNavigating) {
            TravelEstimate travelEstimate = this.travelEstimate;
            if (travelEstimate != null) {
                if (travelEstimate.getRemainingTimeSeconds() < 0) {
                    throw new IllegalArgumentException("The destination travel estimate's remaining time must be greater or equal to zero");
                }
                templateBuilder.setDestinationTravelEstimate(this.travelEstimate);
            }
            // Loading is shown while rerouting or before any destinations arrive. It takes
            // precedence over destinationReached.
            if ((!this.isRerouting && this.destinations != null) ? false : true) {
                RoutingInfo.Builder loadingBuilder = new RoutingInfo.Builder();
                loadingBuilder.setLoading(true);
                templateBuilder.setNavigationInfo(loadingBuilder.build());
            } else if (this.destinationReached) {
                templateBuilder.setNavigationInfo(new MessageInfo.Builder(this.getCarContext().getString(R.string.destination_end)).build());
            } else {
                RoutingInfo.Builder routingBuilder = new RoutingInfo.Builder();
                if (this.steps != null) {
                    // Step 0 is the current step. If its cue, maneuver or road is null, no current
                    // step is set, though the next step and junction image may still be added.
                    Step currentStep = this.steps.get(0);
                    CarText cue = currentStep.getCue();
                    if (cue != null && currentStep.getManeuver() != null && currentStep.getRoad() != null) {
                        CharSequence cueText = cue.toCharSequence();
                        ArrayList<Lane> lanes = new ArrayList<>();
                        // Cue and road are copied into fresh CarText values and checked: the cue
                        // may hold text and icons, the road only plain text.
                        CarText cueCopy = CarText.create(cueText);
                        CarTextConstraints cueConstraints = CarTextConstraints.TEXT_AND_ICON;
                        cueConstraints.validateOrThrow(cueCopy);
                        Maneuver maneuver = currentStep.getManeuver();
                        Objects.requireNonNull(maneuver);
                        CarText roadCopy = CarText.create(currentStep.getRoad().toCharSequence());
                        CarTextConstraints.TEXT_ONLY.validateOrThrow(roadCopy);
                        CarIcon lanesIcon = null;
                        // Lanes and their image are copied only when showLanes is set. Otherwise
                        // the rebuilt step has neither.
                        if (this.showLanes) {
                            for (Lane lane : currentStep.getLanes()) {
                                Objects.requireNonNull(lane);
                                lanes.add(lane);
                            }
                            if (currentStep.getLanesImage() != null) {
                                lanesIcon = currentStep.getLanesImage();
                                Objects.requireNonNull(lanesIcon);
                            }
                        }
                        // A current step needs a distance, so without firstStepDistance only the
                        // next step and junction image can be added.
                        if (this.firstStepDistance != null) {
                            if (lanesIcon != null && lanes.isEmpty()) {
                                throw new IllegalStateException("A step must have lane data when the lanes image is set");
                            }
                            Step.Builder stepBuilder = new Step.Builder(cueCopy).setManeuver(maneuver).setRoad(roadCopy.toCharSequence());
                            for (Lane lane : lanes) {
                                stepBuilder.addLane(lane);
                            }
                            if (lanesIcon != null) {
                                stepBuilder.setLanesImage(lanesIcon);
                            }
                            Step step = stepBuilder.build();
                            Distance distance = this.firstStepDistance;
                            Objects.requireNonNull(distance);
                            routingBuilder.setCurrentStep(step, distance);
                        }
                    }
                    // Needs at least two steps; with one step no next step is shown, even when
                    // showNextStep is set.
                    if (this.showNextStep && this.steps.size() > 1) {
                        Objects.requireNonNull(this.steps.get(1));
                        routingBuilder.setNextStep(this.steps.get(1));
                    }
                    // The lanesImage field, not the step's own lanes image, becomes the junction
                    // image after passing the default icon constraints.
                    CarIcon carIcon = this.lanesImage;
                    if (carIcon != null) {
                        iconConstraints.validateOrThrow(carIcon);
                        routingBuilder.setJunctionImage(this.lanesImage);
                    }
                    templateBuilder.setNavigationInfo(routingBuilder.build());
                }
            }
        }
        // Pan, recenter, zoom out and zoom in, in that order. The strip is checked against the map
        // action constraints before it is attached.
        ActionStrip.Builder mapStripBuilder = new ActionStrip.Builder();
        mapStripBuilder.addAction(new Action.Builder(Action.PAN).build());
        Action.Builder positionBuilder = new Action.Builder();
        IconCompat positionIcon = IconCompat.createWithResource(this.getCarContext(), R.drawable.ic_aa_map_mode_position);
        positionBuilder.setIcon(new CarIcon.Builder(positionIcon).build());
        positionBuilder.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick() {
                // Recenter restores saved modes and turns following back on.
                NavigationScreen.resumeNavigation(NavigationScreen.this);
            }
        });
        mapStripBuilder.addAction(positionBuilder.build());
        Action.Builder zoomOutBuilder = new Action.Builder();
        IconCompat zoomOutIcon = IconCompat.createWithResource(this.getCarContext(), R.drawable.ic_aa_zoom_minus);
        zoomOutBuilder.setIcon(new CarIcon.Builder(zoomOutIcon).build());
        zoomOutBuilder.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick() {
                // Zooming out by one level stops following, as zoom does for any step.
                NavigationScreen.this.zoom(-1);
            }
        });
        mapStripBuilder.addAction(zoomOutBuilder.build());
        Action.Builder zoomInBuilder = new Action.Builder();
        IconCompat zoomInIcon = IconCompat.createWithResource(this.getCarContext(), R.drawable.ic_aa_zoom_plus);
        zoomInBuilder.setIcon(new CarIcon.Builder(zoomInIcon).build());
        zoomInBuilder.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick() {
                NavigationScreen.this.zoom(1);
            }
        });
        mapStripBuilder.addAction(zoomInBuilder.build());
        PanModeListener panListener = new PanModeListener() {
            @Override
            public void onPanModeChanged(boolean isInPanMode) {
            }
        };
        templateBuilder.setPanModeListener(panListener);
        ActionStrip mapStrip = mapStripBuilder.build();
        ActionsConstraints.ACTIONS_CONSTRAINTS_MAP.validateOrThrow(mapStrip.getActions());
        templateBuilder.setMapActionStrip(mapStrip);
        // The action strip was set above, which build() requires.
        return templateBuilder.build();
    }

    public final void reportCurrentSpeed() {
        Location location = this.surfaceRenderer.lastLocation;
        // Speed is rounded to the nearest 10. For example, a converted 14.4 gives round(1.44) = 1,
        // so 10; a missing location gives 0.
        int speed = location != null ? (int) (Math.round(GeoUtils.msToKmh(location.getSpeed()) / 10.0) * 10L) : 0;
        // Without an active purchase, the login toast is shown whatever the speed.
        if (PoiApiClient.INSTANCE.hasActivePurchase()) {
            ArrayList<Location> recentLocations = ReportActivity.recentLocations;
            // Only a rounded 0 falls below 5, so converted speeds under 5 are refused. For
            // example, 3.6 gives round(0.36) = 0.
            if (speed < 5) {
                CarToast.makeText(this.getCarContext(), R.string.reports_only_when_driving, CarToast.LENGTH_LONG).show();
                return;
            } else {
                // Reached only with a non-null location, since a missing one yields speed 0 and
                // returns above.
                getScreenManager().push(new SpeedCamReportScreen(this.getCarContext(), location, speed));
                return;
            }
        }
        CarToast.makeText(this.getCarContext(), R.string.user_account_or_login_missing, CarToast.LENGTH_LONG).show();
    }

    /**
     * Asks whether a speed camera was seen, with custom labels on both buttons.
     * ServiceStopCallback receives the answer.
     */
    public final void requestSpeedcamReport() {
        CarContext carContext = this.getCarContext();
        IconCompat iconCompat = IconCompat.createWithResource(carContext, R.drawable.ic_aa_speedcam);
        CarIcon carIcon = new CarIcon.Builder(iconCompat).build();
        MessageScreen messageScreen = new MessageScreen(carContext, carContext.getString(R.string.aaRequestSpeedcam), carContext.getString(R.string.aaRequestSpeedcamDescr), carIcon, 3);
        messageScreen.negativeLabel = carContext.getString(R.string.str_cockpitactivity_speedcamnotseen);
        messageScreen.positiveLabel = carContext.getString(R.string.str_cockpitactivity_speedcamseen);
        getScreenManager().pushForResult(messageScreen, new ServiceStopCallback());
    }

    /**
     * Copies MapModeController state into row 2: column 0 follows dimension and scheme style,
     * column 1 follows the follow mode.
     */
    public final void refreshButtons() {
        ButtonGrid buttonGrid = this.buttonGrid;
        if (buttonGrid != null) {
            MapModeController mapModeController = PoibaseCarAppService.session.mapModeController;
            int viewMode = mapModeController.dimension;
            int row = buttonGrid.actionRow;
            // Dimension 1 maps to index 1 (ic_aa_map_mode_2d), or to index 2 (ic_aa_map_mode_sat)
            // when schemeStyle is 2. Dimension 2 maps to index 0 (ic_aa_map_mode_3d). Any other
            // value leaves the column as it is.
            if (viewMode == 1) {
                if (mapModeController.schemeStyle == 2) {
                    buttonGrid.setState(row, 0, 2);
                } else {
                    buttonGrid.setState(row, 0, 1);
                }
            } else if (viewMode == 2) {
                buttonGrid.setState(row, 0, 0);
            }
            // Follow 2 gives index 0 (ic_aa_map_mode_auto) and follow 1 gives index 1
            // (ic_aa_map_mode_north). Other values change nothing.
            int orientation = mapModeController.follow;
            if (orientation == 2) {
                buttonGrid.setState(row, 1, 0);
            } else if (orientation == 1) {
                buttonGrid.setState(row, 1, 1);
            }
        }
    }

    public final void updateRouteState(boolean navigating, boolean rerouting, ArrayList<Destination> destinationList, ArrayList<Step> stepList, String title, String subtitle, int iconRes, TravelEstimate travelEstimate, Distance distance, TravelEstimate stepEstimate, boolean showNextStep) {
        this.isNavigating = navigating;
        this.isRerouting = rerouting;
        // destinationReached, showLanes and lanesImage are reset on every call, so earlier values
        // never carry into the next template.
        this.destinationReached = false;
        this.destinations = destinationList;
        this.steps = stepList;
        this.firstStepDistance = distance;
        this.travelEstimate = travelEstimate;
        this.showNextStep = showNextStep;
        this.showLanes = false;
        this.lanesImage = null;
        // Both notification branches use the same id, so each post replaces the previous one.
        // While rerouting, a loading Trip is sent and the title arguments are ignored.
        if (rerouting) {
            NotificationHelper.notificationManager.notify(84654321, NotificationHelper.build(this.getCarContext(), !NavigationHelper.isSessionActive(), this.getCarContext().getString(R.string.aaRerouting), null, R.drawable.ic_launcher));
            Trip.Builder tripBuilder = new Trip.Builder();
            tripBuilder.setLoading(true);
            NavigationHelper.sendTrip(tripBuilder.build());
        } else {
            // Posts only a non-empty title, and only when the title differs or a non-null subtitle
            // differs from the last pair. The same title with a null subtitle posts nothing. A
            // stored null subtitle counts as changed against any later non-null one.
            if (title != null && title.length() > 0 && (subtitle != null && !subtitle.equals(this.lastSubtitle) || !this.lastTitle.contentEquals(title))) {
                this.lastTitle = title;
                this.lastSubtitle = subtitle;
                if (!TextUtils.isEmpty(title)) {
                    NotificationHelper.notificationManager.notify(84654321, NotificationHelper.build(this.getCarContext(), !NavigationHelper.isSessionActive(), title, subtitle, iconRes));
                }
            }
            // A full Trip needs a step estimate, a first step, a first destination and a travel
            // estimate. If any is missing, no trip is sent for this update.
            if (stepEstimate != null) {
                List<Step> list = this.steps;
                if (list != null && list.size() > 0) {
                    List<Destination> list2 = this.destinations;
                    if (list2 != null && list2.size() > 0 && travelEstimate != null) {
                        Trip.Builder tripBuilder = new Trip.Builder();
                        Step step = this.steps.get(0);
                        Objects.requireNonNull(step);
                        tripBuilder.addStep(step, stepEstimate);
                        Destination destination = this.destinations.get(0);
                        Objects.requireNonNull(destination);
                        tripBuilder.addDestination(destination, travelEstimate);
                        tripBuilder.setLoading(false);
                        // The current road name is added only when the first step has a road.
                        CarText road = this.steps.get(0).getRoad();
                        if (road != null) {
                            String roadName = road.toCharSequence().toString();
                            Objects.requireNonNull(roadName);
                            tripBuilder.setCurrentRoad(roadName);
                        }
                        NavigationHelper.sendTrip(tripBuilder.build());
                    }
                }
            }
        }
        // Runs in every case, so the host rebuilds the template from the updated fields.
        invalidate();
    }

    /**
     * Any zoom first stops following by setting follow to 1 and turning session following off. The
     * new level is clamped to the map's range: at 19.5 with a maximum of 20, a step of +1 gives
     * 20. With a null map the level stays as it is, but following is already off.
     */
    public final void zoom(int step) {
        NavigationSession navigationSession = PoibaseCarAppService.session;
        navigationSession.mapModeController.follow = 1;
        navigationSession.setFollowMode(false);
        Map map = PoibaseCarAppService.session.getMap();
        if (map != null) {
            map.setZoomLevel(Math.max(map.getMinZoomLevel(), Math.min(map.getMaxZoomLevel(), map.getZoomLevel() + ((double) step))), Map.Animation.NONE);
            this.surfaceRenderer.resetRenderTimestamp();
        }
    }
}
