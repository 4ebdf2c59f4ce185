/*
 * AsyncTask that queries POIs around the position supplied by its callbacks and hands the
 * collected ids back to its owner. onPreExecute shows the optional progress dialog and resets
 * resultIds. doInBackground builds a PoiQuery from the task's flags and runs it through the app's
 * PoiApiClient with a PoiVisibilityFilter, which is given this task and a set for extra category
 * ids; it then syncs any categories added to that set. onPostExecute optionally appends favourite
 * locations as synthetic POIs, dismisses the dialog, and calls onResults or onSearchCancelled.
 * createMarkerIcon draws lettered marker icons under negative keys in the disk icon cache, and
 * cleanupPendingMarkers removes those icons together with POIs whose main category id is negative.
 */
package app.routing;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.location.Location;
import android.os.AsyncTask;
import android.util.SparseArray;

import androidx.car.app.Session;

import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.Image;

import geo.GeoPoint;
import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.auto.PoibaseCarAppService;
import de.calrenix.poibase.gui.BaseActivity;
import de.calrenix.poibase.gui.SearchResultActivity;
import de.calrenix.poibase.services.AppSettings;

import app.camera.CategoryCache;
import app.markers.ImageHolder;
import app.poi.data.CampingPoi;
import app.poi.data.FavoriteStore;
import app.poi.data.PoiApiClient;
import app.poi.data.PoiQuery;
import app.poi.data.PoiRequest;
import enums.FilterCategory;
import iconcache.DiskIconCache;
import iconcache.IconCaches;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Objects;
import java.util.Random;

public final class PoiSearchTask extends AsyncTask<Void, Integer, Void> {

    public enum SearchStatus {
        SUCCESS,
        ERROR_INVALID_PLACE;

        SearchStatus() {
        }
    }

    public interface SearchTaskCallbacks {
        GeoPoint getPosition();

        void onResults(GeoCoordinate geoCoordinate, ArrayList<Integer> arrayList);

        void onSearchCancelled();
    }

    public SearchTaskCallbacks callbacks;

    /**
     * When true, onPostExecute skips adding the favourite locations.
     */
    public boolean cancelled = false;

    /**
     * Above 0, the query gets a bounding box of this radius around the position; 0 or less sets no
     * box.
     */
    public int radius = 0;

    /**
     * Converted with FilterCategory.ordinal before it is passed to the results screen.
     */
    public int sortOrder = 1;

    /**
     * Created in onPreExecute, so it stays null until the task has been executed.
     */
    public ArrayList<Integer> resultIds;

    public CategoryCache filter;

    public boolean searchByName;

    public boolean searchAround;

    public String category;

    public String searchQuery;

    public boolean showFavorites = false;

    /**
     * Written to the query as campingMode 1 or 0; avoidTolls and avoidHighways below go to
     * campingFlag and featuredFlag.
     */
    public boolean useCurrentPosition = true;

    public boolean avoidTolls = false;

    public boolean avoidHighways = false;

    /**
     * Created only by the constructor that takes an Activity owner; otherwise it is null and every
     * progress call is skipped.
     */
    public WaitProgressDialog progressDialog;

    /**
     * Set to SUCCESS only at the end of doInBackground; it stays null when the position is
     * missing, which makes onPostExecute report a cancellation.
     */
    public SearchStatus status;

    /**
     * No progress dialog is created here; the category becomes the query's search text, and
     * callbacks may be null.
     */
    public PoiSearchTask(String category, SearchTaskCallbacks receiver) {
        this.category = category;
        searchAround = false;
        searchByName = false;
        filter = null;
        callbacks = receiver;
    }

    /**
     * The owner must implement SearchTaskCallbacks, or a ClassCastException is thrown; an Activity
     * owner also gets an indeterminate, non-cancelable progress dialog.
     */
    public PoiSearchTask(Object owner) {
        if (!(owner instanceof SearchTaskCallbacks)) {
            throw new ClassCastException(owner.toString() + " must implemenet SearchTaskFragment.SearchTaskCallbacks");
        }
        callbacks = (SearchTaskCallbacks) owner;
        if (owner instanceof Activity) {
            Context context = (Context) owner;
            progressDialog = new WaitProgressDialog(context);
            progressDialog.setIndeterminate(true);
            progressDialog.setTitle(context.getResources().getString(R.string.please_wait));
            progressDialog.setMessage(context.getResources().getString(R.string.searching_pois));
            progressDialog.setCancelable(false);
        }
    }

