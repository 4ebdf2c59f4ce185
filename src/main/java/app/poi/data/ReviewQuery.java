/*
 * Queries the reviews table either as rating counts grouped by one rating column or as full
 * reviews, newest first. nextReviewCount and nextReview share the cursor field. The first call
 * builds the query from the current filter fields and positions on the first row; each later call
 * advances one row and returns null at the end. Filters are therefore read only when the query is
 * built. An empty result leaves cursor null, so the next call runs the query again.
 */
package app.poi.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.calrenix.poibase.app.PoibaseApp;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

/**
 * Review Query
 */
public final class ReviewQuery {
  public int limit = 10;
  public int offset = 0;
  public int maxTextLength = -1;
  public int ratingIndex = -1;
  public int ratingMin = -1;
  public int ratingMax = -1;
  public int poiId = -1;
  public String ratingColumn = null;
  public Cursor cursor = null;

  /**
   * ("", "PoiId=7") gives "PoiId=7", and ("A", "PoiId=7") gives "A AND PoiId=7".
   */
  public static String appendCondition(String statement, String condition) {
    return statement.length() > 0 ? statement + " AND " + condition: condition;
  }

  /**
   * Needs setRatingColumn first, because that column is both selected and used as GROUP BY. Each
   * row yields one rating value and the number of matching reviews that have it.
   */
  public final CampingPoi.ReviewCount nextReviewCount() {
    CampingPoi.ReviewCount reviewCount = null;
    if (cursor == null) {

      String[] columns = new String[] {ratingColumn, "count(*)"};
      String selection = "";

      // With setRatingRange(2, 3, 5) and poiId 42 the selection is "Rating2 BETWEEN 3 AND 5 AND
      // PoiId=42". An index of 0 or less drops the range, and a poiId of -1 drops the POI filter.
      if (ratingIndex > 0) {
        selection = appendCondition(selection,
                                     ("Rating" + ratingIndex + " BETWEEN " + ratingMin + " AND " + ratingMax));
      }
      if (poiId != -1){
        selection = appendCondition(selection, "PoiId=" + poiId);
      }

      SQLiteDatabase sqLiteDatabase = PoibaseApp.getInstance().getDatabase();
      Cursor cursor1 = sqLiteDatabase.query("reviews",columns,selection,null,ratingColumn,null,null,null);

      if (cursor1 != null && !cursor1.moveToFirst()) {
        cursor1.close();
        cursor1 = null;
      }

      cursor = cursor1;
    }
    else {
      if (!cursor.moveToNext()) {
        return null;
      }
    }

    if (cursor != null) {
      int ratingType = cursor.getInt(0);
      int countResult = cursor.getInt(1);
      reviewCount = new CampingPoi.ReviewCount(ratingType, countResult);
    }

    return reviewCount;
  }

