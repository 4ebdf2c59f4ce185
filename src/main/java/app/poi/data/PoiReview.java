/*
 * Holds the review settings of a category: mode, text length limits, picture count and ratings.
 * equals and hashCode use only those four fields and leave out mItems. The nested parser fills a
 * review from JSON with opt getters, so missing numbers become 0 and a missing "text" object
 * becomes a null mText. Exceptions are printed, and the review filled so far is still returned.
 */
package app.poi.data;

import app.routing.AppUtils;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class PoiReview {
    public int mMode = 0;
    public ReviewText mText = null;
    public ArrayList mItems;
    public int mPics = 0;
    public ReviewRatings mRating = null;

    public static final class ReviewParser {
        /**
         * With null input, the first optInt call throws NullPointerException. The catch turns this
         * into a default review with mode 0, no text, 0 pics and no rating.
         */
        public static PoiReview parseReview(JSONObject jReview) {

            final PoiReview review = new PoiReview(0);

            try {
                review.mMode = jReview.optInt("mode");

                final JSONObject jText = jReview.optJSONObject("text");
                if (jText == null) {
                    review.mText = null;
                } else {
                    final ReviewText rt = new ReviewText(0);
                    try {
                        // Limits that are absent default to 0.
                        rt.min = jText.optInt("min");
                        rt.max = jText.optInt("max");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        AtomicInteger counter = AppUtils.idCounter;
                    }
                    review.mText = rt;
                }

                review.mPics = jReview.optInt("pics");
                review.mRating = ReviewRatings.ReviewRatingsParser.parse(jReview.optJSONObject("rating"));

            } catch (Exception ex) {
                ex.printStackTrace();
                AtomicInteger counter = AppUtils.idCounter;
            }

            return review;
        }

    }

    public final int getMode() {
        return mMode;
    }

    public final ReviewRatings getRating() {
        return mRating;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (other instanceof PoiReview == false) return false;

        final PoiReview that = (PoiReview) other;
        if (mMode != that.mMode) return false;
        if (Intrinsics.areEqual(mText, that.mText) == false) return false;
        if (mPics != that.mPics) return false;
        return Intrinsics.areEqual(mRating, that.mRating);
    }

    /**
     * Uses the same fields as equals with multiplier 31, and null fields count as 0. For example,
     * mode 1, no text, pics 2 and no rating give ((1*31+0)*31+2)*31+0 = 29853.
     */
    @Override
    public final int hashCode() {
        int n = Integer.valueOf(mMode).hashCode();
        final ReviewText text = mText;
        n = n * 0x1f + (text == null ? 0 : text.hashCode());
        n = n * 0x1f + Integer.valueOf(mPics).hashCode();
        final ReviewRatings rating = mRating;
        n = n * 0x1f + (rating == null ? 0 : rating.hashCode());
        return n;
    }

    @Override
    public final String toString() {
        return "PoiApiCategoryReview(mMode=" + mMode + ", mText=" + mText + ", mPics=" + mPics + ", mRating" + '=' + mRating + ')';
    }

    /**
     * The int argument is ignored. Both constructors leave mode 0, pics 0 and null text, items and
     * rating.
     */
    public PoiReview(int i) {
    }

    public PoiReview() {
        this(0);
    }
}