    public final void openResults(@SuppressWarnings("SameParameterValue") Activity activity, ArrayList<Integer> ids, GeoCoordinate geoCoordinate) {
        Intent openPoisIntent = new Intent(activity, SearchResultActivity.class);
        // CLEAR_TOP brings an existing result activity to the front and finishes anything above
        // it, instead of stacking another copy.
        openPoisIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        openPoisIntent.putIntegerArrayListExtra("poiids", ids);
        // The selected coordinate is added only when one is given; the receiving screen then gets
        // no lat/lon extras.
        if (geoCoordinate != null) {
            openPoisIntent.putExtra("selectedpositionLat", geoCoordinate.getLatitude());
            openPoisIntent.putExtra("selectedpositionLon", geoCoordinate.getLongitude());
        }
        openPoisIntent.putExtra("showfavorites", showFavorites);
        openPoisIntent.putExtra("sortorder", FilterCategory.ordinal(sortOrder));
        activity.startActivity(openPoisIntent);
    }

    @Override
    public final Void doInBackground(Void... params) {
        // The callbacks field is read into a local once, so the checks and reads below all use the
        // same object.
        final SearchTaskCallbacks callbacks = this.callbacks;
        // A missing callbacks object, position or location ends the task with status still null.
        if (callbacks == null || callbacks.getPosition() == null
                || (Location) callbacks.getPosition().location == null) {
            return null;
        }
        final double lat = ((Location) callbacks.getPosition().location).getLatitude();
        final double lon = ((Location) callbacks.getPosition().location).getLongitude();
        PoiQuery poiQuery = new PoiQuery();
        poiQuery.campingMode = useCurrentPosition ? 1 : 0;
        poiQuery.campingFlag = avoidTolls;
        poiQuery.featuredFlag = avoidHighways;
        // searchAround takes precedence over searchByName; in every case except searchAround, the
        // category is the search text.
        if (searchAround) {
            poiQuery.emergencyPharmacyOnly = true;
        } else if (searchByName) {
            poiQuery.campingSearch = true;
            poiQuery.searchText = category;
        } else {
            poiQuery.searchText = category;
        }
        // Favourite ids are joined as CSV with the trailing comma cut; for example, {3, 7} builds
        // "3,7," and sends "3,7". No favourites sends "-1".
        if (showFavorites) {
            Iterator<?> favs = FavoriteStore.getFavoritePoiIds().iterator();
            String poiIdCsv = "";
            while (favs.hasNext()) {
                poiIdCsv += "" + ((Integer) favs.next()).intValue() + ",";
            }
            if (poiIdCsv.length() > 0) {
                poiQuery.poiId = poiIdCsv.substring(0, poiIdCsv.length() - 1);
            }
            else {
                poiQuery.poiId = "-1";
            }
        }
        if (filter != null) {
            // The filter is synced first; unsynced camping categories are then sent as a category
            // CSV. Otherwise, and also with no filter, camping builds set sortOrder to -1.
            filter.syncPremium();
            if (filter.hasUnsyncedCamping()) {
                poiQuery.categoryId = filter.toCsv();
            }
            else if (AppUtils.isCampingVersion()) {
                poiQuery.sortOrder = -1;
            }
        }
        else if (AppUtils.isCampingVersion()) {
            poiQuery.sortOrder = -1;
        }
        if (searchQuery != null) {
            poiQuery.groupId = searchQuery;
        }
        poiQuery.centerLat = lat;
        poiQuery.centerLon = lon;
        poiQuery.limit = "100";
        // The box is computed from the same lat/lon that is sent as the query centre.
        if (radius > 0) {
            Location location = new Location("newLoc");
            location.setLatitude(lat);
            location.setLongitude(lon);
            GeoUtils.Bounds bounds = GeoUtils.boundsAroundLocation(radius, location);
            poiQuery.minLon = bounds.minLon;
            poiQuery.minLat = bounds.minLat;
            poiQuery.maxLon = bounds.maxLon;
            poiQuery.maxLat = bounds.maxLat;
        }
        poiQuery.attributes = "latest_up_vote,settings,contact/currently_opened,contact/opening_times,address";
        // The listener fills this set during the query; the size check below runs only after
        // fetchPois or queryPois returns, so only ids added by then trigger a category sync.
        final HashSet<Integer> miscCategories = new HashSet<>();
        PoiApiClient poiApiClient = PoibaseApp.getInstance().settings;
        PoiVisibilityFilter listener = new PoiVisibilityFilter(this, miscCategories);
        // Premium-online or connected/trial users go through fetchPois; everyone else goes through
        // queryPois.
        if (FeatureAccess.isPremiumOnline() || FeatureAccess.isConnectedOrTrial()) {
            poiApiClient.fetchPois(poiQuery, listener, null);
        }
        else {
            poiApiClient.queryPois(poiQuery, listener, null);
        }
        if (miscCategories.size() > 0) {
            PoiRequest categoryQuery = new PoiRequest();
            // The collected ids are compacted by formatIntRanges and requested with all attributes
            // and limit "0".
            categoryQuery.catId = AppUtils.formatIntRanges(new ArrayList<>(miscCategories));
            categoryQuery.attributes = "all";
            categoryQuery.limit = "0";
            PoibaseApp.getInstance().settings.syncCategories(categoryQuery, new PoiLoadListener());
        }
        // SUCCESS is set even when the query produced no results.
        status = SearchStatus.SUCCESS;
        return null;
    }

