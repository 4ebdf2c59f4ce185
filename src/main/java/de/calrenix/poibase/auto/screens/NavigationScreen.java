package de.calrenix.poibase.auto.screens;

import android.location.Location;
import android.text.SpannableString;
import android.text.TextUtils;

import androidx.car.app.g0_2;
import androidx.car.app.i0_2;
import androidx.car.app.model.Action;
import androidx.car.app.model.ActionStrip;
import androidx.car.app.model.CarColor;
import androidx.car.app.model.CarIcon;
import androidx.car.app.model.CarText;
import androidx.car.app.model.Distance;
import androidx.car.app.model.Toggle;
import androidx.car.app.navigation.model.Destination;
import androidx.car.app.navigation.model.Lane;
import androidx.car.app.navigation.model.Maneuver;
import androidx.car.app.navigation.model.MessageInfo;
import androidx.car.app.navigation.model.NavigationTemplate;
import androidx.car.app.navigation.model.PanModeDelegateImpl;
import androidx.car.app.navigation.model.RoutingInfo;
import androidx.car.app.navigation.model.Step;
import androidx.car.app.navigation.model.TravelEstimate;
import androidx.car.app.navigation.model.Trip;
import androidx.car.app.y;
import androidx.car.app.z_2;
import androidx.core.graphics.drawable.IconCompat;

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

/**
 * Car screen for active guidance. It shows a map-switch action and three configurable buttons,
 * routing info while navigating, and a map strip with position and zoom actions. Route state
 * arrives through updateRouteState.
 */
public final class NavigationScreen extends i0_2 {
    public final SurfaceRenderer surfaceRenderer;
    public final ButtonGrid buttonGrid;
    public int mapMode;
    public boolean isNavigating;
    public boolean isRerouting;
    public boolean destinationReached;
    public List<Destination> destinations;
    public List<Step> steps;
    public Distance firstStepDistance;
    public TravelEstimate travelEstimate;
    public boolean showNextStep;
    public boolean showLanes;
    public CarIcon lanesImage;
    public boolean pendingUpdate;
    public String lastTitle;
    public String lastSubtitle;
    public int pendingAlertId;
    public int pendingWarningId;

    /**
     * Reacts only to ON_RESUME. It re-applies the map mode, marks navigation active with tracking
     * off, and sets the last action-row column to 1 when a route exists or 0 without one. It then
     * syncs the other icons and marks screen 2 as active.
     */
    final class ResumeObserver implements androidx.lifecycle.k_2 {
        ResumeObserver() {
        }

        @Override
        public final void d(androidx.lifecycle.m_2 owner, androidx.lifecycle.h_2.b_2 event) {
            if (event == androidx.lifecycle.h_2.b_2.ON_RESUME) {
                MapModeController.apply(PoibaseCarAppService.session.modeController);
                PoibaseCarAppService.session.setNavigationActive(true);
                PoibaseCarAppService.session.setTracking(false);
                ButtonGrid buttonGrid = NavigationScreen.this.buttonGrid;
                if (buttonGrid != null) {
                    Route route = RouteManager.getRoute();
                    if (route != null) {
                        buttonGrid.setState(buttonGrid.actionRow, 2, 1);
                    } else {
                        buttonGrid.setState(buttonGrid.actionRow, 2, 0);
                    }
                    refreshButtons();
                }
                NavigationHelper.setActiveScreen(2);
            }
        }
    }

    public interface ClickHandler {
        boolean onClick();
    }

    /**
     * Three rows of button groups. Row 0 depends on the edition and report mode, row 1 holds map
     * switching, zoom and pan, and row 2 (actionRow) holds map display modes. buildAction picks
     * the row from mapMode.
     */
    public final class ButtonGrid {
        public final int actionRow;
        public final ArrayList<List<ButtonGroup>> rows;

        /**
         * One action slot that can show one of several icons. current indexes buttons and must
         * stay below buttons.length, or buildAction throws.
         */
        public final class ButtonGroup {
            public final IconButton[] buttons;
            // index of the icon that is currently shown
            public int current;
            public boolean resettable;
            public boolean switching;

            /**
             * New groups start on their first icon, with resettable true and switching false.
             */
            public ButtonGroup(IconButton... iconButtons) {
                this.current = 0;
                this.resettable = true;
                this.switching = false;
                this.buttons = iconButtons;
            }
        }

