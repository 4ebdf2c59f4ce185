/*
 * Holds one point-of-interest record built from server JSON, plus helpers that read its speed,
 * icon and camping state. fromJson fills the base fields, the icon URLs and the pictures map, then
 * hands the settings object to parseSettings, which needs those pictures already present to
 * resolve the warning picture. downloadIcon queues a background fetch of that picture into the app
 * files directory, and loadIcon decodes the file later; both hold fileLock around file access.
 * saveRights changes the rights flags in memory, then writes through a compiled UPDATE_POI_SQL
 * statement inside one transaction.
 */
package app.poi.data;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.routing.AppUtils;

import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.campinginfo.CampingInfoFilters;

import iconcache.DiskIconCache;
import iconcache.IconCaches;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Poi {

    /**
     * Thread factory for the icon download pool; each thread it creates runs at
     * Thread.MIN_PRIORITY.
     */
    public static final class PriorityThreadFactory implements ThreadFactory {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r);
            thread.setPriority(Thread.MIN_PRIORITY);
            return thread;
        }
    }

    /**
     * The flags are set before binding because bindCategory receives this object after the change.
     * An exception from binding is swallowed and setTransactionSuccessful is skipped, so
     * endTransaction rolls the write back while the in-memory flags stay changed. The finally
     * block closes the statement and ends the transaction on both paths.
     */
    public void saveRights(boolean readable, boolean editable) {
        this.isEditable = editable;
        this.isReadable = readable;
        PoibaseApp itemId = PoibaseApp.getInstance();
        SQLiteDatabase myDatabase = itemId.getDatabase();
        myDatabase.beginTransactionNonExclusive();
        SQLiteStatement myStatement = myDatabase.compileStatement(UPDATE_POI_SQL);
        try {
            CategoryDatabase.bindCategory(myStatement, this);
            myDatabase.setTransactionSuccessful();
        } catch (Exception ignored) {
        } finally {
            myStatement.close();
            myDatabase.endTransaction();
        }
    }
    public int poiId;
    public String name;
    public final String category = "";
    public String type = "";
    public String externalId;
    public boolean isPremium;

    public boolean isFlagged;

    public String warningSpeech;

    /**
     * Holds the picture URL that parseSettings looked up in pictures, not a key; null means no
     * picture matched, and downloadIcon then does nothing.
     */
    public String warningPictureKey;
    public final HashMap pictures = new HashMap<>();
    /**
     * Kept as text and parsed on each read, so a non-numeric value makes getSpeedLimit and
     * getSpeedLimitKmh throw NumberFormatException.
     */
    public String speedLimit = "0";
    public String speedUnit = "kmh";
    public String speedCamType = "";
    public PoiReview reviewData = null;
    /**
     * Defaults to 100, but parseSettings sets it to 0 when settings has no icon_priority, because
     * optInt returns 0 for a missing key.
     */
    public int iconPriority = 100;
    public int totalPois = -1;

    public boolean isWarningActivated;

    public boolean isEditable;

    public boolean isReadable;

    public boolean isPrivate;

    public boolean isMerged;

    /**
     * Guards reading, existence checks and downloading of this POI's icon file across the caller
     * thread and the download pool.
     */
    public final Object fileLock = new Object();
    public final Object cacheLock = new Object();

    public String iconUrl88 = null;
    public String iconModified88 = "";
    public String iconUrl44 = null;
    public String iconModified44 = "";
    public Boolean cachedFlag = null;
    public Boolean inCampingSets = null;
    public Boolean inCampingGroup = null;

    public String getName() {
        return name;
    }

    public int getSpeedLimit() {
        if (speedLimit != null) {
            return Integer.parseInt(speedLimit);
        }
        return 0;
    }

    /**
     * Converts mph limits with the international mile factor; for example limit "50" with unit
     * "MPH" gives 50 × 1.609344 = 80.4672, while any other unit is returned unchanged as km/h.
     */
    public double getSpeedLimitKmh() {
        if (speedLimit != null) {
            if (speedUnit.compareToIgnoreCase("mph") == 0)
                return Integer.parseInt(speedLimit) * 1.609344d;
            else
                return Integer.parseInt(speedLimit);
        } else {
            return 0.0;
        }
    }

    /**
     * Decodes under fileLock, so it does not read while a queued download for this POI holds the
     * lock. It returns null when the file is missing or undecodable, since decodeFile then returns
     * null and exceptions are swallowed.
     */
    public Bitmap loadIcon() {
        Bitmap bitmap = null;
        synchronized (fileLock) {
            try {
                // Plain concatenation works because getIconPath starts with a slash; for example
                // poiId 42 gives <filesDir>/warning/42.png.
                String path = PoibaseApp.getInstance().getFilesDir() + getIconPath();
                bitmap = BitmapFactory.decodeFile(path);
            } catch (Exception ignored) {
            }
        }
        return bitmap;
    }

    public String getIconPath() {
        return "/warning/" + poiId + ".png";
    }

    public boolean hasIconFile() {
        File file = new File(PoibaseApp.getInstance().getFilesDir(), getIconPath());
        return file.exists();
    }

    public boolean isPotentialMobile() {
        return speedCamType.startsWith("potentialMobile");
    }

    public boolean isSpeedCams() {
        return type.compareToIgnoreCase("speedcams") == 0;
    }

    /**
     * Looks up poiId in categoryIdsD on the first call only and caches the answer in
     * inCampingGroup, so later changes to that set are not seen by this instance.
     */
    public boolean isInCampingGroup() {
        if (inCampingGroup == null)
            inCampingGroup = CampingInfoFilters.categoryIdsD.contains(poiId);
        return inCampingGroup;
    }

    /**
     * True when poiId is in categoryIdsA, B or C; the || stops at the first set that contains it,
     * and the result is cached in inCampingSets.
     */
    public boolean isCampingPoi() {
        if (inCampingSets == null)
            inCampingSets = CampingInfoFilters.categoryIdsA.contains(poiId) ||
                    CampingInfoFilters.categoryIdsB.contains(poiId) ||
                    CampingInfoFilters.categoryIdsC.contains(poiId);
        return inCampingSets;
    }

    /**
     * Creates the shared four-thread pool on the disk icon cache on first use, then queues a
     * download only when warningPictureKey is set and the icon file does not exist yet.
     */
    public void downloadIcon() {
        DiskIconCache diskIconCache = IconCaches.diskIconCache;
        if (diskIconCache.executor == null) {
            diskIconCache.executor = Executors.newFixedThreadPool(
                    4,
                    new PriorityThreadFactory());
        }
        String pictureUrl = warningPictureKey;
        if (pictureUrl != null) {
            synchronized (fileLock) {
                if (!hasIconFile()) {
                    diskIconCache.executor.execute(new Runnable() {
                        public void run() {
                            // The pool thread takes fileLock again, so loadIcon and hasIconFile
                            // wait while the download call writes the file.
                            synchronized (fileLock) {
                                AppUtils.downloadToFilesDir(pictureUrl, getIconPath());
                            }
                        }
                    });
                }
            }
        }
    }

    public Poi() {
    }

    /**
     * Never returns null: a missing or non-integer "id" throws to the outer catch, which logs it
     * and returns the Poi with the fields set so far and defaults for the rest.
     */
    public static Poi fromJson(JSONObject json) {
        Poi poi = new Poi();
        try {
            poi.poiId = json.getInt("id");
            poi.externalId = json.optString("external_id");

            // Prefers png_transparent over png and, within a variant, the 88x88 entry; without it
            // the 22x22 entry fills the 88 slot and the 44x44 entry the 44 slot. optString returns
            // an empty string for a missing url, so a size object without url leaves a non-null
            // empty URL.
            JSONObject icons = json.optJSONObject("icons");
            if (icons != null) {
                JSONObject png_transparent = icons.optJSONObject("png_transparent");
                if (png_transparent != null) {
                    JSONObject s88 = png_transparent.optJSONObject("size88x88");
                    if (s88 != null) {
                        poi.iconUrl88 = s88.optString("url");
                        poi.iconModified88 = s88.optString("modified");
                    } else {
                        JSONObject s11 = png_transparent.optJSONObject("size22x22");
                        JSONObject s22 = png_transparent.optJSONObject("size44x44");
                        if (s11 != null) {
                            poi.iconUrl88 = s11.optString("url");
                            poi.iconModified88 = s11.optString("modified");
                        }
                        if (s22 != null) {
                            poi.iconUrl44 = s22.optString("url");
                            poi.iconModified44 = s22.optString("modified");
                        }
                    }
                }
                // The plain png variant is read only when png_transparent yielded no URL at all.
                if (poi.iconUrl44 == null && poi.iconUrl88 == null) {
                    JSONObject png = icons.optJSONObject("png");
                    if (png != null) {
                        JSONObject s88 = png.optJSONObject("size88x88");
                        if (s88 != null) {
                            poi.iconUrl88 = s88.optString("url");
                            poi.iconModified88 = s88.optString("modified");
                        } else {
                            JSONObject s11 = png.optJSONObject("size22x22");
                            JSONObject s22 = png.optJSONObject("size44x44");
                            if (s11 != null) {
                                poi.iconUrl88 = s11.optString("url");
                                poi.iconModified88 = s11.optString("modified");
                            }
                            if (s22 != null) {
                                poi.iconUrl44 = s22.optString("url");
                                poi.iconModified44 = s22.optString("modified");
                            }
                        }
                    }
                }
            }
            int premium = json.optInt("premium");
            poi.isPremium = premium == 1;
            String modifiedDate = json.optString("modified");

            JSONObject name = json.optJSONObject("name");
            if (name != null) {
                poi.name = AppUtils.getLocalizedText(name);
            }

            JSONObject media = json.optJSONObject("media");
            if (media != null) {
                JSONArray pictures = media.optJSONArray("pictures");
                if (pictures != null) {
                    // Each picture is parsed on its own, so an entry missing id or url is logged
                    // and skipped without losing the others; a repeated id keeps the last URL.
                    for (int i = 0; i < (pictures.length()); i++) {
                        try {
                            JSONObject pic = pictures.getJSONObject(i);
                            String id = pic.getString("id");
                            String url = pic.getString("url");
                            poi.pictures.put(id, url);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }
            }

            // Must run after pictures is filled, because parseSettings resolves warning_pictures
            // through poi.pictures.
            JSONObject settings = json.optJSONObject("settings");
            if (settings != null) {
                parseSettings(poi, settings);
            }

            JSONObject stats = json.optJSONObject("stats");
            if (stats != null) {
                // A missing pois object or total throws and is ignored, leaving totalPois at -1.
                try {
                    JSONObject pois = stats.getJSONObject("pois");
                    if (pois != null) {
                        poi.totalPois = pois.getInt("total");
                    }
                } catch (Exception ignored) {
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return poi;
    }

    /**
     * Uses get* for required keys inside rights, warning and speed; a missing one throws
     * JSONException, caught silently at the end, so every field read later in this method keeps
     * its previous value, including icon_priority, flags and reviewData.
     */
    public static void parseSettings(Poi poi, JSONObject settings) {
        try {
            JSONObject pois = settings.optJSONObject("pois");
            if (pois != null) {
                int areaPrivate = pois.optInt("are_private");
                poi.isPrivate = areaPrivate == 1;

                int poisMerged = pois.optInt("are_merged");
                poi.isMerged = poisMerged == 1;

                poi.type = pois.optString("type");

                JSONObject rights = pois.optJSONObject("rights");
                if (rights != null) {
                    int editable = rights.getInt("editable");
                    poi.isEditable = editable == 1;

                    int readable = rights.getInt("readable");
                    poi.isReadable = readable == 1;
                }
                JSONObject warning = pois.optJSONObject("warning");
                if (warning != null) {
                    int activated = warning.getInt("activated");
                    poi.isWarningActivated = activated == 1;

                    JSONObject poiwarner = warning.getJSONObject("poiwarner");
                    if (poiwarner != null) {
                        JSONObject speech = poiwarner.optJSONObject("speech");
                        if (speech != null) {
                            String text = AppUtils.getLocalizedText(speech);
                            poi.warningSpeech = text;
                        } else {
                            poi.warningSpeech = "";
                        }
                    }
                    JSONArray warning_pictures = warning.optJSONArray("warning_pictures");
                    if (warning_pictures != null) {
                        // Takes the first entry whose warning_key equals the app's screenDensity
                        // exactly (case-sensitive) and maps its picture_id through pictures; an id
                        // not in pictures sets warningPictureKey to null.
                        for (int i = 0; i < (warning_pictures.length()); i++) {
                            JSONObject pic_obj = warning_pictures.getJSONObject(i);
                            if (pic_obj != null) {
                                String key = pic_obj.getString("warning_key");
                                String caseInsensitiveKey = pic_obj.getString("picture_id");
                                if (key.compareTo(PoibaseApp.getInstance().screenDensity) == 0) {
                                    poi.warningPictureKey = (String) poi.pictures.get(caseInsensitiveKey);
                                    break;
                                }
                            }
                        }
                    }
                    JSONObject speed = warning.getJSONObject("speed");
                    if (speed != null) {
                        // isNull is true for a missing key as well as a JSON null, so either case
                        // keeps the default "0" and "kmh".
                        if (!speed.isNull("limit")) {
                            String limit = speed.getString("limit");
                            poi.speedLimit = limit;
                        }
                        if (!speed.isNull("unit")) {
                            String unit = speed.getString("unit");
                            poi.speedUnit = unit;
                        }
                    }
                }

                JSONObject speedcam = pois.optJSONObject("speedcam");
                if (speedcam != null) {
                    if (!speedcam.isNull("type")) {
                        String type = speedcam.getString("type");
                        poi.speedCamType = type;
                    }
                }
            }
            int iconPriority = settings.optInt("icon_priority");
            poi.iconPriority = iconPriority;
            int notUpToDateFlag = settings.optInt("flags");
            // Only the value 2 sets isFlagged; 1 or 3, for example, leave it false.
            poi.isFlagged = notUpToDateFlag == 2;
            JSONObject reviewDataJson = settings.optJSONObject("reviewData");
            if (reviewDataJson != null) {
                poi.reviewData = PoiReview.ReviewParser.parseReview(reviewDataJson);
            }
        } catch (JSONException e) {
        }
    }
    /**
     * valuestbl declares (row,col) ON CONFLICT REPLACE, so this insert overwrites an existing cell
     * instead of failing.
     */
    public static final String UPDATE_POI_SQL = "INSERT INTO valuestbl(row,col,val) VALUES (?, ?, ?)";
}
