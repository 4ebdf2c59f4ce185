/*
 * Keeps the app's offline POI data in its SQLite database in step with the server, one data type
 * at a time. Each clear method deletes one type's rows inside a transaction and, only on success,
 * sets that type's AppSettings timestamp to zero. A zero timestamp is what hasDownloadedData and
 * getLatestUpdateTime read as "not downloaded". downloadData fills the tables, either from export
 * or attached import databases on a full load or by paging the API 1000 records at a time, and
 * then stores the newest timestamp. ensureDataInstalled compares stored database versions with the
 * server's and calls updateDataTypes, which drives downloadData.
 */
package app.poi.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.SystemClock;

import androidx.fragment.app.FragmentActivity;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.campinginfo.CampingInfoFilters;
import de.calrenix.poibase.gui.BaseActivity;
import de.calrenix.poibase.gui.POIbaseMainActivity;
import de.calrenix.poibase.services.AppSettings;
import de.calrenix.poibase.services.PoiwarnerService;

import app.camera.CategoryCache;
import app.routing.AppUtils;
import app.routing.GeoUtils;
import app.routing.RouteManager2;
import app.ui2.ShowProgressMessage;
import iconcache.IconCaches;
import petrol.routing.PetrolRouteSelector;
import ui.style.BearingUtils;
import bits.BitUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Data type codes used below: 1 speed cams, 2 POIs, 3 camping, 4 camping reviews,
 * 5 camping occupancy, 7 diesel, 8 highway POIs; 6 and 9 stand for several types at once.
 * Download modes: 1 full download, 2 update since the last stored timestamp.
 */
public final class OfflinePoiManager {
    /**
     * Server database versions already fetched in this process, one slot per export database; -1
     * means not fetched yet. downloadData indexes it through exportIndex(dataType), and
     * ensureDataInstalled indexes it as routeId - 1, so routeId must lie in 1..6.
     */
    public static final int[] downloadVersions = {-1, -1, -1, -1, -1, -1};

    /**
     * Result holder filled only by getPoiCounts; every count stays 0 when its query yields no
     * cursor.
     */
    public static final class PoiCounts {
        public int categoryCount = 0;
        public int flaggedCount = 0;
        public int visibleCount = 0;
    }

