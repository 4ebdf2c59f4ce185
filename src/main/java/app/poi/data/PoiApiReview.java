/*
 * Holds one user review of a POI as parsed from the server's JSON, and averages its per-category
 * ratings against a category's rating fields. ReviewParser.fromJson fills a fresh instance field
 * by field and stops at the first JSON error, so later fields keep their constructor defaults.
 * averageRating reads only mRatings and the category's RatingField list. equals and hashCode cover
 * the same eleven fields, comparing and hashing mRatings by content, so two parsed copies of one
 * review are equal.
 */
package app.poi.data;

import app.routing.AppUtils;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Objects;

import org.json.JSONObject;

public final class PoiApiReview implements Serializable {

    public int mReviewId;

    public String mReviewDate;

    public String mReviewerName;

    public String mLanguage;

    public String mReviewTitle;

    public String mReviewText;

    public PictureList mMediaData;

    public boolean mIsExternal;

    public int mVotesHelpful;

    public int mVotesUnhelpful;

    /**
     * Indexed by rating key 0..20; filled by ReviewParser, where -1 marks a rating the server left
     * empty and index 0 is never set.
     */
    public int[] mRatings;


    /**
     * Averages this review's ratings over the category fields that have mCalc set, skipping fields
     * whose rating is -1. For example, fields with keys 1, 2 and 3, where only 1 and 2 have mCalc
     * set and mRatings[1]=4, mRatings[2]=5, give sum 9 over 2 ratings, so 4.5.
     */
    public final float averageRating(PoiReview categoryReviewData) {
        Iterator<RatingField> index = null;
        int sum = 0;
        int i = 0;
        ReviewRatings ratingsListProvider = categoryReviewData.mRating;
        if (ratingsListProvider != null && ratingsListProvider.ratings != null) {
            index = ratingsListProvider.ratings.iterator();
        }
        // The loop ends when the category has no rating list; then nothing is counted.
        while (true) {
            Integer rating = null;
            if (index == null) {
                break;
            }
            if (!index.hasNext()) {
                break;
            }
            RatingField ratingField = index.next();
            // Fields with mCalc 0 take no part in the average, whatever rating the review holds
            // for them.
            if (ratingField.mCalc != 0) {
                int key = ratingField.mKey;
                int[] ratings = mRatings;
                if (ratings != null) {
                    // Keys must lie in 0..20, the length ReviewParser allocates; any other key
                    // throws. Entries that ReviewParser set to -1 are skipped.
                    if (ratings[key] != -1) {
                        rating = Integer.valueOf(ratings[key]);
                    }
                }
                if (rating != null) {
                    i++;
                    sum += rating;
                }
            }
        }
        // When no rating was counted (no list, null mRatings or all -1), this is 0f/0 and the
        // result is NaN.
        return sum * 1.0f / i * 1.0f;
    }

    public PoiApiReview() {
        this(0);
    }

    /**
     * The int argument is not used; every instance starts with id and vote counts -1, empty texts,
     * the default language, no media and no ratings.
     */
    public PoiApiReview(int i) {
        this.mReviewId = -1;
        this.mReviewDate = "";
        this.mReviewerName = "";
        this.mLanguage = DEFAULT_LANGUAGE;
        this.mReviewTitle = "";
        this.mReviewText = "";
        this.mMediaData = null;
        this.mIsExternal = false;
        this.mVotesHelpful = -1;
        this.mVotesUnhelpful = -1;
        this.mRatings = null;
    }

    public final int[] getRatings() {
        return this.mRatings;
    }

    public final String getReviewDate() {
        return this.mReviewDate;
    }

    public final String getReviewText() {
        return this.mReviewText;
    }

    public final String getReviewerName() {
        return this.mReviewerName;
    }

    public final void setReviewID(int reviewId) {
        this.mReviewId = reviewId;
    }

    public final void setReviewDate(String reviewDate) {
        this.mReviewDate = reviewDate;
    }

    public final void setReviewerName(String reviewerName) {
        this.mReviewerName = reviewerName;
    }

    public final void setLanguage(String language) {
        this.mLanguage = language;
    }

    public final void setReviewTitle(String reviewTitle) {
        this.mReviewTitle = reviewTitle;
    }

    public final void setReviewText(String reviewText) {
        this.mReviewText = reviewText;
    }

    public final void setMediaData(PictureList mediaData) {
        this.mMediaData = mediaData;
    }

    public final void setExternal(boolean isExternal) {
        this.mIsExternal = isExternal;
    }

    public final void setVotesHelpful(int votesHelpful) {
        this.mVotesHelpful = votesHelpful;
    }

    public final void setVotesUnhelpful(int votesUnhelpful) {
        this.mVotesUnhelpful = votesUnhelpful;
    }

    public final void setRatings(int[] ratings) {
        this.mRatings = ratings;
    }

    /**
     * Combines the same fields that equals compares in a 31-multiplier chain, hashing mRatings by
     * content so equal arrays give equal hashes.
     */
    public final int hashCode() {
        int result = (((((((((this.mReviewId * 31 + Objects.hashCode(this.mReviewDate)) * 31 + Objects.hashCode(this.mReviewerName)) * 31 + Objects.hashCode(this.mLanguage)) * 31 + Objects.hashCode(this.mReviewTitle)) * 31 + Objects.hashCode(this.mReviewText)) * 31 + (this.mMediaData == null ? 0 : this.mMediaData.hashCode())) * 31 + (this.mIsExternal ? 1 : 0)) * 31 + Integer.hashCode(this.mVotesHelpful)) * 31 + Integer.hashCode(this.mVotesUnhelpful)) * 31;
        int[] ratings = this.mRatings;
        return result + (ratings != null ? Arrays.hashCode(ratings) : 0);
    }