        public ButtonGrid() {
            this.rows = new ArrayList<>(3);
            this.actionRow = 2;
            // Checked in this order: camping edition, then fuel edition, then report mode, then
            // the default. Only the first match builds row 0.
            if (AppUtils.isCampingEdition()) {
                this.rows.add(Arrays.asList(new ButtonGroup(new IconButton(R.drawable.ic_search_black36dp, new MapViewAction(NavigationScreen.this, 0))), new ButtonGroup(new IconButton(R.drawable.ic_aa_search_camping, new MapControlAction(NavigationScreen.this, 3))), new ButtonGroup(new IconButton(R.drawable.ic_aa_more, new MapResetAction(NavigationScreen.this, 4)))));
            } else if (AppUtils.isFuelEdition()) {
                this.rows.add(Arrays.asList(new ButtonGroup(new IconButton(R.drawable.ic_search_black36dp, new RouteActionHandler(NavigationScreen.this, 5))), new ButtonGroup(new IconButton(R.drawable.ic_aa_petrol_stations, new MapControlAction(NavigationScreen.this, 5))), new ButtonGroup(new IconButton(R.drawable.ic_aa_more, new MapViewAction(NavigationScreen.this, 5)))));
            } else if (PoibaseCarAppService.session.reportMode) {
                this.rows.add(Arrays.asList(new ButtonGroup(new IconButton(R.drawable.ic_search_black36dp, new MapResetAction(NavigationScreen.this, 5))), new ButtonGroup(new IconButton(R.drawable.ic_aa_report_vote, new RouteActionHandler(NavigationScreen.this, 6))), new ButtonGroup(new IconButton(R.drawable.ic_aa_more, new MapControlAction(NavigationScreen.this, 6)))));
            } else {
                this.rows.add(Arrays.asList(new ButtonGroup(new IconButton(R.drawable.ic_search_black36dp, new MapViewAction(NavigationScreen.this, 6))), new ButtonGroup(new IconButton(R.drawable.ic_aa_speedcam, new MapResetAction(NavigationScreen.this, 0))), new ButtonGroup(new IconButton(R.drawable.ic_aa_more, new RouteActionHandler(NavigationScreen.this, 1)))));
            }
            // The map-switch icons carry no click handler; this group is the only one flagged as
            // switching.
            ButtonGroup buttonGroup = new ButtonGroup(new IconButton(R.drawable.ic_aa_switch_map_1, null), new IconButton(R.drawable.ic_aa_switch_map_2, null), new IconButton(R.drawable.ic_aa_switch_map_3, null));
            buttonGroup.switching = true;
            // The zoom and pan groups are flagged not resettable.
            ButtonGroup buttonGroup2 = new ButtonGroup(new IconButton(R.drawable.ic_aa_zoom_minus, new MapControlAction(NavigationScreen.this, 1)), new IconButton(R.drawable.ic_aa_map_move_up, new MapViewAction(NavigationScreen.this, 1)), new IconButton(R.drawable.ic_aa_map_move_left, new MapResetAction(NavigationScreen.this, 1)));
            buttonGroup2.resettable = false;
            ButtonGroup buttonGroup3 = new ButtonGroup(new IconButton(R.drawable.ic_aa_zoom_plus, new RouteActionHandler(NavigationScreen.this, 2)), new IconButton(R.drawable.ic_aa_map_move_down, new MapControlAction(NavigationScreen.this, 2)), new IconButton(R.drawable.ic_aa_map_move_right, new MapViewAction(NavigationScreen.this, 2)));
            buttonGroup3.resettable = false;
            this.rows.add(Arrays.asList(buttonGroup, buttonGroup2, buttonGroup3));
            // Action row columns and icon indexes: column 0 is 3D=0, 2D=1, satellite=2; column 1
            // is auto=0, north=1; column 2 is position=0, route=1. refreshButtons and
            // ResumeObserver set these indexes, so reordering icons changes what they select.
            this.rows.add(Arrays.asList(new ButtonGroup(new IconButton(R.drawable.ic_aa_map_mode_3d, new MapResetAction(NavigationScreen.this, 2)), new IconButton(R.drawable.ic_aa_map_mode_2d, new RouteActionHandler(NavigationScreen.this, 3)), new IconButton(R.drawable.ic_aa_map_mode_sat, new MapViewAction(NavigationScreen.this, 3))), new ButtonGroup(new IconButton(R.drawable.ic_aa_map_mode_auto, new MapResetAction(NavigationScreen.this, 3)), new IconButton(R.drawable.ic_aa_map_mode_north, new RouteActionHandler(NavigationScreen.this, 4))), new ButtonGroup(new IconButton(R.drawable.ic_aa_map_mode_position, new MapControlAction(NavigationScreen.this, 4)), new IconButton(R.drawable.ic_aa_map_mode_route, new MapViewAction(NavigationScreen.this, 4)))));
        }