  public final PoiApiReview nextReview() {
    PoiApiReview review = null;
    if (cursor == null) {
      String selection = "";
      if (ratingIndex > 0) {
        selection = appendCondition("", "Rating" + ratingIndex + " BETWEEN " + ratingMin + " AND " + ratingMax);
      }

      if (poiId != -1) {
        selection = appendCondition(selection, "PoiId=" + poiId);
      }

      // Builds SQLite's "offset,count" limit text. Limit 10 with offset 0 gives "0,10"; limit -1
      // with offset 20 gives "20,999999999"; both at -1 give null, which means no limit.
      String limitStr;
      if (limit > -1) {
        limitStr = Integer.toString(limit);
      }
      else {
        limitStr = null;
      }
      if (offset > -1) {
        if (limitStr != null) {
          limitStr = Integer.toString(offset) + "," + limitStr;
        }
        else {
          StringBuilder bb = new StringBuilder();
          bb.append(offset);
          bb.append(",999999999");
          limitStr = bb.toString();
        }
      }

      SQLiteDatabase sqLiteDatabase = PoibaseApp.getInstance().getDatabase();
      Cursor cursor1 = sqLiteDatabase.query("reviews",null, selection,null,null,null,"ReviewDate DESC",limitStr);
      if (cursor1 != null && !cursor1.moveToFirst()) {
        cursor1.close();
        cursor1 = null;
      }

      cursor = cursor1;
    }
    else {
      if (!cursor.moveToNext()) {
        return null;
      }
    }

    if (cursor != null) {
      review = new PoiApiReview();

      // Each column is read in its own try block, so a missing or unreadable column only resets
      // that one field to its fallback.
      try {
        review.setExternal(cursor.getInt(cursor.getColumnIndex("IsExternal")) == 1);
      }
      catch (Exception e) {
        review.setExternal(false);
        e.printStackTrace();
      }

      try {
        String languageAsStr = cursor.getString(cursor.getColumnIndex("Language"));
        // A null language fails this Kotlin check, and the catch stores an empty string; the
        // reviewer name is handled the same way.
        Intrinsics.checkNotNullParameter(languageAsStr, "<set-?>");
        review.setLanguage(languageAsStr);
      }
      catch (Exception e) {
        e.printStackTrace();
        review.setLanguage("");
      }

      try {
        String reviewDateAsStr = cursor.getString(cursor.getColumnIndex("ReviewDate"));
        // ReviewDate holds epoch milliseconds as text and is formatted in the default time zone. A
        // null or empty value leaves the date unset rather than empty.
        if (reviewDateAsStr != null && reviewDateAsStr.length() > 0) {
          SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.GERMANY);
          String reviewDateStr = dateFormat.format(new Date(Long.parseLong(reviewDateAsStr)));
          Intrinsics.checkNotNullParameter(reviewDateStr, "<set-?>");
          review.setReviewDate(reviewDateStr);
        }
      }
      catch (Exception e1) {
        e1.printStackTrace();
        review.setReviewDate("");
      }

      CharSequence temp;
      try {
        temp = cursor.getString(cursor.getColumnIndex("ReviewerName"));
        Intrinsics.checkNotNullParameter(temp, "<set-?>");
        review.setReviewerName((String)temp);
      }
      catch (Exception e2) {
        e2.printStackTrace();
        review.setReviewerName("");
      }

      try {
        review.setReviewID(cursor.getInt(cursor.getColumnIndex("ID")));
      }
      catch (Exception e3) {
        e3.printStackTrace();
        review.setReviewID(-1);
      }

      try {
        // 0 skips the text, -1 keeps it whole, and a positive value truncates, e.g. 100 on a
        // 250-character text keeps the first 100 characters. A null text ends in the catch as "".
        if (maxTextLength != 0) {
          temp = cursor.getString(cursor.getColumnIndex("ReviewText"));
          int maxLenght = maxTextLength;
          if (maxLenght > -1) {
            StringBuilder temp2 = new StringBuilder();
            temp2.append( ((String) temp).substring(0, Math.min(maxLenght, ((String) temp).length())) );
            temp = temp2.toString();
          }

          Intrinsics.checkNotNullParameter(temp, "<set-?>");
          review.setReviewText((String)temp);
        }
      }
      catch (Exception e4) {
        e4.printStackTrace();
        review.setReviewText("");
      }

      try {
        String mReviewTitle = cursor.getString(cursor.getColumnIndex("ReviewTitle"));
        if(mReviewTitle == null ) {
          mReviewTitle = "";
        }
        review.setReviewTitle(mReviewTitle);
      }
      catch (Exception e5) {
        e5.printStackTrace();
        review.setReviewTitle("");
      }

      try {
        review.setVotesHelpful(cursor.getInt(cursor.getColumnIndex("VotesHelpful")));
      }
      catch (Exception e6) {
        e6.printStackTrace();
        review.setVotesHelpful(0);
      }

      try {
        review.setVotesUnhelpful(cursor.getInt(cursor.getColumnIndex("VotesUnhelpful")));
      }
      catch (Exception e7) {
        e7.printStackTrace();
        review.setVotesUnhelpful(0);
      }

      try {
        String mMediaData = cursor.getString(cursor.getColumnIndex("MediaData"));
        // Empty media text leaves the media unset, and malformed JSON sets it to null.
        if (mMediaData != null && mMediaData.length() > 0) {
          review.setMediaData(PictureList.parsePictures(new JSONObject(mMediaData)));
        }
      }
      catch (Exception e8) {
        e8.printStackTrace();
        review.setMediaData(null);
      }

      // columns Rating1..Rating20, index 0 unused
      int[] ratings = new int[21];

      // A missing or unreadable RatingN column stores -1, and index 0 stays 0.
      for (int ratingIdx = 1; ratingIdx <= 20; ++ratingIdx) {
        try {
          StringBuilder bb = new StringBuilder();
          bb.append("Rating");
          bb.append(ratingIdx);
          ratings[ratingIdx] = cursor.getInt(cursor.getColumnIndex(bb.toString()));
        }
        catch (Exception e9) {
          e9.printStackTrace();
          ratings[ratingIdx] = -1;
        }
      }

      review.setRatings(ratings);
    }

    return review;
  }

  /**
   * For example, (2, 3, 5) keeps reviews whose Rating2 is between 3 and 5 inclusive. The values
   * are only read when the next query is built.
   */
  public final void setRatingRange(int index, int min, int max) {
    ratingIndex = index;
    ratingMin = min;
    ratingMax = max;
  }

  public final void setRatingColumn(int index) {
    ratingColumn = "Rating" + index;
  }
}