    public final String toString() {
        int reviewId = this.mReviewId;
        String reviewDate = this.mReviewDate;
        String reviewerName = this.mReviewerName;
        String language = this.mLanguage;
        String reviewTitle = this.mReviewTitle;
        String reviewText = this.mReviewText;
        PictureList pictureList = this.mMediaData;
        boolean isExternal = this.mIsExternal;
        int votesHelpful = this.mVotesHelpful;
        int votesUnhelpful = this.mVotesUnhelpful;
        // Prints the ratings array's contents, or "null" when there are none.
        String ratings = Arrays.toString(this.mRatings);
        return new StringBuilder("PoiApiReview(mReviewId=").append(reviewId)
                .append(", mReviewDate=").append(reviewDate)
                .append(", mReviewerName=").append(reviewerName)
                .append(", mLanguage=").append(language)
                .append(", mReviewTitle=").append(reviewTitle)
                .append(", mReviewText=").append(reviewText)
                .append(", mMediaData=").append(pictureList)
                .append(", mIsExternal=").append(isExternal)
                .append(", mVotesHelpful=").append(votesHelpful)
                .append(", mVotesUnhelpful=").append(votesUnhelpful)
                .append(", mRatings=").append(ratings)
                .append(")").toString();
    }

    /**
     * Compares every field in the same order as hashCode; mRatings is compared element by element,
     * so separately parsed arrays with the same values match.
     */
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PoiApiReview)) {
            return false;
        }
        PoiApiReview review = (PoiApiReview) other;
        if (this.mReviewId != review.mReviewId) {
            return false;
        }
        if (!Objects.equals(this.mReviewDate, review.mReviewDate)) {
            return false;
        }
        if (!Objects.equals(this.mReviewerName, review.mReviewerName)) {
            return false;
        }
        if (!Objects.equals(this.mLanguage, review.mLanguage)) {
            return false;
        }
        if (!Objects.equals(this.mReviewTitle, review.mReviewTitle)) {
            return false;
        }
        if (!Objects.equals(this.mReviewText, review.mReviewText)) {
            return false;
        }
        if (!Objects.equals(this.mMediaData, review.mMediaData)) {
            return false;
        }
        if (this.mIsExternal != review.mIsExternal) {
            return false;
        }
        if (this.mVotesHelpful != review.mVotesHelpful) {
            return false;
        }
        if (this.mVotesUnhelpful != review.mVotesUnhelpful) {
            return false;
        }
        if (!Arrays.equals(this.mRatings, review.mRatings)) {
            return false;
        }
        return true;
    }

    /**
     * Used only by the constructor; ReviewParser replaces it with the JSON's "lan" value.
     */
    private static final String DEFAULT_LANGUAGE = "de";

    public static final class ReviewParser {

        /**
         * Never throws: any JSON error is swallowed and the partly filled review is returned. A
         * missing or non-numeric "id" stops parsing at once, leaving every field at its default.
         */
        public static PoiApiReview fromJson(JSONObject jsonObject) {
            PoiApiReview review = new PoiApiReview(0);
            try {
                review.mReviewId = jsonObject.getInt("id");

                // optString yields an empty string for a missing key before it is passed on.
                String user = AppUtils.nullIfNullString(jsonObject.optString("user"));
                review.mReviewerName = user;

                String reviewDate = AppUtils.nullIfNullString(jsonObject.optString("reviewDate"));
                review.mReviewDate = reviewDate;
                String reviewTitle = AppUtils.nullIfNullString(jsonObject.optString("reviewTitle"));
                review.mReviewTitle = reviewTitle;
                String reviewText = AppUtils.nullIfNullString(jsonObject.optString("reviewTxt"));
                review.mReviewText = reviewText;
                String lan = AppUtils.nullIfNullString(jsonObject.optString("lan"));
                review.mLanguage = lan;
                // Only the value 1 marks an external review; any other number gives false.
                review.mIsExternal = jsonObject.getInt("isExternal") == 1;
                review.mVotesHelpful = jsonObject.getInt("votesHelpful");

                review.mVotesUnhelpful = jsonObject.getInt("votesUnhelpful");
                review.mMediaData = PictureList.parsePictures(jsonObject.optJSONObject("media"));
                // Allocated only after the scalar fields parsed; a failure before this point
                // leaves mRatings null, which averageRating treats as no ratings.
                review.mRatings = new int[21];
                for (int i = 1; i < 21; i++) {
                    // isNull is also true for an absent key, so both a JSON null and a missing
                    // "ratN" give -1. A non-numeric value throws instead, and the entries after it
                    // keep 0, which averageRating counts as a real rating.
                    if (!jsonObject.isNull("rat" + i)) {
                        int rat = jsonObject.getInt("rat" + i);
                        int[] ratings = review.mRatings;
                        if (ratings != null) {
                            ratings[i] = rat;
                        }
                    } else {
                        int[] ratings = review.mRatings;
                        if (ratings != null) {
                            ratings[i] = -1;
                        }
                    }
                }
            } catch (Exception e) {
            }
            return review;
        }
    }
}