        /**
         * index is a column 0..2 of the row chosen by mapMode. Both the icon and the click handler
         * come from the group's current button, so they always match.
         */
        public final Action buildAction(int index) {
            List<ButtonGroup> list = this.rows.get(z.g_2.a(NavigationScreen.this.mapMode));
            ButtonGroup buttonGroup = list.get(index);
            Action.a_2 actionBuilder = new Action.a_2();
            IconCompat iconCompat = IconCompat.b(NavigationScreen.this.a, buttonGroup.buttons[buttonGroup.current].iconRes);
            actionBuilder.c = androidx.appcompat.widget.b1_2.f(r.c_2.b, iconCompat, iconCompat, null, 1);
            r.c_2.c.b(actionBuilder.c);
            ClickHandler handler = buttonGroup.buttons[buttonGroup.current].handler;
            actionBuilder.b(new ButtonClickListener(this, handler, buttonGroup, list));
            return actionBuilder.a();
        }

        /**
         * Writes and calls n() only when the index actually changes, so repeated refreshes with
         * the same state do nothing.
         */
        public final void setState(int row, int column, int state) {
            List<ButtonGroup> list = this.rows.get(row);
            if (list.get(column).current != state) {
                list.get(column).current = state;
                NavigationScreen.this.n();
            }
        }
    }

    public static final class IconButton {
        public final int iconRes;
        public final ClickHandler handler;

        public IconButton(int iconRes, ClickHandler clickHandler) {
            this.iconRes = iconRes;
            this.handler = clickHandler;
        }
    }

    /**
     * Returns to following the vehicle and reports whether a route is loaded.
     */
    public static boolean resumeNavigation(NavigationScreen navigationScreen) {
        boolean hasRoute;
        MapModeController mapModeController = PoibaseCarAppService.session.modeController;
        // 0 means no saved value. Both ids must be set before view mode and orientation are
        // restored.
        if (navigationScreen.pendingAlertId != 0 && navigationScreen.pendingWarningId != 0) {
            mapModeController.setViewMode(navigationScreen.pendingAlertId, false);
            mapModeController.setOrientation(navigationScreen.pendingWarningId, false);
        }
        mapModeController.followMode = 2;
        PoibaseCarAppService.session.setNavigationActive(true);
        PoibaseCarAppService.session.setTracking(false);
        navigationScreen.refreshButtons();
        if (RouteManager.getRoute() != null) {
            hasRoute = true;
        } else {
            hasRoute = false;
        }
        return hasRoute;
    }

    /**
     * The menu result goes to a MenuResultListener for this screen.
     */
    public static void openSearchMenu(NavigationScreen navigationScreen) {
        navigationScreen.m().g(new QuickMenuScreen(navigationScreen.a), new MenuResultListener(navigationScreen, 0));
    }

    /**
     * Opens search only when no exit confirmation was pushed, that is, when not navigating.
     */
    public static void openPoiMenu(NavigationScreen navigationScreen) {
        if (!confirmExitNavigation(navigationScreen)) {
            navigationScreen.m().g(new SearchScreen(navigationScreen.a, navigationScreen.surfaceRenderer), new androidx.appcompat.widget.b1_2(1));
        }
    }

    /**
     * Returns true when navigation is running and a confirmation dialog was pushed. A null session
     * or null navigation screen counts as not navigating, so no dialog appears.
     */
    public static boolean confirmExitNavigation(final i0_2 screen) {
        boolean navigating;
        NavigationSession navigationSession = PoibaseCarAppService.session;
        if (navigationSession != null && navigationSession.navigationScreen != null) {
            navigating = navigationSession.navigationScreen.isNavigating;
        } else {
            navigating = false;
        }
        if (navigating) {
            screen.m().g(new MessageScreen(screen.a, screen.a.getString(R.string.aaExitNavigation) + "?", screen.a.getString(R.string.aaExitNavigationDescr), CarIcon.a, 2), new g0_2() {
                @Override
                public final void c(Object result) {
                    // Only an explicit Boolean true stops the route. A null result keeps it.
                    // screen.l() runs in both cases.
                    if (result != null && ((Boolean) result).booleanValue()) {
                        RouteManager.stopNavigation(screen.a, true, true, true, null);
                    }
                    screen.l();
                }
            });
        }
        return navigating;
    }

