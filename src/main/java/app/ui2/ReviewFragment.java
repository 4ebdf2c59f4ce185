/*
 * Shows one page of reviews for the POI held by the hosting ReviewDetails. onCreate reads the page
 * index and registers the fragment in the activity's cachedPages. onCreateView starts one
 * ReviewLoader thread; its callback fills reviews, and its ShowReviewsRunnable then calls
 * populateReviews on the UI thread. If the loader finishes while no activity is attached, only
 * reviewsShown is set, and onViewCreated fills the next view. populateReviews renders each review
 * as stars, date, reviewer, quoted text and per-field ratings, then hands the chosen picture URLs
 * to a ReviewPicsLoader thread.
 */
package app.ui2;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.outline.b1_2;
import app.outline.j_2;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.poi.data.ArrayTranslation;
import app.poi.data.CampingPoi;
import app.poi.data.ListPosition;
import app.poi.data.Poi;
import app.poi.data.PictureList;
import app.poi.data.PoiApiReview;
import app.poi.data.RatingField;
import app.poi.data.SortOrderComparator;
import app.poi.data.Translation;
import app.routing.AppUtils;
import de.calrenix.poibase.R;
import de.calrenix.poibase.gui.ReviewDetails;
import kotlin.jvm.internal.Intrinsics;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;

/**
 * A {@link Fragment} showing one page of the reviews of the POI shown in {@link ReviewDetails}.
 */
public class ReviewFragment extends Fragment {

    /**
     * Argument key for the page index, which onCreate copies into reviewId.
     */
    private static final String ARG_PARAM1 = "param1";