    @Override
    public final void onCancelled() {
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }
        if (this.callbacks == null) {
            return;
        }
        this.callbacks.onSearchCancelled();
    }

    @Override
    public final void onProgressUpdate(Integer... params) {
    }

    @Override
    public final void onPreExecute() {
        if (this.progressDialog != null) {
            this.progressDialog.show();
        }
        resultIds = new ArrayList<>();
    }

    @Override
    public final void onPostExecute(Void result) {
        // Each favourite becomes a CampingPoi with a freshly drawn marker icon and a random id not
        // already in bitmapCache; the POI is cached and its id appended to resultIds.
        if (this.status == SearchStatus.SUCCESS && showFavorites && !cancelled) {
            for (FavoriteStore.FavoriteLocation favPoi : FavoriteStore.getFavorites(0)) {
                CampingPoi poi = new CampingPoi();
                poi.longitude = favPoi.lon;
                poi.latitude = favPoi.lat;
                poi.promoteCategory(createMarkerIcon(null));
                poi.name = favPoi.name;
                poi.label = favPoi.descr;
                Random random = new Random();
                int randomPoiId = Math.abs(random.nextInt());
                while (IconCaches.bitmapCache.containsPoi(randomPoiId)) {
                    randomPoiId = Math.abs(random.nextInt());
                }
                poi.poiId = randomPoiId;
                IconCaches.bitmapCache.cachePoi(poi);
                resultIds.add(Integer.valueOf(poi.poiId));
            }
        }
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }
        if (this.callbacks != null) {
            // Only SUCCESS with a current position delivers results, using the position's
            // coordinate; every other case reports a cancellation.
            if (!(status != SearchStatus.SUCCESS || callbacks.getPosition() == null)) {
                this.callbacks.onResults(this.callbacks.getPosition().getCoordinate(), resultIds);
            } else {
                this.callbacks.onSearchCancelled();
            }
        }
    }

    /**
     * The context is taken from the wrapper, else the current activity, else the car session's
     * context, else the application. A set activityRef whose activity is gone also ends at the
     * application. The returned icon id is negative, or -1 if no bitmap could be drawn.
     */
    public static int createMarkerIcon(@SuppressWarnings("SameParameterValue") ContextWrapper wrapper) {
        Context context = wrapper;
        if (wrapper == null) {
            if (BaseActivity.activityRef != null) {
                context = (Context) BaseActivity.activityRef.get();
            }
            else {
                Session session = PoibaseCarAppService.session;
                if (session != null) {
                    context = session.getCarContext();
                    Objects.requireNonNull(context);
                }
            }
        }
        if (context == null) {
            context = PoibaseApp.getInstance();
        }
        // The new key is one below the cache's first negative key, and the letter is |key| + 64.
        // For example, if firstNegativeKey returns -1, the key is -2 and the letter is code 66,
        // 'B'. Codes above 125 are drawn as a space.
        int iconId = IconCaches.diskIconCache.firstNegativeKey() - 1;
        int asciiCode = Math.abs(iconId) + 64;
        if (asciiCode > 125) {
            asciiCode = ' ';
        }
        char letter = (char) asciiCode;
        ImageHolder bmp = new ImageHolder();
        bmp.image = new Image();
        // The green round vector is rendered into a square bitmap of the scaled icon size, and the
        // letter is drawn on top of it.
        int size = DiskIconCache.computeSize(null, AppSettings.iconScale);
        VectorDrawableCompat drawable = VectorDrawableCompat.create(context.getResources(), R.drawable.ic_round_green, context.getTheme());
        if (drawable != null) {
            Bitmap newBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(newBitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            Bitmap itemImage = Bitmap.createScaledBitmap(newBitmap, size, size, true);
            bmp.image.setBitmap(itemImage);
            newBitmap.recycle();
        }
        Bitmap itemImage = bmp.image.getBitmap();
        // If no bitmap is set on the image, nothing is cached and -1 is returned.
        if (itemImage != null) {
            Canvas iconCanvas = new Canvas(itemImage);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setFakeBoldText(true);
            paint.setColor(Color.rgb(255, 255, 255));
            // The text is 16 dp bold white. x is the free width divided by 2.15, just left of
            // centre, and y places the baseline so the glyph box sits centred. For example, a 96
            // px icon with a 40×30 glyph gives x = 26 and y = 63.
            int resDensity = (int) (16 * PoibaseApp.getInstance().getResources().getDisplayMetrics().density);
            paint.setTextSize(resDensity);
            String t = Character.toString(letter);
            Rect bounds = new Rect();
            paint.getTextBounds(t, 0, t.length(), bounds);
            int x = (int) ((itemImage.getWidth() - bounds.width()) / 2.15);
            @SuppressWarnings("UnnecessaryLocalVariable") int y = itemImage.getHeight() - (int) ((itemImage.getHeight() - bounds.height()) / 2.0);
            paint.setTextAlign(Paint.Align.LEFT);
            iconCanvas.drawText(t, x, y, paint);
            Image img = new Image();
            img.setBitmap(itemImage);
            bmp.image = img;
            IconCaches.diskIconCache.put(iconId, bmp);
            return iconId;
        }
        return -1;
    }

    public static void cleanupPendingMarkers() {
        // Negative-keyed icons are removed one at a time until firstNegativeKey returns a
        // non-negative key.
        int markerId = IconCaches.diskIconCache.firstNegativeKey();
        while (markerId < 0) {
            markerId = IconCaches.diskIconCache.firstNegativeKey();
            IconCaches.diskIconCache.remove(markerId);
        }
        iconcache.PoiStore cache = IconCaches.bitmapCache;
        ArrayList<CampingPoi> poisToDelete;
        // Matching POIs are only collected under the lock and are removed afterwards, so the
        // SparseArray is not changed while it is scanned.
        synchronized (cache.lock) {
            poisToDelete = new ArrayList<>(((SparseArray) cache.pois).size());
            for (int i = 0; i < ((SparseArray) cache.pois).size(); i++) {
                CampingPoi poiItem = (CampingPoi) ((SparseArray) cache.pois).valueAt(i);
                if (poiItem == null) {
                    continue;
                }
                if (poiItem.getMainCategoryId() < 0) {
                    poisToDelete.add(poiItem);
                }
            }
        }
        for (CampingPoi dm : poisToDelete) {
            cache.removePoi(null, dm);
        }
    }

}