    /**
     * Switches mapScheme to 1, then moves the POI controller to the current map centre. The
     * provider name is only a label for the Location.
     */
    public static void updateLocationFromMap() {
        PoibaseCarAppService.session.modeController.mapScheme = 1;
        Location location = new Location("mapScheme");
        location.setLongitude(PoibaseCarAppService.session.getMap().getCenter().getLongitude());
        location.setLatitude(PoibaseCarAppService.session.getMap().getCenter().getLatitude());
        MapPoiController.moveTo(PoibaseCarAppService.session.getMap(), location);
    }

    public NavigationScreen(y carContext, SurfaceRenderer surfaceRenderer) {
        super(carContext);
        // mapMode 1 selects the row used for row 0 by default. Pending ids of 0 mean there is
        // nothing to restore in resumeNavigation.
        this.mapMode = 1;
        this.lastTitle = "";
        this.lastSubtitle = "";
        this.pendingAlertId = 0;
        this.pendingWarningId = 0;
        this.surfaceRenderer = surfaceRenderer;
        this.buttonGrid = new ButtonGrid();
        b.a(new ResumeObserver());
        // The map-package lookup runs only when offline maps are not already in use. It runs off
        // the UI thread because the task sleeps first.
        if (!OnlineOffline.getInstance().isOfflineMap()) {
            new Thread(new MapLookupTask(this)).start();
        }
    }

