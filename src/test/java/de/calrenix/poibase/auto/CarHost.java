package de.calrenix.poibase.auto;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import androidx.car.app.Screen;
import androidx.car.app.Session;
import androidx.car.app.OnDoneCallback;
import androidx.car.app.model.CarText;
import androidx.car.app.model.GridItem;
import androidx.car.app.model.GridTemplate;
import androidx.car.app.model.Item;
import androidx.car.app.model.ItemList;
import androidx.car.app.model.ListTemplate;
import androidx.car.app.model.OnClickDelegate;
import androidx.car.app.model.Row;
import androidx.car.app.model.SearchTemplate;
import androidx.car.app.model.Template;
import androidx.car.app.navigation.model.NavigationTemplate;
import androidx.car.app.navigation.model.PlaceListNavigationTemplate;
import androidx.car.app.navigation.model.RoutePreviewNavigationTemplate;
import androidx.car.app.testing.SessionController;
import androidx.car.app.testing.TestAppManager;
import androidx.car.app.testing.TestCarContext;
import androidx.car.app.testing.TestScreenManager;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;

import de.calrenix.poibase.R;
import de.calrenix.poibase.TestApp;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.auto.screens.search.RoutePreviewScreen;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Test helper: the car host (androidx.car.app:app-testing) connecting to the app's CarAppService as
 * Android Auto does: the service is created, gives its session, and the session its first screen.
 */
public final class CarHost {
    public final ServiceController<PoibaseCarAppService> service;
    public final NavigationSession session;
    public final TestCarContext carContext;
    public final SessionController controller;

    private CarHost(Intent intent) {
        service = Robolectric.buildService(PoibaseCarAppService.class).create();
        Session s = service.get().onCreateSession();
        session = (NavigationSession) s;
        carContext = TestCarContext.createCarContext(TestApp.app());
        // attaches the session to the host's context and lifecycle
        controller = new SessionController(s, carContext, intent);
        // the host creates the session, shows its first screen, then starts and resumes it
        host().handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
        // the host's calls arrive as separate messages: what the session posted (map engine init) runs first
        ShadowLooper.idleMainLooper();
        Screen first = s.onCreateScreen(intent);
        screens().push(first);
        host().setCurrentState(Lifecycle.State.RESUMED);
        ShadowLooper.idleMainLooper();
        if (first instanceof de.calrenix.poibase.auto.screens.NavigationScreen) dismissOfflineMapHint();
    }

    private LifecycleRegistry host() {
        return carContext.getLifecycleOwner().getRegistry();
    }

    public static CarHost connect() {
        return new CarHost(new Intent("androidx.car.app.CarAppService"));
    }

    /** The host starts the car app for an intent, e.g. a destination asked for by voice. */
    public static CarHost connect(Intent intent) {
        return new CarHost(intent);
    }

    /** A purchase set by test code the way the billing code does after a verified purchase. */
    public static void purchase() {
        PoibaseApp.getInstance().tertiaryGate.setUnlocked(true);
    }

    public TestScreenManager screens() {
        return carContext.getCarService(TestScreenManager.class);
    }

    public TestAppManager appManager() {
        return carContext.getCarService(TestAppManager.class);
    }

    public Screen top() {
        return screens().getTop();
    }

    public Template template() {
        return top().onGetTemplate();
    }

    /** Bounded wait for work on the app's own threads, idling the main looper meanwhile. */
    public static boolean await(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600; i++) {
            ShadowLooper.idleMainLooper();
            if (done.getAsBoolean()) return true;
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
        return done.getAsBoolean();
    }

    static final OnDoneCallback DONE = new OnDoneCallback() {
    };

    /** The host sends a click on an item or action, as when the driver taps it. */
    public static void click(OnClickDelegate delegate) {
        delegate.sendClick(DONE);
        ShadowLooper.idleMainLooper();
    }

    /**
     * The grid or list item (GridItem/Row) of the top screen's template whose title is the given
     * text; of a sectioned list, in its first section.
     */
    public Item item(String title) {
        Template t = template();
        ItemList list;
        if (t instanceof GridTemplate) list = ((GridTemplate) t).getSingleList();
        else if (t instanceof ListTemplate) list = ((ListTemplate) t).getSingleList() != null ? ((ListTemplate) t).getSingleList()
                : ((ListTemplate) t).getSectionedLists().get(0).getItemList();
        else if (t instanceof PlaceListNavigationTemplate) list = ((PlaceListNavigationTemplate) t).getItemList();
        else if (t instanceof SearchTemplate) list = ((SearchTemplate) t).getItemList();
        else throw new AssertionError("no list in " + t);
        for (Item i : list.getItems()) {
            CarText text = i instanceof GridItem ? ((GridItem) i).getTitle() : ((Row) i).getTitle();
            if (text != null && title.contentEquals(text.toString())) return i;
        }
        throw new AssertionError("no item " + title + " in " + list.getItems());
    }

    /**
     * The navigation screen looks the map package at the position up about a second after it opens
     * (its own thread) and, with that package not installed, asks to use offline maps: the driver
     * waits for that message and taps OK, so it covers no later screen.
     */
    private void dismissOfflineMapHint() {
        try {
            if (!await(() -> top() instanceof de.calrenix.poibase.auto.screens.MessageScreen)) throw new AssertionError("no offline map hint");
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        click(((androidx.car.app.model.MessageTemplate) template()).getActions().get(0).getOnClickDelegate());
    }

    /** Guidance to the home saved in the app: quick menu, home, then navigate from its route preview. */
    public void guideHome() throws InterruptedException {
        click(((NavigationTemplate) template()).getActionStrip().getActions().get(3).getOnClickDelegate());
        clickItem(string(R.string.startDestHome));
        RoutePreviewScreen preview = (RoutePreviewScreen) top();
        if (!await(() -> preview.routesReady)) throw new AssertionError("no route home");
        click(((RoutePreviewNavigationTemplate) template()).getNavigateAction().getOnClickDelegate());
    }

    /** The host shows another app on the car screen: the session is stopped but stays created. */
    public void background() {
        host().setCurrentState(Lifecycle.State.CREATED);
        ShadowLooper.idleMainLooper();
    }

    public void clickItem(String title) {
        Item i = item(title);
        click(i instanceof GridItem ? ((GridItem) i).getOnClickDelegate() : ((Row) i).getOnClickDelegate());
    }

    /** A GPS fix from the device, as the positioning hardware reports it. */
    public static void fix(double lat, double lon, float speedMs, float bearing) {
        // fixes come about once a second
        ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS);
        LocationManager lm = (LocationManager) TestApp.app().getSystemService(Context.LOCATION_SERVICE);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAccuracy(5f);
        l.setSpeed(speedMs);
        l.setBearing(bearing);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        Shadows.shadowOf(lm).simulateLocation(l);
        ShadowLooper.idleMainLooper();
    }

    public static String string(int id) {
        return TestApp.app().getString(id);
    }

    public void stop() {
        host().setCurrentState(Lifecycle.State.DESTROYED);
        ShadowLooper.idleMainLooper();
    }
}
