/*
 * Creates and migrates the app's SQLite schema for POIs, value cells, favorites, reviews and
 * routes at schema version 20. SQLiteOpenHelper calls onCreate for a new database and onUpgrade
 * for an older one; onUpgrade adds columns step by step for versions 10 to 19 and then reruns
 * onCreate, whose IF NOT EXISTS clauses add only the tables still missing. Versions below 10 are
 * not migrated: dropAll removes POI and favorites data, zeroes the stored sync timestamps and
 * rebuilds the schema. onOpen also turns on write-ahead logging.
 */
package app.poi.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.services.AppSettings;

public final class PoiDatabaseHelper extends SQLiteOpenHelper {
    public static final int DEFAULT_VERSION;

    public final void onConfigure(SQLiteDatabase db) {
        super.onConfigure(db);
    }

    /**
     * Can run again on an existing database because every statement uses IF NOT EXISTS. Every
     * table declares its key ON CONFLICT REPLACE, so inserting a duplicate key replaces the old
     * row.
     */
    public final void onCreate(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE if not exists pois(id INTEGER PRIMARY KEY ON CONFLICT REPLACE,lat INTEGER,lon INTEGER,tile TEXT,category TEXT,syncflag INTEGER DEFAULT 0,flag INTEGER DEFAULT 0,dir1 INTEGER DEFAULT -1,dir2 INTEGER DEFAULT -1,modified INTEGER DEFAULT 0,txt_name TEXT,tel TEXT,openings TEXT,txt_search TEXT,txt_label TEXT,txt_descr TEXT)");
        database.execSQL("CREATE INDEX IF NOT EXISTS IdxLat ON pois (lat)");
        database.execSQL("CREATE INDEX IF NOT EXISTS IdxTile ON pois (tile)");
        database.execSQL("CREATE TABLE if not exists valuestbl(row INTEGER,col INTEGER,val,PRIMARY KEY (row,col) ON CONFLICT REPLACE)");
        database.execSQL("CREATE TABLE if not exists favorites(fav_id INTEGER,poi_id INTEGER,val,PRIMARY KEY (fav_id,poi_id) ON CONFLICT REPLACE)");
        database.execSQL("CREATE TABLE if not exists addr_favorites(fav_type INTEGER,lat INTEGER,lon INTEGER,txt_name TEXT,txt_descr TEXT, PRIMARY KEY (fav_type,lat,lon) ON CONFLICT REPLACE)");
        String createReviewsTableSQL = "CREATE TABLE if not exists reviews(ID INTEGER PRIMARY KEY ON CONFLICT REPLACE,PoiId INTEGER,ReviewDate INTEGER DEFAULT 0,UserId INTEGER,ReviewerName TEXT,Language TEXT,ReviewTitle TEXT,ReviewText TEXT,MediaData TEXT,ReviewAttributes TEXT,ExternalId TEXT,ExternalPoiId TEXT,IsExternal INTEGER DEFAULT 0,VotesHelpful INTEGER DEFAULT 0,VotesUnhelpful INTEGER DEFAULT 0,Created INTEGER DEFAULT 0,Modified INTEGER DEFAULT 0";
        // Appends Rating1 through Rating20, 20 INTEGER columns, before the column list is closed.
        for (int i = 1; i <= 20; i++) {
            createReviewsTableSQL += ",Rating" + i + " INTEGER";
        }
        createReviewsTableSQL += ")";
        database.execSQL(createReviewsTableSQL);
        database.execSQL("CREATE INDEX IF NOT EXISTS IdxExternalPoiId ON reviews (ExternalPoiId)");
        database.execSQL("CREATE INDEX IF NOT EXISTS IdxPoiIdReviewDate ON reviews (PoiId, ReviewDate)");
        database.execSQL("CREATE TABLE if not exists route_waypoints(routeId INTEGER DEFAULT 0,poiId INTEGER,poiIdRef INTEGER,lat INTEGER,lon INTEGER,flag INTEGER DEFAULT 1,sort_order FLOAT DEFAULT 0,txt_name TEXT,txt_descr TEXT, waypoint_type INTEGER, lastpass INTEGER DEFAULT 0,  PRIMARY KEY (routeId,poiId) ON CONFLICT REPLACE)");
        database.execSQL("CREATE TABLE if not exists routes(routeId INTEGER DEFAULT 0,sort_order FLOAT,name TEXT,descr TEXT,flag INTEGER,route BLOB, PRIMARY KEY (routeId,sort_order) ON CONFLICT REPLACE)");
    }