    /**
     * Builds the navigation template from the fields set by updateRouteState. The travel estimate
     * and a missing action strip are checked here and throw.
     */
    @Override
    public final androidx.car.app.model.y o() {
        // The default edition rebuilds row 0 column 1 on every build, because report mode can
        // change after the grid was created. Each rebuild also resets that group to its first
        // icon.
        if (!AppUtils.isCampingEdition() && !AppUtils.isFuelEdition()) {
            if (PoibaseCarAppService.session.reportMode) {
                this.buttonGrid.rows.get(0).set(1, this.buttonGrid.new ButtonGroup(new IconButton(R.drawable.ic_aa_report_vote, new RouteActionHandler(this, 0))));
            } else {
                this.buttonGrid.rows.get(0).set(1, this.buttonGrid.new ButtonGroup(new IconButton(R.drawable.ic_aa_speedcam, new MapControlAction(this, 0))));
            }
        }
        this.surfaceRenderer.setOverlay(false, null, null);
        NavigationTemplate.a_2 templateBuilder = new NavigationTemplate.a_2();
        r.b_2 colorConstraints = r.b_2.b;
        CarColor carColor = CarColor.b;
        Objects.requireNonNull(carColor);
        colorConstraints.a(carColor);
        templateBuilder.b = carColor;
        ActionStrip.a_2 stripBuilder = new ActionStrip.a_2();
        Action.a_2 switchBuilder = new Action.a_2();
        int mode = this.mapMode;
        // mapMode 1 shows one switch icon; any other value shows the other.
        int switchIconRes = mode == 1 ? R.drawable.ic_aa_switch_1_2 : R.drawable.ic_aa_switch_2_2;
        androidx.car.app.model.j_2.r(mode);
        IconCompat switchIcon = IconCompat.b(this.a, switchIconRes);
        switchBuilder.c = androidx.appcompat.widget.b1_2.f(r.c_2.b, switchIcon, switchIcon, null, 1);
        r.c_2 iconConstraints = r.c_2.c;
        iconConstraints.b(switchBuilder.c);
        switchBuilder.b(new RouteActionHandler(this, 0));
        stripBuilder.a(switchBuilder.a());
        // Together with the switch action, the strip holds four actions: columns 0, 1 and 2 of the
        // current row.
        stripBuilder.a(this.buttonGrid.buildAction(0));
        stripBuilder.a(this.buttonGrid.buildAction(1));
        stripBuilder.a(this.buttonGrid.buildAction(2));
        ActionStrip strip = stripBuilder.b();
        r.a_2.m.a(strip.a());
        templateBuilder.d = strip;
        if (this.isNavigating) {
            TravelEstimate travelEstimate = this.travelEstimate;
            if (travelEstimate != null) {
                // A negative remaining time is rejected before the estimate is attached.
                if (travelEstimate.a() < 0) {
                    throw new IllegalArgumentException("The destination travel estimate's remaining time must be greater or equal to zero");
                }
                templateBuilder.c = this.travelEstimate;
            }
            // While rerouting, or before any destinations are known, only the loading state is
            // shown.
            if ((!this.isRerouting && this.destinations != null) ? false : true) {
                RoutingInfo.a_2 loadingBuilder = new RoutingInfo.a_2();
                loadingBuilder.e = true;
                templateBuilder.a = loadingBuilder.a();
            } else if (this.destinationReached) {
                templateBuilder.a = new MessageInfo(new MessageInfo.a_2(this.a.getString(R.string.destination_end)));
            } else {
                RoutingInfo.a_2 routingBuilder = new RoutingInfo.a_2();
                if (this.steps != null) {
                    // steps must not be empty when non-null; an empty list throws here.
                    Step currentStep = this.steps.get(0);
                    CarText cue = currentStep.a();
                    // The current step is shown only when cue, maneuver and road text are all
                    // present and firstStepDistance is set. Otherwise routing info goes out
                    // without a current step.
                    if (cue != null && currentStep.d() != null && currentStep.e() != null) {
                        SpannableString cueText = cue.f();
                        ArrayList<Lane> lanes = new ArrayList<>();
                        CarText cueCopy = CarText.a(cueText);
                        r.d_2 cueConstraints = r.d_2.f;
                        cueConstraints.b(cueCopy);
                        Maneuver maneuver = currentStep.d();
                        Objects.requireNonNull(maneuver);
                        CarText roadCopy = CarText.a(currentStep.e().f());
                        r.d_2.e.b(roadCopy);
                        CarIcon lanesIcon = null;
                        // updateRouteState resets showLanes to false and lanesImage to null, so
                        // after each update lanes are left out unless these fields are set again.
                        if (this.showLanes) {
                            for (Lane lane : currentStep.b()) {
                                Objects.requireNonNull(lane);
                                lanes.add(lane);
                            }
                            if (currentStep.c() != null) {
                                lanesIcon = currentStep.c();
                                Objects.requireNonNull(lanesIcon);
                            }
                        }
                        if (this.firstStepDistance != null) {
                            // A lanes image without any lane data is rejected.
                            if (lanesIcon != null && lanes.isEmpty()) {
                                throw new IllegalStateException("A step must have lane data when the lanes image is set");
                            }
                            Step step = new Step(maneuver, lanes, lanesIcon, cueCopy, roadCopy);
                            Distance distance = this.firstStepDistance;
                            routingBuilder.a = step;
                            Objects.requireNonNull(distance);
                            routingBuilder.b = distance;
                        }
                    }
                    // The next step needs at least two steps and showNextStep.
                    if (this.showNextStep && this.steps.size() > 1) {
                        Objects.requireNonNull(this.steps.get(1));
                        routingBuilder.c = this.steps.get(1);
                    }
                    CarIcon carIcon = this.lanesImage;
                    if (carIcon != null) {
                        iconConstraints.b(carIcon);
                        routingBuilder.d = this.lanesImage;
                    }
                    templateBuilder.a = routingBuilder.a();
                }
            }
        }
        // Map strip: a built-in action, then position, zoom out and zoom in.
        ActionStrip.a_2 mapStripBuilder = new ActionStrip.a_2();
        mapStripBuilder.a(new Action.a_2(Action.c).a());
        Action.a_2 positionBuilder = new Action.a_2();
        IconCompat positionIcon = IconCompat.b(this.a, R.drawable.ic_aa_map_mode_position);
        positionBuilder.c = androidx.appcompat.widget.b1_2.f(r.c_2.b, positionIcon, positionIcon, null, 1);
        iconConstraints.b(positionBuilder.c);
        positionBuilder.b(new androidx.car.app.model.o_2() {
            @Override
            public final void a() {
                // The returned route flag is ignored here.
                NavigationScreen.resumeNavigation(NavigationScreen.this);
            }
        });
        mapStripBuilder.a(positionBuilder.a());
        Action.a_2 zoomOutBuilder = new Action.a_2();
        IconCompat zoomOutIcon = IconCompat.b(this.a, R.drawable.ic_aa_zoom_minus);
        zoomOutBuilder.c = androidx.appcompat.widget.b1_2.f(r.c_2.b, zoomOutIcon, zoomOutIcon, null, 1);
        iconConstraints.b(zoomOutBuilder.c);
        zoomOutBuilder.b(new androidx.car.app.model.o_2() {
            @Override
            public final void a() {
                NavigationScreen.this.zoom(-1);
            }
        });
        mapStripBuilder.a(zoomOutBuilder.a());
        Action.a_2 zoomInBuilder = new Action.a_2();
        IconCompat zoomInIcon = IconCompat.b(this.a, R.drawable.ic_aa_zoom_plus);
        zoomInBuilder.c = androidx.appcompat.widget.b1_2.f(r.c_2.b, zoomInIcon, zoomInIcon, null, 1);
        iconConstraints.b(zoomInBuilder.c);
        zoomInBuilder.b(new androidx.car.app.model.o_2() {
            @Override
            public final void a() {
                NavigationScreen.this.zoom(1);
            }
        });
        mapStripBuilder.a(zoomInBuilder.a());
        // One empty pan listener backs both the pan toggle and the pan delegate.
        androidx.car.app.navigation.model.d_2 panListener = new androidx.car.app.navigation.model.d_2() {
        };
        templateBuilder.f = new Toggle(new Toggle.a_2(new androidx.car.app.navigation.model.a_2(panListener)));
        templateBuilder.g = new PanModeDelegateImpl(panListener);
        ActionStrip mapStrip = mapStripBuilder.b();
        r.a_2.n.a(mapStrip.a());
        templateBuilder.e = mapStrip;
        // Always passes, because the action strip was assigned above.
        if (templateBuilder.d == null) {
            throw new IllegalStateException("Action strip for this template must be set");
        }
        return new NavigationTemplate(templateBuilder);
    }

