/*
 * Writes category rows into the values table and refreshes categories from the server.
 * bindCategory turns one Poi category into numbered slots of a prepared statement, packing its
 * booleans into one flag value and its review settings into a JSON string. buildExclusionFilter
 * builds an SQL condition that skips given category ids, and deleteRow removes a row inside a
 * transaction. downloadCategories asks the server for categories changed since
 * AppSettings.categoriesTimestamp and lets a DownloadListener update the icon cache for each
 * category. It then stores the date the listener collected as the new timestamp.
 */
package app.poi.data;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import androidx.fragment.app.FragmentActivity;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.gui.BaseActivity;
import de.calrenix.poibase.services.AppSettings;
import app.routing.AppUtils;
import app.ui2.ShowProgressMessage;
import iconcache.IconCaches;
import bits.BitUtils;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Database table for categories
 */
public final class CategoryDatabase extends ValuesTable {

    /**
     * Deletes the category record
     *
     * @param catId the id of the category
     */
    public static void deleteRow(int catId) {
        SQLiteDatabase db = PoibaseApp.getInstance().getDatabase();
        // The delete runs in a non-exclusive transaction that is committed only when execSQL
        // returns; endTransaction in finally closes it in every case.
        db.beginTransactionNonExclusive();
        try {
            db.execSQL("DELETE FROM valuestbl WHERE row=" + catId);
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            AtomicInteger atomicInteger = AppUtils.idCounter;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns an SQL fragment matching rows whose category text contains none of the given ids in
     * #id# form. For [3, 7] the loop yields "(category NOT LIKE '%#3#%') AND (category NOT LIKE
     * '%#7#%') AND ". Cutting four characters drops the last AND, and the whole is wrapped in
     * parentheses. An empty list returns an empty string.
     */
    public static String buildExclusionFilter(ArrayList exclude) {
        String where = "";
        for (Object value : exclude) {
            where += "(category NOT LIKE '%#" + (Integer) value + "#%') AND ";
        }

        if (where.length() > 0) {
            where = "(" + where.substring(0, where.length() - 4) + ")";
        }
        return where;
    }

    /**
     * Binds the category values to the statement, the review settings as JSON.
     */
    public static void bindCategory(SQLiteStatement st, Poi category) throws JSONException {
        // Every value goes to bindRow with the category id and a slot number from 1 to 11, and
        // numbers are bound as decimal strings.
        int roww = category.poiId;
        bindRow(st, roww, 1, category.name);
        bindRow(st, roww, 2, Integer.toString(category.getSpeedLimit()));
        bindRow(st, roww, 3, category.warningSpeech);
        bindRow(st, roww, 4, category.type);
        bindRow(st, roww, 5, category.speedCamType);
        // Each boolean is passed to BitUtils.setFlag with its own mask (1, 2, 4 and so on up to
        // 64), so the seven settings share one number in slot 6.
        int flags = 0;
        flags = BitUtils.setFlag(flags, 1, category.isPremium);
        flags = BitUtils.setFlag(flags, 2, category.isPrivate);
        flags = BitUtils.setFlag(flags, 4, category.isEditable);
        flags = BitUtils.setFlag(flags, 8, category.isReadable);
        flags = BitUtils.setFlag(flags, 16, category.isWarningActivated);
        flags = BitUtils.setFlag(flags, 32, category.isMerged);
        flags = BitUtils.setFlag(flags, 64, category.isFlagged);
        bindRow(st, roww, 6, Integer.toString(flags));
        // Slot 7 is left unbound when there is no warning picture key.
        if (category.warningPictureKey != null) {
            bindRow(st, roww, 7, category.warningPictureKey);
        }
        // iconUrl44 wins when it is non-empty, otherwise iconUrl88 is used; with neither, slot 8
        // stays unbound.
        String str = null;
        if (category.iconUrl44 != null && category.iconUrl44.length() > 0) {
            str = category.iconUrl44;
        } else if (category.iconUrl88 != null && category.iconUrl88.length() > 0) {
            str = category.iconUrl88;
        }
        if (str != null) {
            String url = str;
            bindRow(st, roww, 8, url);
        }
        bindRow(st, roww, 9, Integer.toString(category.iconPriority));
        bindRow(st, roww, 10, category.speedUnit);

        PoiReview review = category.reviewData;
        // Without review data, slot 11 is not touched; a review with mode 0 binds an empty string
        // instead of JSON.
        if (review != null) {
            if (review.mMode != 0) {
                JSONObject jsonReview = new JSONObject();
                jsonReview.put("mode", review.mMode);

                JSONObject jsonText = null;
                ReviewText text = review.mText;
                if (text != null) {
                    jsonText = new JSONObject();
                    jsonText.put("min", text.min);
                    jsonText.put("max", text.max);
                }

                // org.json removes a key when it is put with null, so a missing text, calc or
                // rating object leaves that key out of the JSON rather than writing null.
                jsonReview.put("text", jsonText);
                jsonReview.put("pics", review.mPics);

                JSONObject jsonRating = null;
                ReviewRatings rating = review.mRating;
                if (rating != null) {
                    jsonRating = new JSONObject();
                    jsonRating.put("main", rating.main);

                    JSONObject jsonCalc = null;
                    ReviewCalculated calculated = rating.calc;
                    if (calculated != null) {
                        jsonCalc = new JSONObject();
                        jsonCalc.put("show", calculated.show);

                        ArrayTranslation arrayTranslation = calculated.translations;
                        if (arrayTranslation != null) {
                            arrayTranslation.putInto(jsonCalc);
                        }
                    }


                    jsonRating.put("calc", jsonCalc);

                    List<RatingField> fields = rating.ratings;
                    if (fields != null) {
                        for (RatingField currentField : fields) {
                            // Rating columns are stored under "col" plus their key, for example
                            // col3, which is the prefix RatingFieldParser strips when reading them
                            // back.
                            String key = "col" + currentField.mKey;
                            JSONObject ratingJson = new JSONObject();
                            ratingJson.put("pos", currentField.mPos);
                            ratingJson.put("show", currentField.mShow);
                            ratingJson.put("request", currentField.mRequest);
                            ratingJson.put("calc", currentField.mCalc);

                            ArrayTranslation arrayTranslation = currentField.translations;
                            if (arrayTranslation != null) {
                                arrayTranslation.putInto(ratingJson);
                            }

                            jsonRating.put(key, ratingJson);
                        }
                    }
                }

                jsonReview.put("rating", jsonRating);

                String jsonText2 = jsonReview.toString();
                Intrinsics.checkNotNullExpressionValue(jsonText2, "jsonObj.toString()");
                bindRow(st, roww, 11, jsonText2);
            } else {
                bindRow(st, roww, 11, "");
            }
        }
    }

    /**
     * Downloads the categories changed since the last download and stores the new timestamp.
     *
     * @param activity the calling activity, may be null
     */
    public static void downloadCategories(FragmentActivity activity) {
        // With a stored timestamp of 0, nothing is fetched and no progress is shown.
        if (AppSettings.categoriesTimestamp == 0L) {
            return;
        }

        if (activity != null && (activity instanceof BaseActivity)) {
            BaseActivity baseActivity = (BaseActivity) activity;
            String str = PoibaseApp.getInstance().getString(R.string.download_categories);
            baseActivity.runOnUiThread(new ShowProgressMessage(baseActivity, true, str));
        }

        PoiRequest request = new PoiRequest();

        // Only ids that are keys of the icon cache are requested, in the form produced by
        // formatIntRanges; an empty cache leaves catId unset.
        String ids = AppUtils.formatIntRanges(IconCaches.poiIconCache.keys());
        if (!ids.isEmpty()) {
            request.catId = ids;
        }

        // The since date is never earlier than 31536000 on the timestamp's scale, even when the
        // stored timestamp is smaller.
        long since = Math.max(AppSettings.categoriesTimestamp.longValue(), 31536000L);
        request.since = AppUtils.formatIsoDate(since);
        request.attributes = "all";
        request.limit = "0";

        // The listener writes the server's date string into buf and the total into position, and
        // it increments counter once for each cached category it shows.
        StringBuilder buf = new StringBuilder("");
        AtomicInteger position = new AtomicInteger(0);
        AtomicInteger counter = new AtomicInteger(0);

        try {
            DownloadListener listener = new DownloadListener(activity, position, counter, buf);
            PoibaseApp.getInstance().settings.syncCategories(request, listener);
            if (activity != null && (activity instanceof BaseActivity)) {
                ((BaseActivity) activity).showProgress(false);
            }

            // An empty buf keeps the old timestamp. Otherwise its text is parsed as an ISO date
            // and saved, with timeOrDefault supplying the current time as the fallback.
            if (buf.length() > 0) {
                long now = System.currentTimeMillis();
                AppSettings.categoriesTimestamp = AppUtils.timeOrDefault(AppUtils.parseIsoDate(buf.toString()), now);
                AppSettings.saveCategoriesTimestamp(PoibaseApp.getInstance());
            }
        } catch (SQLiteException ex) {
            AtomicInteger atomicInteger = AppUtils.idCounter;
        }
    }
}
