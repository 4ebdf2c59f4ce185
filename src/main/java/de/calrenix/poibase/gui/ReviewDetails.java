/*
 * Shows a POI's reviews as paged ReviewFragments with a star filter, a rate button that opens a
 * review site, and a close button. The POI and the offline flag come from the saved state or the
 * launch extras, and onCreate then needs poi to be non-null. filterIndex picks the rating count,
 * which sets the number of pages the adapter reports. FilterClickListener and OkClickListener
 * change filterIndex and reset cachedPages and the adapter.
 */
package de.calrenix.poibase.gui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.CirclePageIndicator;

import app.poi.data.CampingPoi;
import de.calrenix.poibase.R;
import app.ui2.ReviewFragment;
import app.routing.AppUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public class ReviewDetails extends FragmentActivity {
    public ViewPager pager;
    public ReviewDetails.ReviewPagerAdapter pagerAdapter;

    /**
     * When true the rate button is hidden.
     */
    public boolean offlineChecked;
    /**
     * Page fragments looked up by position in getItem, held weakly so a cache entry doesn't keep
     * its fragment alive; cleared when the filter changes.
     */
    public final ArrayList<PageHolder> cachedPages = new ArrayList<>(20);

    public CampingPoi poi;
    /**
     * Index into the filter labels: 0 is all reviews, 1 is five stars, and so on down to 5 for one
     * star.
     */
    public int filterIndex = 0;

    public ReviewDetails() {
    }

    /**
     * Rating count for the active filter; e.g. filterIndex 2 reads getCount(4), the four-star
     * count.
     */
    public final int getRatingCount() {
        if (filterIndex == 0) {
            return poi.reviewAllCount;
        }
        return poi.reviewCounts.getCount(6 - filterIndex);
    }

    /**
     * Divides the rating count into pages of at most 20, then returns the even split per page. The
     * adapter uses the result as its page count. E.g. 45 ratings give pages = ceil(45/20) = 3 and
     * return ceil(45/3) = 15. With 0 ratings, pages is 0 and 0/0 is NaN, which the cast turns into
     * 0. Without a POI it returns 1.
     */
    public final int getPageCount() {
        if (this.poi != null) {
            int entriesPerPage = 20;
            int pages = (int) Math.ceil(this.getRatingCount() * 1.0D / (entriesPerPage * 1.0D));
            entriesPerPage = (int) Math.ceil(this.getRatingCount() * 1.0D / (pages * 1.0D));
            return entriesPerPage;
        } else {
            return 1;
        }
    }

    @Override
    public void onBackPressed() {
        // Back steps to the previous page and only leaves the screen from page 0.
        if (this.pager.getCurrentItem() == 0) {
            this.finish();
        } else {
            this.pager.setCurrentItem(this.pager.getCurrentItem() - 1);
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.review_details);

        // Saved state comes first, so a recreated screen restores the POI stored in
        // onSaveInstanceState rather than rereading the intent.
        Bundle b = savedInstanceState;
        if (b == null) {
            b = getIntent().getExtras();
        }

        if (b != null) {
            this.poi = (CampingPoi) b.getSerializable("poi");
            this.offlineChecked = b.getBoolean("offlineBtnChecked", false);
        }

        this.pager = (ViewPager) this.findViewById(R.id.pager);
        this.pagerAdapter = new ReviewDetails.ReviewPagerAdapter(this.getSupportFragmentManager());
        this.pager.setAdapter(this.pagerAdapter);
        CirclePageIndicator indicator = (CirclePageIndicator) this.findViewById(R.id.indicator);
        indicator.setViewPager(this.pager);

        Button tourBtn = (Button) this.findViewById(R.id.tourButton);

        tourBtn.setText(this.getString(R.string.rate));

        tourBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                //open rating page
                try{
                    // deepLink stays empty unless externalId yields a numeric site number. Any
                    // exception from parsing or starting the view is only logged.
                    String deepLink = "";
                    String extId = poi.externalId;
                    if(extId != null && extId.length() > 0){
                        if(extId.contains("cps")){
                            //camping.info number
                            String cpsNumber = extId.substring(extId.lastIndexOf("cps")+3,extId.length());
                            if(AppUtils.isNumeric(cpsNumber)){
                                if(AppUtils.getLanguageCode().compareToIgnoreCase("de") == 0){
                                    deepLink = "http://www.camping.info/" + cpsNumber + "#rating";
                                }else{
                                    deepLink = "http://en.camping.info/" + cpsNumber + "#rating";
                                }
                            }
                        }else if (extId.contains("cpp")){
                            //stellplatz.info number
                            String cppNumber = extId.substring(extId.lastIndexOf("cpp")+3,extId.length());
                            if(AppUtils.isNumeric(cppNumber)){
                                deepLink = "http://stellplatz.info/eintrag/" + cppNumber + "#Bewertung-abgeben";
                            }
                        }
                    }
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(deepLink));
                    startActivity(i);

                }
                catch(Exception e){
                    e.printStackTrace();
                }
            }
        });


        if (this.offlineChecked) {
            tourBtn.setVisibility(View.GONE);
        } else {
            tourBtn.setVisibility(View.VISIBLE);
        }

        Button bt = (Button) this.findViewById(R.id.closeButton);
        bt.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the launching intent names a calling class, that screen is started with
                // showApp before this one finishes. A value matching neither class only finishes.
                if (ReviewDetails.this.getIntent() != null && ReviewDetails.this.getIntent().getStringExtra("classCalling") != null) {

                    Intent i = null;
                    String classCalling = ReviewDetails.this.getIntent().getStringExtra("classCalling");
                    if (classCalling.contains("POIbaseMainActivity")) {
                        i = new Intent(ReviewDetails.this, POIbaseMainActivity.class);
                    } else if (classCalling.contains("CockpitActivity")) {
                        i = new Intent(ReviewDetails.this, CockpitActivity.class);
                    }

                    if(i!=null) {
                        i.putExtra("showApp", true);
                        startActivity(i);
                    }

                    ReviewDetails.this.finish();

                } else {
                    ReviewDetails.this.finish();
                }
            }
        });



        // Labels indexed like filterIndex: entry 0 counts all reviews, and entries 1..5 count five
        // down to one star, matching the 6 - index mapping in OkClickListener.
        CharSequence[] s = new CharSequence[]{"ALLE (" + this.poi.reviewAllCount + ")", "⭐⭐⭐⭐⭐ (" + this.poi.reviewCounts.getCount(5) + ")", "⭐⭐⭐⭐ (" + this.poi.reviewCounts.getCount(4) + ")", "⭐⭐⭐ (" + this.poi.reviewCounts.getCount(3) + ")", "⭐⭐ (" + this.poi.reviewCounts.getCount(2) + ")", "⭐ (" + this.poi.reviewCounts.getCount(1) + ")"};
        Button filterBtn = (Button) this.findViewById(R.id.filterBtn);
        filterBtn.setOnClickListener(new FilterClickListener(this, s, filterBtn, indicator));
        filterBtn.setText(s[filterIndex]);

        TextView textViewPoi = (TextView) this.findViewById(R.id.titleTour);

        textViewPoi.setText(this.getString(R.string.ratings) + " " + this.poi.getNameOrEmpty());

        indicator.setOnPageChangeListener(new NoOpPageListener());

    }

    @Override
    public void onResume() {
        super.onResume();
        // Records this screen in BaseActivity's weak activity reference on each resume.
        de.calrenix.poibase.gui.BaseActivity.activityRef = new WeakReference<>(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Read back first in onCreate. filterIndex is not saved, so a recreated screen starts
        // again with all reviews.
        outState.putSerializable("poi", this.poi);
        outState.putBoolean("offlineBtnChecked", this.offlineChecked);
        super.onSaveInstanceState(outState);
    }

    /**
     * Pairs a page position with a weakly held review fragment for that page.
     */
    public static final class PageHolder {
        public int i;
        public WeakReference<ReviewFragment> fragment = null;
    }

    public final class ReviewPagerAdapter extends FragmentStatePagerAdapter {
        public ReviewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // Whenever a page becomes primary, the page label shows position + 1 over
            // getPageCount, e.g. 2 over the total for position 1.
            super.setPrimaryItem(container, position, object);
            ((TextView) ReviewDetails.this.findViewById(R.id.page)).setText(ReviewDetails.this.getString(R.string.page) + " " + (position + 1) + " / " + ReviewDetails.this.getPageCount());
        }

        @Override
        public Fragment getItem(int position) {
            ReviewFragment fragment = null;
            // Reuses a cached fragment for this position if its weak reference still holds one.
            // Otherwise a new ReviewFragment gets the position as param1.
            Iterator<ReviewDetails.PageHolder> it = ReviewDetails.this.cachedPages.iterator();

            while (it.hasNext()) {
                ReviewDetails.PageHolder o = it.next();
                if (o.i == position && o.fragment != null) {
                    fragment = o.fragment.get();
                    break;
                }
            }

            if (fragment == null) {
                fragment = new ReviewFragment();
                Bundle b = new Bundle();
                b.putInt("param1", position);
                fragment.setArguments(b);
            }

            return fragment;
        }

        @Override
        public int getCount() {
            return ReviewDetails.this.getPageCount();
        }
    }
}