    /**
     * Speed is rounded to the nearest 10 km/h. For example, 12.5 m/s is 45 km/h, which becomes 4.5
     * and rounds to 5, giving 50. No location gives 0.
     */
    public final void reportCurrentSpeed() {
        Location location = this.surfaceRenderer.lastLocation;
        int speed = location != null ? (int) (Math.round(GeoUtils.toKmh(location.getSpeed()) / 10.0) * 10L) : 0;
        // Without an active purchase, a login message is shown and no report screen opens.
        if (PoiApiClient.INSTANCE.hasActivePurchase()) {
            ArrayList<Location> recentLocations = ReportActivity.locations;
            // Rounded values are multiples of 10, so this rejects anything under 5 km/h before
            // rounding, including a missing location.
            if (speed < 5) {
                z_2.a(this.a, R.string.reports_only_when_driving).c();
                return;
            } else {
                m().e(new SpeedCamReportScreen(this.a, location, speed));
                return;
            }
        }
        z_2.a(this.a, R.string.user_account_or_login_missing).c();
    }

    /**
     * Asks whether a speed camera was seen, with seen and not-seen answers. The result goes to a
     * ServiceStopCallback.
     */
    public final void requestSpeedcamReport() {
        y carContext = this.a;
        IconCompat iconCompat = IconCompat.b(carContext, R.drawable.ic_aa_speedcam);
        CarIcon carIcon = androidx.appcompat.widget.b1_2.f(r.c_2.b, iconCompat, iconCompat, null, 1);
        MessageScreen messageScreen = new MessageScreen(carContext, carContext.getString(R.string.aaRequestSpeedcam), carContext.getString(R.string.aaRequestSpeedcamDescr), carIcon, 3);
        messageScreen.negativeText = carContext.getString(R.string.str_cockpitactivity_speedcamnotseen);
        messageScreen.positiveText = carContext.getString(R.string.str_cockpitactivity_speedcamseen);
        m().g(messageScreen, new ServiceStopCallback());
    }

    /**
     * Maps controller state to icon indexes in the action row. For view mode 1 with mapScheme 2
     * the index is 2, otherwise 1; view mode 2 gives 0. For orientation, 2 gives 0 and 1 gives 1.
     * Any other value leaves the icon unchanged.
     */
    public final void refreshButtons() {
        ButtonGrid buttonGrid = this.buttonGrid;
        if (buttonGrid != null) {
            MapModeController mapModeController = PoibaseCarAppService.session.modeController;
            int viewMode = mapModeController.viewMode;
            int row = buttonGrid.actionRow;
            if (viewMode == 1) {
                if (mapModeController.mapScheme == 2) {
                    buttonGrid.setState(row, 0, 2);
                } else {
                    buttonGrid.setState(row, 0, 1);
                }
            } else if (viewMode == 2) {
                buttonGrid.setState(row, 0, 0);
            }
            int orientation = mapModeController.orientation;
            if (orientation == 2) {
                buttonGrid.setState(row, 1, 0);
            } else if (orientation == 1) {
                buttonGrid.setState(row, 1, 1);
            }
        }
    }

