/*
 * Holds the rating part of a review setup: a main value, an optional ReviewCalculated and a list
 * of RatingField columns. ReviewRatingsParser reads it from the "rating" JSON object. It hands
 * "calc" to ReviewCalculatedParser and every other key except "main" to RatingFieldParser, and
 * bindCategory writes the same layout back. findRating looks up a column by its key.
 */
package app.poi.data;

import app.routing.AppUtils;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public final class ReviewRatings {
    public ReviewCalculated calc;
    public int main;
    public List<RatingField> ratings;

    public ReviewRatings() {
        this(null);
    }

    /**
     * The argument is ignored; every new instance starts with main 0 and no calc or ratings.
     */
    public ReviewRatings(Object obj) {
        this.main = 0;
        this.calc = null;
        this.ratings = null;
    }

    /**
     * Returns the first column whose key equals i, or null when there is no list or no match.
     */
    public final RatingField findRating(int i) {
        List<RatingField> list = this.ratings;
        Object obj = null;
        if (list != null) {
            Iterator<RatingField> it = list.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                Object next = it.next();
                if (((RatingField) next).mKey == i) {
                    obj = next;
                    break;
                }
            }
            return (RatingField) obj;
        }
        return null;
    }

    public final int getMain() {
        return this.main;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ReviewRatings)) {
            return false;
        }
        ReviewRatings reviewRatings = (ReviewRatings) obj;
        if (this.main != reviewRatings.main) {
            return false;
        }
        if (!Intrinsics.areEqual(this.calc, reviewRatings.calc)) {
            return false;
        }
        return Intrinsics.areEqual(this.ratings, reviewRatings.ratings);
    }

    public final int hashCode() {
        int i = this.main * 31;
        ReviewCalculated reviewCalculated = this.calc;
        // The calc contribution is its show value, the same as ReviewCalculated.hashCode, and a
        // null calc or list adds 0.
        int hashCode = (i + (reviewCalculated == null ? 0 : reviewCalculated.show)) * 31;
        List<RatingField> list = this.ratings;
        return hashCode + (list != null ? list.hashCode() : 0);
    }

    public final String toString() {
        return "ReviewRatings(mMain=" + this.main + ", mCalc=" + this.calc + ", mRatings=" + this.ratings + ")";
    }

    public static final class ReviewRatingsParser {
        public static ReviewRatings parse(JSONObject jsonObject) {
            if (jsonObject == null) {
                return null;
            }
            ReviewRatings reviewRatings = new ReviewRatings(null);
            try {
                reviewRatings.main = jsonObject.optInt("main");
                // When "calc" is missing or not an object, calc stays null and the rating
                // columns are still read.
                JSONObject calcJson = jsonObject.optJSONObject("calc");
                reviewRatings.calc = calcJson == null ? null : ReviewCalculated.ReviewCalculatedParser.parse(calcJson);
                Iterator<String> keys = jsonObject.keys();
                Intrinsics.checkNotNullExpressionValue(keys, "jsonObject.keys()");
                while (keys.hasNext()) {
                    String next = keys.next();
                    // Every key other than main and calc must hold a JSON object. One that does
                    // not makes getJSONObject throw, which ends the loop through the catch below,
                    // keeping the columns read so far.
                    if (!Intrinsics.areEqual(next, "main") && !Intrinsics.areEqual(next, "calc")) {
                        Intrinsics.checkNotNullExpressionValue(next, "key");
                        JSONObject fieldJson = jsonObject.getJSONObject(next);
                        // A NumberFormatException from a non-numeric key in RatingFieldParser is
                        // also caught below and ends the loop.
                        RatingField parse = RatingField.RatingFieldParser.parse(next, fieldJson);
                        if (parse != null) {
                            List<RatingField> list = reviewRatings.ratings;
                            if (list != null) {
                                list.add(parse);
                            } else {
                                ArrayList arrayList = new ArrayList(1);
                                arrayList.add(parse);
                                reviewRatings.ratings = arrayList;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // On any exception, the partly filled object is returned rather than null.
                e.printStackTrace();
                AtomicInteger atomicInteger = AppUtils.idCounter;
            }
            return reviewRatings;
        }
    }
}