    /**
     * Set before the loader thread starts, so a later onCreateView on the same instance does not
     * start a second load.
     */
    public boolean loaded = false;
    /**
     * Stays null until ReviewLoadCallback.onPoi assigns it from the loader thread; populateReviews
     * returns at once while it is null.
     */
    public ArrayList<PoiApiReview> reviews = null;
    /**
     * Page index of this fragment; -1 when no arguments were given. onCreateView loads only for
     * values >= 0, and ReviewLoader multiplies it by the page size to get the review offset.
     */
    public int reviewId = -1;
    /**
     * Set to true by ShowReviewsRunnable after rendering, or by ReviewLoader when no activity was
     * attached, so that a view created afterwards is filled here.
     */
    public boolean reviewsShown = false;

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Covers a view recreated after the load finished: the reviews already fetched are
        // rendered again into the new view.
        if (reviewsShown) {
            populateReviews(view);
        }
    }

    /**
     * Required empty public constructor
     */
    public ReviewFragment() {
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Bundle.getInt returns 0 when the key is absent, so an argument bundle without the
            // key selects page 0.
            reviewId = getArguments().getInt(ARG_PARAM1);
        }
        final int position = reviewId;

        // Register this fragment in the PageHolder for its page
        if (getActivity() instanceof ReviewDetails) {
            ArrayList<ReviewDetails.PageHolder> cachedPages = ((ReviewDetails) getActivity()).cachedPages;
            ReviewDetails.PageHolder foundHolder = null;

            // Linear search by page index; the first holder with a matching i is reused, so this
            // path adds at most one holder per index.
            for (ReviewDetails.PageHolder holder : cachedPages) {
                if (holder.i == position) {
                    foundHolder = holder;
                    break;
                }
            }

            if (foundHolder != null) {
                // Update existing holder
                foundHolder.fragment = new WeakReference<>(this);
            } else {
                // Add new holder
                foundHolder = new ReviewDetails.PageHolder();
                foundHolder.i = position;
                // A WeakReference, so the activity's list does not keep a destroyed fragment
                // reachable.
                foundHolder.fragment = new WeakReference<>(this);
                cachedPages.add(foundHolder);
            }

        }
    }

    /**
     * Used both as the "no rating filter" index and as a star count of zero.
     */
    public static final int DEFAULT_FLAG = 0;

    /**
     * Returns the activity's filterIndex, or 0 when the fragment is not attached to a
     * ReviewDetails (instanceof is false for a null activity). ReviewLoader treats 0 as no filter.
     */
    public static int getSelectedIndex(ReviewFragment instance) {
        int index = DEFAULT_FLAG;
        if (instance.getActivity() instanceof ReviewDetails)
            index = ((ReviewDetails) instance.getActivity()).filterIndex;
        return index;
    }

    /**
     * Returns ceil(getRatingCount / getPageCount) from the activity, or 1 when there is no
     * ReviewDetails or no poi. For example, 23 ratings and 5 give ceil(4.6) = 5. ReviewLoader uses
     * this value as the page size.
     */
    public static int getPageCount(ReviewFragment instance) {
        int qty = 1;
        if (instance.getActivity() instanceof ReviewDetails) {
            ReviewDetails rd = (ReviewDetails) instance.getActivity();
            if (rd.poi != null) {
                qty = (int) Math.ceil(rd.getRatingCount() * 1.0 / (rd.getPageCount() * 1.0));
            }
        }
        return qty;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.review_details_fragment, container, false);

        // A negative reviewId means no page argument, so nothing is loaded; the loaded flag stops
        // repeat loads for this instance.
        if (reviewId >= 0 && !loaded) {
            loaded = true;
            // The query runs on its own thread; the results reach the UI through
            // ShowReviewsRunnable.
            Thread thread = new Thread(new ReviewLoader(this, view));
            thread.start();
        }

        return view;
    }

    /**
     * Appends one inflated review_content row per review to reviewContent and does not clear
     * earlier rows. Rows are added only when the view has no reviewContentLayout but does have
     * reviewContent; otherwise the call does nothing.
     */
    public final void populateReviews(View view) {
        if (reviews == null) return;

        LinearLayout content1 = view.findViewById(R.id.reviewContentLayout);
        LinearLayout content = view.findViewById(R.id.reviewContent);

        if (content1 == null) {
            if (content != null) {
                PoiApiReview r;
                Iterator it = reviews.iterator();

                while (it.hasNext()) {
                    r = (PoiApiReview) it.next();
                    View bez = View.inflate(getContext(), R.layout.review_content, null);

                    content.addView(bez);

                    TextView tc = bez.findViewById(R.id.reviewTxt);

                    if (tc != null) {
                        // When the review date cannot be parsed, the header shows no date.
                        Date dt = AppUtils.parseDateTime(r.mReviewDate);
                        // "LLLL yyyy" formats the standalone month name followed by the four-digit
                        // year.
                        SimpleDateFormat sdf = new SimpleDateFormat("LLLL yyyy");
                        String date = "";

                        if (dt != null) {
                            date = sdf.format(dt);
                        }
                        
                        CharSequence person = "";
                        
                        // The reviewer name is recased, so "xYZ" becomes ", Xyz", and then escaped
                        // so that Html.fromHtml does not read markup in it.
                        if (r.mReviewerName.length() > 0) {
                            person = ", " + Html.escapeHtml(r.mReviewerName.substring(0, 1).toUpperCase() + r.mReviewerName.substring(1).toLowerCase());
                        }
                        
                        CampingPoi poi;

                        if (getActivity() instanceof ReviewDetails)
                            poi = ((ReviewDetails) getActivity()).poi;
                        else poi = null;

                        Poi cat = null;

                        if (poi != null)
                            cat = poi.getMainCategory();

                        // Picks the header star count. When the category's main field is -1, the
                        // review's average over the category fields is rounded (3.5 becomes 4).
                        // When main is positive, that field's value is used if it is above zero.
                        // In every other case the count is 0 stars.
                        int rating = DEFAULT_FLAG;

                        if (cat != null) {
                            if (cat.reviewData.mRating != null) {
                                if (cat.reviewData.mRating.main == -1)
                                    rating = Math.round(r.averageRating(cat.reviewData));
                                else if (cat.reviewData.mRating.main > 0)
                                    if (r.mRatings != null)
                                        if (r.mRatings[cat.reviewData.mRating.main] > 0)
                                            rating = r.mRatings[cat.reviewData.mRating.main];
                            }
                        }

                        String html = "";

                        // Adds one star character for each rating point; a rating of 0 leaves the
                        // header without stars.
                        for (int x = 1; x <= rating; x++) {
                            html = j_2.j(html, "\u2b50");
                        }
                        
                        // The date and the reviewer go in bold, followed by a line break. The next
                        // line adds the escaped review text in italics, opening with a low
                        // quotation mark and closing with a straight quote.
                        html = new StringBuilder("").append(html).append("<b> ").append(date).append(person).append("</b><br/>").toString();
                        html = b1_2.i(j_2.l(html, "<i>\u201e"), Html.escapeHtml(String.valueOf(r.mReviewText)), "\"</i>");

                        String mainRatings = "";
                        String minorRatings = "";

                        if (cat != null) {

                            ArrayList<Integer> tmp;

                            // The field order is built once and stored in cat.reviewData.mItems, so
                            // later reviews and pages reuse it. Changing it here affects every
                            // review of that category.
                            if (cat.reviewData.mItems != null) {
                                tmp = cat.reviewData.mItems;
                            } 
                            else {
                                // On first use, collects each rating field's position and key,
                                // sorts them with SortOrderComparator when there is more than one,
                                // and keeps the resulting idx values as the category's field
                                // order.
                                ArrayList<ListPosition> positions = new ArrayList<>();

                                if (cat.reviewData.mRating != null)
                                    if (cat.reviewData.mRating.ratings != null)
                                        for (RatingField p : cat.reviewData.mRating.ratings) {
                                            positions.add(new ListPosition(p.mPos, p.mKey));
                                        }

                                SortOrderComparator comp = new SortOrderComparator();
                                if (positions.size() > 1)
                                    Collections.sort(positions, comp);

                                cat.reviewData.mItems = new ArrayList<>();

                                for (ListPosition p : positions) {

                                    if (cat.reviewData.mItems != null)
                                        cat.reviewData.mItems.add(p.idx);
                                }

                                tmp = cat.reviewData.mItems;
                            }

                            // Kotlin's checkNotNull throws a NullPointerException if tmp is null,
                            // so the loop below can assume the list exists.
                            Intrinsics.checkNotNull(tmp);

                            Iterator it2 = tmp.iterator();

                            while (it2.hasNext()) {
                                int i = (Integer) it2.next();

                                // A field is listed only when this review gives it a value above
                                // zero and the field's mShow is 1. Each listed field adds one line
                                // of stars to mainRatings and one label line to minorRatings,
                                // which keeps the two columns aligned row by row.
                                if (r.mRatings != null)
                                    if (r.mRatings[i] > 0) {
                                        if (cat.reviewData.mRating.findRating(i).mShow == 1) {
                                            String rl = "";
                                            for (int y = 1; y <= r.mRatings[i]; y++) {
                                                rl = j_2.j(rl, "\u2b50");
                                            }
                                            mainRatings = b1_2.i(j_2.k(mainRatings), rl, "<br/>");

                                            // label of the rating in the current language
                                            RatingField field = cat.reviewData.mRating.findRating(i);
                                            String lang = AppUtils.getLanguageCode();
                                            ArrayTranslation names = field.translations;
                                            String label;

                                            // Uses the first translation whose language equals the
                                            // app language code. With no match, or no translations
                                            // at all, the label is empty, but a line is still
                                            // added so the columns stay aligned.
                                            if (names != null) {
                                                Translation match = null;

                                                if (names.translations != null) {
                                                    for (Translation t : names.translations) {
                                                        if (Intrinsics.areEqual(t.language, lang)) {
                                                            match = t;
                                                            break;
                                                        }
                                                    }
                                                }

                                                label = match != null ? match.text : null;
                                            } else {
                                                label = null;
                                            }

                                            minorRatings = b1_2.i(j_2.k(minorRatings), label != null ? label : "", "<br/>");
                                        }
                                    }
                            }
                        }

                        // Html.fromHtml turns the bold, italic and break tags into styled text.
                        tc.setText(Html.fromHtml(html));

                        TextView rt = bez.findViewById(R.id.detailRatingRating);
                        TextView lt = bez.findViewById(R.id.detailRatingLabel);

                        rt.setText(Html.fromHtml(mainRatings));
                        lt.setText(Html.fromHtml(minorRatings));

                        // Only reviews with a picture list get a ReviewPicsLoader thread, and each
                        // such review gets its own thread.
                        if (r.mMediaData != null) {
                            if (r.mMediaData.pictures != null) {
                                LinearLayout imagesContainer = bez.findViewById(R.id.reviewPics);
                                FragmentActivity activity = getActivity();
                                PictureList pl = r.mMediaData;
                                LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                imageParams.setMargins(AppUtils.dpToPx(imagesContainer.getContext(),0), AppUtils.dpToPx(imagesContainer.getContext(),5), 0, 0);
                                LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                labelParams.setMargins(AppUtils.dpToPx(imagesContainer.getContext(),0), AppUtils.dpToPx(imagesContainer.getContext(),0), 0, 0);

                                // The container's current pixel width is the target width against
                                // which every thumbnail is measured.
                                int width = imagesContainer.getWidth();
                                // 5 is only the starting capacity; the list grows to hold every
                                // picture that gets a thumbnail.
                                ArrayList<ReviewImage> pics = new ArrayList<>(5);

                                for(PictureList.Picture p : pl.pictures){
                                    if(p != null && p.thumbnails != null){

                                        // Two candidates are tracked: chosen is the thumbnail
                                        // closest to the width on either side, and chosenBig is
                                        // the narrowest thumbnail wider than the container. With a
                                        // width of 600 and thumbnails of 320, 640 and 1024, both
                                        // end up as the 640 one (difference 40).
                                        int diff = Integer.MAX_VALUE;
                                        PictureList.Thumbnail chosen = null;

                                        int diffBig = Integer.MAX_VALUE;
                                        PictureList.Thumbnail chosenBig = null;

                                        for(PictureList.Thumbnail t : p.thumbnails) {

                                            if (!t.cropped) {
                                                // t.width is held as a decimal string and parsed
                                                // with Integer.parseInt.
                                                int tWidth =Integer.parseInt(t.width);

                                                if (Math.abs(tWidth - width) < diff) {
                                                    diff = Math.abs(tWidth - width);
                                                    chosen = t;
                                                }

                                                if(tWidth > width && (tWidth - width) < diffBig)
                                                {
                                                    diffBig = (tWidth - width);
                                                    chosenBig = t;
                                                }
                                            }
                                        }

                                        // no uncropped thumbnail, consider the cropped ones too
                                        if(chosen == null && chosenBig == null)
                                        {
                                            // Reached only when no thumbnail is uncropped, because
                                            // any uncropped thumbnail would have set chosen in the
                                            // first pass; so this pass compares the cropped
                                            // thumbnails.
                                            for(PictureList.Thumbnail t : p.thumbnails) {
                                                int tWidth =Integer.parseInt(t.width);

                                                if (Math.abs(tWidth - width) < diff) {
                                                    diff = Math.abs(tWidth - width);
                                                    chosen = t;
                                                }

                                                if(tWidth > width && (tWidth - width) < diffBig)
                                                {
                                                    diffBig = (tWidth - width);
                                                    chosenBig = t;
                                                }
                                            }
                                        }

                                        // Pictures that have a thumbnail list but no usable entry
                                        // are left out of pics.
                                        if(chosen != null || chosenBig != null)
                                        {
                                            String picUrl;

                                            // prefer the closest thumbnail wider than the container
                                            if(chosenBig != null)
                                                picUrl = chosenBig.url;
                                            else
                                            {
                                                picUrl = chosen.url;
                                                // Applies only when no thumbnail is wider than the
                                                // container. For example, with a width of 600 and
                                                // only a 150-wide thumbnail, diff is 450, which is
                                                // over 400, so the picture's own url is used if it
                                                // is non-empty and not the text "null".
                                                if(diff > 400)
                                                    if (p.url != null && p.url.length() > 0 && p.url.compareToIgnoreCase("null") != 0)
                                                        picUrl = p.url;
                                            }

                                            ReviewImage item = new ReviewImage();
                                            item.url = picUrl;

                                            // Empty descriptions are left null, so
                                            // ReviewPicsLoader adds no caption view for them.
                                            if (p.description != null && p.description.length() > 0)
                                                item.caption = p.description;

                                            pics.add(item);
                                        }
                                    }
                                }

                                // The pictures are downloaded off the UI thread; both LayoutParams
                                // objects are shared by every view added for this review.
                                Thread thread = new Thread(new ReviewPicsLoader(pics, activity, imagesContainer, imageParams, labelParams));
                                thread.start();
                            }
                        }
                    }
                }

            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    /**
     * Filled in two steps: url and caption in populateReviews, and bitmap later by
     * ReviewPicsLoader on its own thread.
     */
    public static final class ReviewImage {
        public BitmapDrawable bitmap;
        public String url;
        public String caption;
    }
}