    /**
     * Stores the new route state and clears destinationReached, showLanes and lanesImage on every
     * call. Both the notification and the trip depend on rerouting.
     */
    public final void updateRouteState(boolean navigating, boolean rerouting, ArrayList<Destination> destinationList, ArrayList<Step> stepList, String title, String subtitle, int iconRes, TravelEstimate travelEstimate, Distance distance, TravelEstimate stepEstimate, boolean showNextStep) {
        this.isNavigating = navigating;
        this.isRerouting = rerouting;
        this.destinationReached = false;
        this.destinations = destinationList;
        this.steps = stepList;
        this.firstStepDistance = distance;
        this.travelEstimate = travelEstimate;
        this.showNextStep = showNextStep;
        this.showLanes = false;
        this.lanesImage = null;
        if (rerouting) {
            // The rerouting and maneuver notifications share id 84654321, so each one replaces the
            // previous one.
            NotificationHelper.manager.notify(84654321, NotificationHelper.build(this.a, !NavigationHelper.isInForeground(), this.a.getString(R.string.aaRerouting), null, R.drawable.ic_launcher));
            Trip.a_2 tripBuilder = new Trip.a_2();
            // A trip flagged as loading is sent while rerouting; it carries no steps or
            // destinations.
            tripBuilder.f = true;
            NavigationHelper.updateTrip(tripBuilder.a());
        } else {
            // Notifies only for a non-empty title when the title changed or the subtitle differs.
            // A null subtitle with an unchanged title sends nothing and keeps the stored values.
            if (title != null && title.length() > 0 && (subtitle != null && !subtitle.equals(this.lastSubtitle) || !this.lastTitle.contentEquals(title))) {
                this.lastTitle = title;
                this.lastSubtitle = subtitle;
                if (!TextUtils.isEmpty(title)) {
                    NotificationHelper.manager.notify(84654321, NotificationHelper.build(this.a, !NavigationHelper.isInForeground(), title, subtitle, iconRes));
                }
            }
            // A trip is sent only with stepEstimate, travelEstimate, and non-empty steps and
            // destinations. Only the first step and the first destination are included.
            if (stepEstimate != null) {
                List<Step> list = this.steps;
                if (list != null && list.size() > 0) {
                    List<Destination> list2 = this.destinations;
                    if (list2 != null && list2.size() > 0 && travelEstimate != null) {
                        Trip.a_2 tripBuilder = new Trip.a_2();
                        Step step = this.steps.get(0);
                        Objects.requireNonNull(step);
                        tripBuilder.b.add(step);
                        tripBuilder.d.add(stepEstimate);
                        Destination destination = this.destinations.get(0);
                        Objects.requireNonNull(destination);
                        tripBuilder.a.add(destination);
                        tripBuilder.c.add(travelEstimate);
                        tripBuilder.f = false;
                        CarText road = this.steps.get(0).e();
                        if (road != null) {
                            String roadName = road.f().toString();
                            Objects.requireNonNull(roadName);
                            tripBuilder.e = CarText.a(roadName);
                        }
                        NavigationHelper.updateTrip(tripBuilder.a());
                    }
                }
            }
        }
        // Runs on every path, after the fields are updated.
        n();
    }

    /**
     * Any zoom leaves follow mode (followMode 1) and marks navigation inactive, even when no map
     * exists. The level is clamped to the map's min and max, so +1 at the max level stays at the
     * max.
     */
    public final void zoom(int step) {
        NavigationSession navigationSession = PoibaseCarAppService.session;
        navigationSession.modeController.followMode = 1;
        navigationSession.setNavigationActive(false);
        Map map = PoibaseCarAppService.session.getMap();
        if (map != null) {
            map.setZoomLevel(Math.max(map.getMinZoomLevel(), Math.min(map.getMaxZoomLevel(), map.getZoomLevel() + ((double) step))), Map.Animation.NONE);
            this.surfaceRenderer.render();
        }
    }
}