    /**
     * Clears every offline POI row and the imported campingInfo reviews in one transaction.
     * Settings are reset only when both deletes commit. On failure the exception is swallowed and
     * the timestamps, versions and filter file stay as they were.
     */
    public static void clearAllOfflineData(FragmentActivity activity) {

        SQLiteDatabase db = PoibaseApp.getInstance().getDatabase();
        boolean success = true;

        db.beginTransactionNonExclusive();
        try
        {
            // An empty where clause deletes all rows in the table, flagged or not.
            db.delete("pois", "", null);
            // Only external reviews whose ExternalPoiId starts with campingInfo are removed;
            // reviews that fail either condition survive.
            db.delete("reviews","ExternalPoiId LIKE \"campingInfo%\" AND IsExternal = 1",null);
            db.setTransactionSuccessful();
        }
        catch (Exception ex)
        {
            success = false;
        }
        finally {
            db.endTransaction();
        }
        // Zeroing all seven per-type timestamps makes hasDownloadedData report every type as
        // missing, so the next download of each type is a full one.
        if (success) {
            AppSettings.offlineTimestamp = 0L;
            AppSettings.saveOfflineTimestamp(activity);
            AppSettings.offlinePoisTimestamp = 0L;
            AppSettings.saveOfflinePoisTimestamp(activity);
            AppSettings.offlineCampingTimestamp = 0L;
            AppSettings.saveOfflineCampingTimestamp(activity);
            AppSettings.offlineCampingReviewTimestamp = 0L;
            AppSettings.saveOfflineCampingReviewTimestamp(activity);
            AppSettings.offlineCampingOccupancyTimestamp = 0L;
            AppSettings.saveOfflineCampingOccupancyTimestamp(activity);
            AppSettings.offlineDieselTimestamp = 0L;
            AppSettings.saveOfflineDieselTimestamp(activity);
            AppSettings.highwayPoisTimestamp = 0L;
            AppSettings.saveHighwayPoisTimestamp(activity);
            // Versions 0 through 4 are reset to 0, which is below any fetched version of 0 or
            // more, so ensureDataInstalled treats those databases as outdated.
            AppSettings.dbVersions[0] = 0;
            AppSettings.dbVersions[1] = 0;
            AppSettings.dbVersions[2] = 0;
            AppSettings.dbVersions[3] = 0;
            AppSettings.dbVersions[4] = 0;
            try {
                AppSettings.saveDatabaseVersions(activity);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Removes the stored premium category filter that downloadData loads with
            // CategoryCache.load("offlinePOIs") for type 2.
            activity.deleteFile("offlinePOIs");
            // VACUUM cannot run inside a transaction, so it must stay after endTransaction above;
            // it compacts the file after the bulk delete.
            db.execSQL("vacuum");
        }
    }

    /**
     * This method deletes all camping data for initial load
     *
     */
    public static void resetPoiRecords(Context activity) {
        // Follows the same pattern as the other clear methods: delete inside a non-exclusive
        // transaction, then reset the matching timestamp only when the transaction committed.
        SQLiteDatabase db = PoibaseApp.getInstance().getDatabase();

        boolean success = true;

        db.beginTransactionNonExclusive();

        try {
            PoiDbHelper.deleteCampingPois(db);
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            success = false;
        } finally {
            db.endTransaction();
        }

        // Only the camping timestamp is zeroed, so just type 3 reads as not downloaded.
        // downloadData calls this before a full camping import.
        if (success) {
            AppSettings.offlineCampingTimestamp = 0L;
            AppSettings.saveOfflineCampingTimestamp(activity);
        }
    }

    /**
     * Updates rows instead of deleting them. -3841 is the bitwise complement of 3840 (0xF00), so
     * bits 8 to 11 of syncflag are cleared and the other bits are kept. Rows with none of those
     * bits set are skipped by the where clause.
     */
    public static void clearSyncFlags(Context activity) {
        SQLiteDatabase db = PoibaseApp.getInstance().getDatabase();
        boolean success = true;

        db.beginTransactionNonExclusive();

        try {
            db.execSQL("UPDATE pois SET syncflag=(syncflag & -3841) where (syncflag & 3840) != 0");
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            success = false;
        } finally {
            db.endTransaction();
        }

        // Resets the occupancy (type 5) timestamp; downloadData calls this before merging a fresh
        // occupancy import.
        if (success) {
            AppSettings.offlineCampingOccupancyTimestamp = 0L;
            AppSettings.saveOfflineCampingOccupancyTimestamp(activity);
        }
    }

    /**
     * Removes the same external campingInfo reviews as clearAllOfflineData but leaves POI rows
     * alone; downloadData calls it before merging type 4 reviews.
     */
    public static void clearCampingReviews(Context activity) {
        SQLiteDatabase db = PoibaseApp.getInstance().getDatabase();

        boolean success = true;

        db.beginTransactionNonExclusive();

        try {
            db.delete("reviews","ExternalPoiId LIKE \"campingInfo%\" AND IsExternal = 1",null);
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            success = false;
        } finally {
            db.endTransaction();
        }

        if (success) {
            AppSettings.offlineCampingReviewTimestamp = 0L;
            AppSettings.saveOfflineCampingReviewTimestamp(activity);
        }
    }

    /**
     * Deletes rows whose flag has bit 2 set. These are the same rows getPoiCounts reports as
     * flaggedCount. downloadData calls this before a full type 1 load.
     */
    public static void clearFlaggedPois(Context activity) {
        SQLiteDatabase db = PoibaseApp.getInstance().getDatabase();

        boolean success = true;

        db.beginTransactionNonExclusive();

        try {
            db.delete("pois", "(flag & 2 = 2)", null);
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            success = false;
        } finally {
            db.endTransaction();
        }

        // Zeroes offlineTimestamp, the type 1 timestamp, so a later mode 2 update of type 1
        // returns early until a full load has stored a new timestamp.
        if (success) {
            AppSettings.offlineTimestamp = 0L;
            AppSettings.saveOfflineTimestamp(activity);
        }
    }

    /**
     * Used by full type 7 loads; only the diesel timestamp is reset afterwards.
     */
    public static void clearSecondaryData(Context activity) {
        SQLiteDatabase db = PoibaseApp.getInstance().getDatabase();

        boolean success = true;

        db.beginTransactionNonExclusive();

        try {
            PoiDbHelper.deleteConfiguredPois(db);
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            success = false;
        } finally {
            db.endTransaction();
        }

        if (success) {
            AppSettings.offlineDieselTimestamp = 0L;
            AppSettings.saveOfflineDieselTimestamp(activity);
        }
    }

    /**
     * Used by full type 8 loads; only highwayPoisTimestamp is reset afterwards.
     */
    public static void clearTertiaryData(Context activity) {
        SQLiteDatabase db = PoibaseApp.getInstance().getDatabase();

        boolean success = true;

        db.beginTransactionNonExclusive();

        try {
            PoiDbHelper.deleteSpecialPois(db);
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            success = false;
        } finally {
            db.endTransaction();
        }

        if (success) {
            AppSettings.highwayPoisTimestamp = 0L;
            AppSettings.saveHighwayPoisTimestamp(activity);
        }
    }

    /**
     * Resets offlinePoisTimestamp, the type 2 timestamp, after a successful delete. Unlike the
     * other clear methods, downloadData does not call it.
     */
    public static void clearRegionData(BaseActivity activity) {
        SQLiteDatabase db = PoibaseApp.getInstance().getDatabase();

        boolean success = true;

        db.beginTransactionNonExclusive();

        try {
            PoiDbHelper.deleteExcludedPois(db);
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            success = false;
        } finally {
            db.endTransaction();
        }

        if (success) {
            AppSettings.offlinePoisTimestamp = 0L;
            AppSettings.saveOfflinePoisTimestamp(activity);
        }
    }


    /**
     * Returns stored POIs of one fixed category on the given tiles. An empty key set returns an
     * empty list without querying.
     */
    public static ArrayList<CampingPoi> queryPoisByTiles(HashSet<String> tileKeys, int zoomLevel, Boolean updateReviews){
        ArrayList<CampingPoi> results = new ArrayList<CampingPoi>(500);

        // The guard also keeps substring(1) below safe, because at least one tile id will have
        // been appended.
        if(tileKeys.size() > 0) {
            PoiQuery query = new PoiQuery();
            query.categoryId = Integer.toString(167896);

            ArrayList<String> tileIds = new ArrayList<>(tileKeys.size());

            for(String key : tileKeys) {
                // Each key is expected as "x-y". For "34-22", tileX is 34 and tileY is 22,
                // converted to a tile id at zoomLevel. A key without a dash, or with non-numeric
                // parts, throws.
                String xy[] = key.split("-");
                int tileX = Integer.parseInt(xy[0]);
                int tileY = Integer.parseInt(xy[1]);
                tileIds.add(BearingUtils.tileKey(tileX,tileY,zoomLevel));
            }

            // Sorting gives a stable tile order for the comma-joined filter, whatever order the
            // HashSet iterates in.
            BearingUtils.sortTileIds(zoomLevel,tileIds);

            String tiles = "";
            for(String tid : tileIds) {
                tiles = tiles + "," + tid;
            }
            // Drops the leading comma: ",a,b" becomes "a,b".
            query.tileId = tiles.substring(1);

            query.campingMode = 0;
            // Both flags are copied from static PetrolRouteSelector state at call time.
            query.campingFlag = PetrolRouteSelector.reloadRequested;
            query.featuredFlag = PetrolRouteSelector.forceReload;

            PoibaseApp.getInstance().settings.queryLocalPois(query, new PoiApiClient.PoiVisitor() {
                @Override
                public boolean onPage(int offset, int pageIndex, int pageCount, String message, Object poi) {
                    // Returning true on every page lets the query keep going over all pages.
                    return true;
                }

                @Override
                public boolean onPoi(CampingPoi poi, Object state) {
                    long flags = poi.flags;
                    // Bit 128 of the POI flags splits results in three ways. updateReviews TRUE
                    // keeps only POIs with the bit set, FALSE keeps only those without it, and
                    // null keeps all of them.
                    boolean isSuper = BitUtils.hasFlag(flags, 128L);
                    boolean append = true;

                    // The comparison is by reference against the Boolean constants, so only the
                    // canonical TRUE and FALSE objects select a filter.
                    if(updateReviews == Boolean.TRUE)
                        append = isSuper;
                    else if(updateReviews == Boolean.FALSE)
                        append = !isSuper;

                    if(append)
                        results.add(poi);

                    return true;
                }
            }, null);
        }
        return results;
    }

    /**
     * Returns the oldest (order 2) or newest (order 1) of the stored non-zero timestamps.
     */
    public static long getLatestUpdateTime(int dataTypes) {
        // The parameter picks the direction: with order 2 each later non-zero timestamp replaces
        // the current one when smaller, with order 1 when larger. Any other value returns the
        // first non-zero timestamp in the checking order. Example: offline 500, pois 300, rest 0
        // gives 300 for order 2 and 500 for order 1. All zeros return 0.
        long max = 0;
        // setMax records that a candidate has been taken, so that the first non-zero timestamp is
        // accepted without comparison; zero timestamps are never candidates.
        boolean setMax = false;

        if(AppSettings.offlineTimestamp != 0) {
            max = AppSettings.offlineTimestamp;
            setMax = true;
        }
        if(AppSettings.offlinePoisTimestamp != 0 && (!setMax || (dataTypes == 2 && AppSettings.offlinePoisTimestamp < max) || (dataTypes == 1 &&AppSettings.offlinePoisTimestamp > max))) {
            max = AppSettings.offlinePoisTimestamp;
            setMax = true;
        }
        if(AppSettings.offlineCampingTimestamp != 0 && (!setMax || (dataTypes == 2 && AppSettings.offlineCampingTimestamp < max) || (dataTypes == 1 &&AppSettings.offlineCampingTimestamp > max))) {
            max = AppSettings.offlineCampingTimestamp;
            setMax = true;
        }
        if(AppSettings.offlineCampingReviewTimestamp != 0 && (!setMax || (dataTypes == 2 && AppSettings.offlineCampingReviewTimestamp < max) || (dataTypes == 1 &&AppSettings.offlineCampingReviewTimestamp > max))) {
            max = AppSettings.offlineCampingReviewTimestamp;
            setMax = true;
        }
        if(AppSettings.offlineCampingOccupancyTimestamp != 0 && (!setMax || (dataTypes == 2 && AppSettings.offlineCampingOccupancyTimestamp < max) || (dataTypes == 1 &&AppSettings.offlineCampingOccupancyTimestamp > max))) {
            max = AppSettings.offlineCampingOccupancyTimestamp;
            setMax = true;
        }
        // offlineMapTimestamp also takes part here, although no method in this class sets or
        // clears it.
        if(AppSettings.offlineMapTimestamp != 0 && (!setMax || (dataTypes == 2 && AppSettings.offlineMapTimestamp < max) || (dataTypes == 1 &&AppSettings.offlineMapTimestamp > max))) {
            max = AppSettings.offlineMapTimestamp;
            setMax = true;
        }
        if(AppSettings.offlineDieselTimestamp != 0 && (!setMax || (dataTypes == 2 && AppSettings.offlineDieselTimestamp < max) || (dataTypes == 1 &&AppSettings.offlineDieselTimestamp > max))) {
            max = AppSettings.offlineDieselTimestamp;
            setMax = true;
        }
        // The last check does not update setMax because no further comparison follows.
        if(AppSettings.highwayPoisTimestamp != 0 && (!setMax || (dataTypes == 2 && AppSettings.highwayPoisTimestamp < max) || (dataTypes == 1 &&AppSettings.highwayPoisTimestamp > max))) {
            max = AppSettings.highwayPoisTimestamp;
        }

        return max;
    }

    public static PoiCounts getPoiCounts(){
        PoiCounts result = new PoiCounts();

        SQLiteDatabase db = PoibaseApp.getInstance().getDatabase();
        // The first count covers all rows; the flagged count is subtracted at the end.
        Cursor c = db.rawQuery("select count(id) from pois", null);
        if(c != null){
            int counter = 0;
            if(c.moveToFirst()){
                counter = c.getInt(0);
            }
            c.close();
            result.visibleCount=counter;
        }
        c = db.rawQuery("select count(id) from pois where (flag & 2 = 2)", null);
        if(c != null){
            int counter = 0;
            if(c.moveToFirst()){
                counter = c.getInt(0);
            }
            c.close();
            result.flaggedCount=counter;
        }
        // visibleCount becomes the unflagged rows, e.g. 120 rows with 20 flagged gives 100.
        result.visibleCount-=result.flaggedCount;

        // Distinct categories are counted over all rows, flagged ones included.
        c = db.rawQuery("select count(DISTINCT category) from pois", null);
        if(c != null){
            int counter = 0;
            if(c.moveToFirst()){
                counter = c.getInt(0);
            }
            c.close();
            result.categoryCount=counter;
        }
        return result;
    }

    /**
     * Checks whether the data of the given type has been downloaded.
     *
     * @param mode - data type code
     * @return [true] - returns true if data has been downloaded, else [false].
     */
    public static boolean hasDownloadedData(int mode) {
        // Each single code maps to one timestamp, and non-zero means that type has been stored. An
        // unknown code such as 0 or 10 throws.
        if (mode == 1) {
            return AppSettings.offlineTimestamp != 0;
        }
        else if (mode == 2) {
            return AppSettings.offlinePoisTimestamp != 0;
        }
        else if (mode == 3) {
            return AppSettings.offlineCampingTimestamp != 0;
        }
        else if (mode == 4) {
            return AppSettings.offlineCampingReviewTimestamp != 0;
        }
        else if (mode == 5) {
            return AppSettings.offlineCampingOccupancyTimestamp != 0;
        }
        else if (mode == 7) {
            return AppSettings.offlineDieselTimestamp != 0;
        }
        else if (mode == 8) {
            return AppSettings.highwayPoisTimestamp != 0;
        }
        else if (mode == 6) {
            // Code 6 is true when any of the seven type timestamps is set.
            return (AppSettings.offlineTimestamp != 0 || AppSettings.offlinePoisTimestamp != 0 || AppSettings.offlineCampingTimestamp != 0 || AppSettings.offlineDieselTimestamp != 0 || AppSettings.highwayPoisTimestamp != 0 || AppSettings.offlineCampingReviewTimestamp != 0 || AppSettings.offlineCampingOccupancyTimestamp != 0);
        }
        else if (mode == 9) {
            // Code 9 checks only four types: speed cams, POIs, camping and diesel.
            return ( AppSettings.offlineTimestamp != 0 ||  AppSettings.offlinePoisTimestamp != 0 || AppSettings.offlineCampingTimestamp != 0 || AppSettings.offlineDieselTimestamp != 0 );
        }
        else{
            throw new IllegalArgumentException("mode not implemented Exception OfflinePOIs!");
        }
    }

    /**
     * This method updates the specified data type, or all types for the codes 6 and 9.
     *
     * @param updateMode - download mode
     * @param dataType - data type code
     */
    public static void updateDataTypes(Context activity, int updateMode, int dataType) {
        // For 6 or 9 the types run one after another in the order 1, 2, 3, 4, 7, 8, 5. With
        // updateMode 2, downloadData returns at once for types 3, 4, 5, 7 and 8, so only 1 and 2
        // are actually updated.
        if (dataType == 6 || dataType == 9) {
            downloadData(activity, updateMode, 1, null);
            downloadData(activity, updateMode, 2, null);
            downloadData(activity, updateMode, 3, null);
            downloadData(activity, updateMode, 4, null);
            downloadData(activity, updateMode, 7, null);
            downloadData(activity, updateMode, 8, null);
            downloadData(activity, updateMode, 5, null);
        }
        else {
            downloadData(activity, updateMode, dataType, null);
        }
    }



    /**
     * Downloads or updates the offline data of one type.
     *
     * @param activity
     * @param mode - [1] full download
     *             - [2] update since the stored timestamp
     * @param dataType
     * @param injectedPreFilter
     */
    public static void downloadData(Context activity, int mode, int dataType, CategoryCache injectedPreFilter) {
        // Reviews (type 4) are downloaded only with pro access; otherwise nothing happens.
        if(dataType == 4
            && !AppUtils.hasProAccess())
            return;
        // Incremental updates are supported only for types 1 and 2; every other type returns here
        // before any query or transaction.
        if(mode == 2 &&
            (dataType == 3 ||
                dataType == 4 ||
                dataType == 5 ||
                dataType == 7 ||
                dataType == 8))
            return;

        String.valueOf(mode);
        String.valueOf(dataType);

        PoiQuery poiQuery = new PoiQuery();
        HashSet<Integer> orphanedTypeIds = new HashSet<Integer>();
        HashSet<Integer> downloadedTypeIds = new HashSet<Integer>();
        ArrayList<Long> checkValue = new ArrayList<Long>();

        PoiDbHelper poiRecordDbHelper = new PoiDbHelper();

        SQLiteDatabase db = PoibaseApp.getInstance().getDatabase();

        CategoryCache premiumFilter = injectedPreFilter;

        // load the stored premium filter when none was passed in
        if(dataType == 2 && premiumFilter == null) {
            premiumFilter = CategoryCache.load("offlinePOIs");
            premiumFilter.syncPremium();
        }
        // Mode 2 sends the stored timestamp as an ISO date, raised to at least 31536000 by
        // Math.max. Type 1 without a stored timestamp has nothing to update and returns.
        if(mode == 2){
            String since;
            if(dataType == 1){
                if(!hasDownloadedData(1))
                    return;
                since = AppUtils.formatIsoDate(
                        Math.max(AppSettings.offlineTimestamp, 31536000L));
            }
            else if(dataType == 2){
                since = AppUtils.formatIsoDate(
                        Math.max(AppSettings.offlinePoisTimestamp, 31536000L));
            }
            else{
                throw new IllegalArgumentException("OfflinePOIs UpdateAll not supported here!");
            }
            poiQuery.since = since;
        }

        // Each type selects its server data by poiType or by a category list; types 4 and 5 need
        // neither because they come from an import database.
        if(dataType == 1){
            poiQuery.poiType = "speedcams";
        }
        else if(dataType == 2) {
            // Type 2 with no premium categories has nothing to request and returns before any
            // transaction is opened.
            if(premiumFilter.premiumIds == null || premiumFilter.premiumIds.size() == 0)
                return;
            poiQuery.categoryId = premiumFilter.toCsv();
        }
        else if(dataType == 7){
            // Uses the ids of the first group RouteManager2 reports as unloaded, formatted as
            // ranges.
            poiQuery.categoryId = AppUtils.formatIntRanges(RouteManager2.INSTANCE.findFirstUnloadedGroup().ids);
        }
        else if(dataType == 8){
            ArrayList<Integer> categoryIds = new ArrayList<>(2);
            categoryIds.add(167867);
            categoryIds.add(167896);

            poiQuery.categoryId = AppUtils.formatIntRanges(categoryIds);
        }
        else if(dataType == 3) {
            poiQuery.categoryId = AppUtils.formatIntRanges(
                CampingInfoFilters.categoryLists.getAllIds());
        }
        else if(dataType != 4 && dataType != 5){
            throw new IllegalArgumentException("OfflinePOIs DownloadAll not supported here!");
        }

        // The requested attributes are localized with the current language code; camping (type 3)
        // also asks for text items.
        String attributes = "latest_up_vote,longitude,latitude,deleted,modified,categories,settings,name/"
                + AppUtils.getLanguageCode()
                + ",contact/tel,contact/opening_times,text/description/" + AppUtils.getLanguageCode()
                + ",text/description_short/" + AppUtils.getLanguageCode()
                + ",label/" + AppUtils.getLanguageCode();

        if(dataType == 3){
            attributes = attributes + ",text/text_items";
        }
        poiQuery.attributes = attributes;
        // No bounding box is set here, unlike queryPoisInArea, which fills the bounds from a
        // location.
        poiQuery.minLon = Double.NaN;
        poiQuery.minLat = Double.NaN;
        poiQuery.maxLon = Double.NaN;
        poiQuery.maxLat = Double.NaN;

        // maxTimestamp is filled by PoiSaveListener while pages are saved; after a successful run
        // a non-empty value becomes this type's stored timestamp.
        StringBuilder maxTimestamp = new StringBuilder("");
        boolean success = true;
        // pageIndex and counter are shared by the delete-sync and save listeners across all pages.
        // lastUpdate throttles progress messages to one per 200 ms.
        AtomicInteger pageIndex = new AtomicInteger(0);
        AtomicInteger counter = new AtomicInteger(0);
        long startTime = SystemClock.elapsedRealtime();
        AtomicLong lastUpdate = new AtomicLong(startTime);

        boolean attached = false;
        // A full load of reviews or occupancy first attaches an import database. If attaching
        // fails, the method returns before opening a transaction. attached tells the finally block
        // to detach it again.
        if(dataType == 4
            || dataType == 5){
            if(poiQuery.since == null) {
                String.valueOf(dataType);
                if(PoibaseApp.getInstance().attachImportDatabase(activity, dataType)){
                    String.valueOf(dataType);
                    attached = true;
                }
                else{
                    String.valueOf(dataType);
                    return;
                }
            }
        }

        // The outer transaction wraps the delete sync, the clear methods and all inserts. It
        // commits only if it is marked successful at the end.
        db.beginTransactionNonExclusive();
        if (mode == 2) {
            boolean syncSuccess = true;

            // The type 1 update limits the query to categories whose cached icon reports speed
            // cams, formatted as id ranges.
            if(dataType == 1) {
                ArrayList<Integer> typeIds = new ArrayList<>();
                ArrayList<Integer> ids = IconCaches.poiIconCache.keys();
                for (int i = 0, l = ids.size(); i < l; i++) {
                    Poi icon = IconCaches.poiIconCache.get(ids.get(i));

                    if (icon != null) {
                        if (icon.isSpeedCams()) {
                            typeIds.add(icon.poiId);
                        }
                    }
                }
                String ids2 = AppUtils.formatIntRanges(typeIds);
                poiQuery.categoryId = ids2;
            }
            else if(dataType == 2) {
                poiQuery.categoryId = premiumFilter.toCsv();
            }
            else{
                throw new IllegalArgumentException("OfflinePOIs Update Camping.info not supported here!");
            }
            checkValue.clear();
            // This is a nested transaction. On Android, ending it without marking it successful
            // also rolls back the enclosing outer transaction when that one ends.
            db.beginTransactionNonExclusive();
            int attempt = 0;
            try {

                boolean res = false;
                // Pages of 1000 go out with offset 1000 * attempt, so attempt 2 sends offset
                // "2000". The loop ends when the call returns false or once checkValue, passed to
                // the listener, holds any entry.
                do {
                    poiQuery.limit = Integer.toString(1000);
                    poiQuery.offset = Integer.toString(1000*attempt);
                    res = PoibaseApp.getInstance().settings.syncDeletedPois(poiQuery,
                        new PoiDeleteListener(poiRecordDbHelper, db, pageIndex, counter, checkValue));
                    attempt++;

                } while (res && checkValue.size() == 0);

                if (res)
                    db.setTransactionSuccessful();
                else
                    syncSuccess = false;
            }
            catch (Exception ex)
            {
                syncSuccess = false;
            }
            finally {
                db.endTransaction();
            }

            if(!syncSuccess){
                success = false;
            }

        }

        boolean poisSaved = false;
        // A single compiled insert statement is reused for every row in this call and closed in
        // the finally block.
        SQLiteStatement insertStatement = PoiDbHelper.compileInsertStatement(db);
        try {
            // Full loads of every type except 2 import from databases instead of paging the API;
            // type 2 and all updates take the else branch.
            if((dataType == 3
                || dataType == 1
                || dataType == 7
                || dataType == 8
                || dataType == 4
                || dataType == 5)
                && poiQuery.since == null) {
                // The old rows of the type are removed first. Each clear method opens its own
                // transaction nested in the outer one, so the deletes commit or roll back together
                // with the import.
                if(dataType == 1)
                    clearFlaggedPois(PoibaseApp.getInstance().getApplicationContext());
                else if(dataType == 3){
                    resetPoiRecords(PoibaseApp.getInstance().getApplicationContext());
                }
                else if(dataType == 4){
                    clearCampingReviews(PoibaseApp.getInstance().getApplicationContext());
                }
                else if(dataType == 5){
                    clearSyncFlags(PoibaseApp.getInstance().getApplicationContext());
                }
                else if(dataType == 7){
                    clearSecondaryData(PoibaseApp.getInstance().getApplicationContext());
                }
                else if(dataType == 8){
                    clearTertiaryData(PoibaseApp.getInstance().getApplicationContext());
                }

                // Occupancy and reviews are merged from the attached import database rather than
                // inserted row by row.
                if(dataType == 5){
                    PoibaseApp.getInstance().mergeImportedPois(db);
                    poisSaved = true;
                }
                else if(dataType == 4){
                    PoibaseApp.getInstance().mergeReviews();
                    poisSaved = true;
                }
                else {
                    SQLiteDatabase poiDb = PoibaseApp.getInstance().getReadableExportDatabase(activity, dataType);
                    if (poiDb != null) {
                        // Reads every row of the export database for this type through PoiCursor.
                        PoiDbHelper.PoiCursor pois = new PoiDbHelper.PoiCursor(poiDb, "");

                        Cursor cursor = pois.cursor;
                        int rowCount = cursor.getCount();

                        int counter2 = 0;
                        CampingPoi poi = pois.next();
                        while (poi != null) {
                            // Progress is shown only when the context is a BaseActivity, and at
                            // most once per 200 ms, as row counter2 of rowCount.
                            if (activity instanceof BaseActivity) {
                                counter2++;
                                if (SystemClock.elapsedRealtime() - lastUpdate.get() > 200) {
                                    lastUpdate.set(SystemClock.elapsedRealtime());
                                    ((BaseActivity) activity).showMessage(null, rowCount, counter2);
                                }
                            }

                            // Rows marked deleted are skipped. Each kept POI is inserted with its
                            // tile key at zoom 23, computed from its coordinates.
                            if (!poi.deleted) {
                                PoiDbHelper.bindPoi(insertStatement, poi,
                                        BearingUtils.tileKeyAt(poi.latitude, poi.longitude, 23)
                                );

                                for (int i = 0; i < poi.categoryIds.size(); i++) {
                                    int categoryId = poi.categoryIds.get(i).intValue();

                                    // A category with no cached icon is collected for a later
                                    // category sync. A known icon that is missing from the disk
                                    // cache is loaded once, and downloadedTypeIds prevents a
                                    // second load in this call.
                                    Poi icon = IconCaches.poiIconCache.get(categoryId);
                                    if (icon == null)
                                        orphanedTypeIds.add(categoryId);
                                    else if (!IconCaches.diskIconCache.contains(icon.poiId) &&
                                            !downloadedTypeIds.contains(icon.poiId)) {
                                        downloadedTypeIds.add(icon.poiId);
                                        IconCaches.diskIconCache.load(icon.poiId, 2);
                                    }
                                }
                            }

                            poi = pois.next();
                        }
                        if (cursor != null) cursor.close();

                        poisSaved = true;
                    }
                }
                // -1 marks "no import timestamp found"; in that case no timestamp is stored.
                long importTimestamp = -1;
                if(dataType == 4
                    || dataType == 5){
                    // Types 4 and 5 read the value at row 0, col -1 from the attached database
                    // under the importDb name.
                    Cursor c = db.rawQuery("select val from importDb.valuestbl where row=0 and col=-1", null);
                    if(c!=null){
                        if(c.moveToFirst()) {
                            importTimestamp = c.getLong(0);
                        }
                        c.close();
                    }
                }
                else {

                    SQLiteDatabase poiDb = PoibaseApp.getInstance().getReadableExportDatabase(activity, dataType);
                    if (poiDb != null) {
                        // Other types read the same row 0, col -1 value from the export database
                        // itself. The stored string is parsed as a long, so a non-numeric value
                        // throws and the whole import fails.
                        Cursor val = poiDb.rawQuery("select row,col,val from valuestbl where row=0 and col=-1 order by row,col", null);
                        boolean isEmpty = val == null || !val.moveToFirst();
                        ValuesTable.ValueRow promptData = isEmpty || val == null ? null : new ValuesTable.ValueRow();
                        if (promptData != null) {
                            promptData.row = Integer.parseInt(val.getString(0));
                            promptData.col = Integer.parseInt(val.getString(1));
                            promptData.value = val.getString(2);
                            val.moveToNext();
                        }
                        if (promptData != null && promptData.value != null) {
                            importTimestamp = Long.parseLong(promptData.value);
                        }
                        if (val != null) val.close();

                        // The export database is reset once its timestamp has been read.
                        PoibaseApp.getInstance().resetExportDatabase(dataType);
                    }
                    else {
                        // Without an export database nothing was imported, so the transaction is
                        // not marked successful.
                        poisSaved = false;
                    }
                }

                // Stores the import timestamp for the type just loaded. Type 2 never reaches here,
                // so it falls to the throwing else.
                if (importTimestamp != -1) {
                    if (dataType == 3) {
                        AppSettings.offlineCampingTimestamp = importTimestamp;
                        AppSettings.saveOfflineCampingTimestamp(activity);
                    } else if(dataType == 4){
                        AppSettings.offlineCampingReviewTimestamp = importTimestamp;
                        AppSettings.saveOfflineCampingReviewTimestamp(activity);
                    } else if(dataType == 5){
                        AppSettings.offlineCampingOccupancyTimestamp = importTimestamp;
                        AppSettings.saveOfflineCampingOccupancyTimestamp(activity);
                    } else if (dataType == 7) {
                        AppSettings.offlineDieselTimestamp = importTimestamp;
                        AppSettings.saveOfflineDieselTimestamp(activity);
                    } else if (dataType == 1) {
                        AppSettings.offlineTimestamp = importTimestamp;
                        AppSettings.saveOfflineTimestamp(activity);
                    } else if (dataType == 8) {
                        AppSettings.highwayPoisTimestamp = importTimestamp;
                        AppSettings.saveHighwayPoisTimestamp(activity);
                    } else {
                        throw new IllegalArgumentException("not supported type (72783)!");
                    }
                }
                else {
                    String.valueOf(dataType);
                }
            }
            else{
                // API path for the full type 2 load and for mode 2 updates. Pages of 1000 are
                // requested with offset 1000 * poiAttempt until fetchPois returns false or
                // checkValue gets an entry.
                checkValue.clear();
                int poiAttempt = 0;

                do {
                    // totalPois starts at -1 again for each page; the other counters carry over
                    // between pages.
                    AtomicInteger totalPois = new AtomicInteger(-1);
                    poiQuery.limit = Integer.toString(1000);
                    poiQuery.offset = Integer.toString(1000 * poiAttempt);
                    PoiApiClient.PoiVisitor processor = new PoiSaveListener(activity, totalPois,
                        counter, lastUpdate, pageIndex, poiRecordDbHelper, insertStatement,
                        orphanedTypeIds, downloadedTypeIds, maxTimestamp, checkValue);
                    poisSaved = PoibaseApp.getInstance().settings.fetchPois(poiQuery,
                        processor, null);
                    poiAttempt++;
                } while (poisSaved && checkValue.size() == 0);
            }

            // Commits only if saving succeeded; otherwise endTransaction rolls the rows back.
            if(poisSaved)
                db.setTransactionSuccessful();
            else
                success = false;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            success = false;
        }
        finally {
            // The statement is closed and the transaction ended before the import database is
            // detached. Detaching only after endTransaction means no merged rows are still
            // pending.
            insertStatement.close();
            db.endTransaction();
            if(attached){
                PoibaseApp.getInstance().detachImportDatabase();
                PoibaseApp.getInstance().resetExportDatabase(dataType);
            }
        }
        String.valueOf(mode);
        String.valueOf(dataType);

        if (success) {
            // Premium categories without a cached icon are treated like orphaned ids from the
            // inserted rows, so they are fetched too.
            if(premiumFilter != null && premiumFilter.premiumIds != null && !premiumFilter.premiumIds.isEmpty()){
                for(Integer id : premiumFilter.premiumIds){

                    Poi icon = IconCaches.poiIconCache.get(id);
                    if(icon == null && !orphanedTypeIds.contains(id)){
                        orphanedTypeIds.add(id);
                    }
                }
            }
            // Orphaned categories are requested as id ranges with all attributes and limit "0".
            // CategoryAddListener gets downloadedTypeIds so that icons loaded above can be
            // tracked.
            if(orphanedTypeIds.size() > 0){
                PoiRequest request = new PoiRequest();
                int capacity = orphanedTypeIds.size();

                ArrayList<Integer> typeIds = new ArrayList<Integer>(capacity);
                typeIds.addAll(orphanedTypeIds);
                String typeIdFilter = AppUtils.formatIntRanges(typeIds);
                if(!typeIdFilter.isEmpty())
                    request.catId = typeIdFilter;
                request.attributes = "all";
                request.limit = "0";

                PoibaseApp.getInstance().settings.syncCategories(request, new CategoryAddListener(downloadedTypeIds, activity));
            }
            // The newest timestamp seen while saving replaces the stored one. If it cannot be
            // parsed, the current time is stored instead.
            if (maxTimestamp.length() > 0) {
                if (dataType == 1) {
                    AppSettings.offlineTimestamp =
                            AppUtils.timeOrDefault(AppUtils.parseIsoDate(maxTimestamp.toString())
                            ,System.currentTimeMillis());
                    AppSettings.saveOfflineTimestamp(activity);
                }
                else if (dataType == 2) {
                    AppSettings.offlinePoisTimestamp =
                            AppUtils.timeOrDefault(AppUtils.parseIsoDate(maxTimestamp.toString())
                                    ,System.currentTimeMillis());
                    AppSettings.saveOfflinePoisTimestamp(activity);
                }
                else if (dataType == 3) {
                    AppSettings.offlineCampingTimestamp =
                            AppUtils.timeOrDefault(AppUtils.parseIsoDate(maxTimestamp.toString())
                            ,System.currentTimeMillis());
                    AppSettings.saveOfflineCampingTimestamp(activity);
                }
                else if (dataType == 4) {
                    AppSettings.offlineCampingReviewTimestamp =
                            AppUtils.timeOrDefault(AppUtils.parseIsoDate(maxTimestamp.toString())
                                    ,System.currentTimeMillis());
                    AppSettings.saveOfflineCampingReviewTimestamp(activity);
                }
                else if (dataType == 5) {
                    AppSettings.offlineCampingOccupancyTimestamp =
                            AppUtils.timeOrDefault(AppUtils.parseIsoDate(maxTimestamp.toString())
                                    ,System.currentTimeMillis());
                    AppSettings.saveOfflineCampingReviewTimestamp(activity);
                }
                else if (dataType == 7) {
                    AppSettings.offlineDieselTimestamp =
                            AppUtils.timeOrDefault(AppUtils.parseIsoDate(maxTimestamp.toString())
                                    ,System.currentTimeMillis());
                    AppSettings.saveOfflineDieselTimestamp(activity);
                }
                else if (dataType == 8) {
                    AppSettings.highwayPoisTimestamp =
                        AppUtils.timeOrDefault(AppUtils.parseIsoDate(maxTimestamp.toString())
                            ,System.currentTimeMillis());
                    AppSettings.saveHighwayPoisTimestamp(activity);
                }
            }

            // Only after a full load of a non-API type: record the server version and then run an
            // update pass.
            if((dataType == 3
                    || dataType == 1
                    || dataType == 7
                    || dataType == 8
                    || dataType == 4
                    || dataType == 5
                    ) // avoid recursion
                && poiQuery.since == null) {
                // get latest and greatest DB version.
                if (downloadVersions[PoibaseApp.getInstance().exportIndex(dataType)] == -1) {
                    int dbVer = PoibaseApp.getInstance().settings.fetchVersion(
                            PoibaseApp.getInstance().exportDbName(dataType));

                    if (dbVer > -1) {
                        String.valueOf(dataType);
                        downloadVersions[PoibaseApp.getInstance().exportIndex(dataType)] = dbVer;
                    }
                }

                // Save the current versions of the DBs.
                try {
                    AppSettings.saveDatabaseVersions(activity);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // The update pass receives premiumFilter so that it is not loaded again. For types
                // 3, 4, 5, 7 and 8 it returns at once because of the mode 2 check; only type 1
                // goes on, and its since value is then set, so the recursion stops.
                downloadData(activity, 2, dataType, premiumFilter);

                // After occupancy data changes, the map's current POI is refreshed, the icon
                // caches are cleared and its lastSyncTime is zeroed.
                if (dataType == 5 &&
                        PoibaseApp.getInstance().mapHolder.getCurrentPoi() != null) {
                    PoibaseApp.getInstance().mapHolder.refreshAll(PoibaseApp.getInstance().mapHolder.getCurrentPoi());
                    IconCaches.clearCaches(false, false);
                    PoibaseApp.getInstance().mapHolder.getCurrentPoi().lastSyncTime = 0L;
                }
            }
        }
    }


    /**
     * Queries stored POIs of the given categories inside bounds around
     * PoiwarnerService.lastLocation, computed with the argument 50000. An empty set returns an
     * empty list.
     */
    public static ArrayList<CampingPoi> queryPoisInArea(HashSet<Integer> newTypeIds) {
        ArrayList<CampingPoi> pois = new ArrayList<CampingPoi>(500);

        if ((newTypeIds.size() > 0)) {
            PoiQuery query = new PoiQuery();

            String filter = "";
            for (Integer id : newTypeIds) {
                // Ids are joined with commas and the leading comma is dropped, e.g. {5, 9} becomes
                // "5,9" in set order.
                filter += "," + id;
            }

            query.categoryId = filter.substring(1);
            query.poiType = "pois";

            GeoUtils.Bounds area = GeoUtils.boundsAroundLocation(50000, PoiwarnerService.lastLocation);
            double minLongitude = area.minLon;
            double minLatitude = area.minLat;
            double maxLongitude = area.maxLon;
            double maxLatitude = area.maxLat;

            query.minLon = minLongitude;
            query.minLat = minLatitude;
            query.maxLon = maxLongitude;
            query.maxLat = maxLatitude;

            PoibaseApp.getInstance().settings.queryLocalPois(query, new PoiCollector(pois), null);
        }
        return pois;
    }

    /**
     * Returns false when the type is stored and its recorded version is not older than the
     * server's; otherwise it may run a full download and returns true. True is returned even when
     * the network condition below skips the download.
     */
    public static boolean ensureDataInstalled(POIbaseMainActivity activity, int dataType, int routeId, boolean showProgressIndicator) {
        int updateVer = PoibaseApp.getInstance().settings.fetchVersion(
                PoibaseApp.getInstance().exportDbName(dataType));

        // A failed fetch (-1) keeps the earlier value. If that is still -1, any stored version of
        // 0 or more counts as current.
        if (updateVer > -1) {
            downloadVersions[routeId-1] = updateVer;
        }

        // Example: dbVersions[routeId-1] = 5 and a server version of 6 fails this check, so the
        // type is installed again.
        if(OfflinePoiManager.hasDownloadedData(dataType) &&
                AppSettings.dbVersions[routeId - 1] >= downloadVersions[routeId - 1]) {
            return false;
        }

        // Occupancy (type 5) never shows a progress message, whatever the caller passed.
        if(dataType == 5)
            showProgressIndicator = false;

        String progressText = "";
        if(showProgressIndicator)
            progressText = OfflinePoiManager.hasDownloadedData(dataType)?
                activity.getString(R.string.installing_update):
                activity.getString(R.string.first_initialization);

        // Downloads when the type is missing, when restricted updates are off, or when a network
        // is connected. Only an already stored type with restricted updates and no network is
        // skipped.
        if (!OfflinePoiManager.hasDownloadedData(dataType)
                || !AppSettings.restrictedUpdates.isFlagSet()
                || AppUtils.isNetworkConnected())
        {
            if(showProgressIndicator) {
                activity.runOnUiThread(new ShowProgressMessage(activity, true, progressText));
            }
            // Update mode 1 forces a full download of the type, or of every type for codes 6 and
            // 9.
            OfflinePoiManager.updateDataTypes(
                activity != null ? activity : PoibaseApp.getInstance(),
                1, dataType);
            if(showProgressIndicator)
                activity.showProgressMessage(false);
        }
        return true;
    }
}