    /**
     * Overrides SQLiteOpenHelper's default downgrade handling, which throws; here a downgrade
     * leaves the schema unchanged.
     */
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public final void onOpen(SQLiteDatabase db) {
        super.onOpen(db);

        try {
            // Write-ahead logging is optional; failures are only logged.
            db.enableWriteAheadLogging();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The favorites tables are dropped through the app's shared database rather than db. reviews,
     * routes and route_waypoints are not dropped, so the closing onCreate leaves those tables and
     * their rows in place.
     */
    public final void dropAll(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS pois");
        db.execSQL("DROP TABLE IF EXISTS valuestbl");

        // Clears cached favorite ids and locations so they do not outlive the dropped tables.
        for (FavoriteStore.FavoriteSlot slot : FavoriteStore.slots) {
            slot.poiIds = null;
            slot.locations = null;

        }

        PoibaseApp actModDe = PoibaseApp.getInstance();
        SQLiteDatabase rdb = actModDe.getDatabase();
        rdb.execSQL("DROP TABLE IF EXISTS favorites");
        rdb.execSQL("DROP TABLE IF EXISTS addr_favorites");

        // Each offline sync timestamp is zeroed and saved, so the stored state matches the emptied
        // tables.
        AppSettings.offlineTimestamp = 0L;
        AppSettings.saveOfflineTimestamp(PoibaseApp.getInstance());
        AppSettings.offlinePoisTimestamp = 0L;
        AppSettings.saveOfflinePoisTimestamp(PoibaseApp.getInstance());
        AppSettings.offlineCampingTimestamp = 0L;
        AppSettings.saveOfflineCampingTimestamp(PoibaseApp.getInstance());
        AppSettings.offlineCampingReviewTimestamp = 0L;
        AppSettings.saveOfflineCampingReviewTimestamp(PoibaseApp.getInstance());
        AppSettings.offlineCampingOccupancyTimestamp = 0L;
        AppSettings.saveOfflineCampingOccupancyTimestamp(PoibaseApp.getInstance());
        AppSettings.categoriesTimestamp = 0L;
        AppSettings.saveCategoriesTimestamp(PoibaseApp.getInstance());
        AppSettings.offlineDieselTimestamp = 0L;
        AppSettings.saveOfflineDieselTimestamp(PoibaseApp.getInstance());
        AppSettings.highwayPoisTimestamp = 0L;
        AppSettings.saveHighwayPoisTimestamp(PoibaseApp.getInstance());


        onCreate(db);
    }

    /**
     * Example: from 10 to 20 adds txt_name, tel, openings, txt_search, txt_label and txt_descr,
     * then waypoint_type and lastpass, then runs onCreate; from 19 to 20 only lastpass is added
     * before onCreate. Any version below 10 goes to dropAll.
     */
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion >= 10) {
            if (oldVersion <= 10) {
                db.execSQL("ALTER TABLE pois ADD COLUMN txt_name TEXT");
                db.execSQL("ALTER TABLE pois ADD COLUMN tel TEXT");
                db.execSQL("ALTER TABLE pois ADD COLUMN openings TEXT");
            }
            if (oldVersion < 12)
                db.execSQL("ALTER TABLE pois ADD COLUMN txt_search TEXT");

            if (oldVersion < 13) {
                db.execSQL("ALTER TABLE pois ADD COLUMN txt_label TEXT");
                db.execSQL("ALTER TABLE pois ADD COLUMN txt_descr TEXT");
            }
            if (oldVersion >= 17) {
                if (newVersion == 18)
                    db.execSQL("DROP TABLE " + "routes");
            }
            if ((oldVersion <= 18) && (newVersion == 19)) {
                try {
                    db.execSQL("ALTER TABLE route_waypoints ADD COLUMN waypoint_type INTEGER");
                    db.execSQL("ALTER TABLE route_waypoints ADD COLUMN lastpass INTEGER DEFAULT 0");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if((oldVersion <= 19) && (newVersion == 20)) {
                // An ALTER failure here, such as a duplicate column, is logged and does not stop
                // the upgrade; onCreate below still creates route_waypoints if it is absent.
                try {
                    if (oldVersion <= 18)
                        db.execSQL("ALTER TABLE route_waypoints ADD COLUMN waypoint_type INTEGER");
                    db.execSQL("ALTER TABLE route_waypoints ADD COLUMN lastpass INTEGER DEFAULT 0");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Recreates any table missing after the steps above, such as routes after the version
            // 18 drop, through IF NOT EXISTS.
            if (oldVersion < 20) {
                onCreate(db);
            }
        } else {
            dropAll(db);
        }
    }

    public PoiDatabaseHelper(Context context, String dbName) {
        super(context, dbName, null, 20);
    }

    static {
        DEFAULT_VERSION = 0;
    }
}
