/*
 * Hosts a POI's info page and, when hasWebsite holds, a second page that shows the POI's website
 * in a WebView. pageCount, 1 or 2, is what the adapter reports, and refreshPages must run after
 * the current POI changes to add or remove the web page. Selecting page 1 asks for consent unless
 * a stored flag skips it, then loadPoiUrl loads the site into the view found through the "pos1"
 * tag. The info fragment in state serves as page 0 and is the source of the POI data.
 */
package de.calrenix.poibase.gui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.CirclePageIndicator;

import de.calrenix.poibase.R;
import de.calrenix.poibase.services.AppSettings;
import app.ui2.WebViewFragment;
import app.routing.AppUtils;
import app.routing.ConfirmDialog;

public class PoiInfoFragmentPager extends Fragment {

    public static final int placeholder;

    /**
     * Page count the adapter reports: 2 when hasWebsite held at the last update, else 1.
     */
    public int pageCount = 1;

    public PoiInfoFragmentPager.InfoPagerAdapter adapter;
    /**
     * Info fragment shown as page 0 and the source of currentPoi and isTouching; created on demand
     * if nothing assigned one.
     */
    public PoiInfoFragment state;
    public ViewPager pager;
    public CirclePageIndicator indicator;

    /**
     * Asks before showing the website inside the app, unless the stored flag records an earlier
     * "always accept". Accepting with the checkbox ticked stores that flag. Declining jumps back
     * to page 0 so the web page is not left in view.
     */
    public final void showInternalWebsitePrompt(){
        if (!AppSettings.abstractThirdBit67108864.isFlagSet()) {
            ConfirmDialog dialog = new ConfirmDialog(PoiInfoFragmentPager.this.getActivity(), getString(R.string.internalWebsiteOpening), 2);
            dialog.showCheckbox = true;
            dialog.dontShowText = getString(R.string.internalWebsiteAlwaysAccept);
            dialog.showCheckbox = true;
            dialog.noText = getString(R.string.internalWebsiteDecline);
            dialog.yesText = getString(R.string.internalWebsiteAccept);

            dialog.listener = new ConfirmDialog.ConfirmListener() {
                @Override
                public void onPositive(Boolean remember) {
                    if (remember) {
                        AppSettings.abstractThirdBit67108864.setFlag(true, 2);
                    }
                    loadPoiUrl();
                }

                @Override
                public void onNegative(Boolean checked) {
                    PoiInfoFragmentPager.this.pager.setCurrentItem(0);
                }
            };
            dialog.show();
        }else {
            loadPoiUrl();
        }
    }

    static {
        placeholder = 0;
    }

    public PoiInfoFragmentPager() {
    }


    /**
     * Loads the POI website into the page-1 WebView only when it differs from what is shown. Both
     * addresses are compared without scheme, without one trailing slash and ignoring case, so an
     * https address ending in a slash matches the same host written with http and no slash, and
     * swiping back and forth does not reload. Nothing happens if the tagged view isn't found.
     */
    public final void loadPoiUrl(){
        if(hasWebsite()){
            View parent = pager.findViewWithTag("pos1");
            if(parent != null){

                WebView wb = (WebView) parent.findViewById(R.id.webview);
                LinearLayout pw = (LinearLayout) parent.findViewById(R.id.pleaseWait);

                // getUrl is null before anything has loaded; a null here always leads to a load
                // below.
                String currUrl = wb.getUrl();
                if(currUrl!=null){
                    currUrl =  currUrl.replace("http://", "");
                    currUrl = currUrl.replace("https://","");
                    if(currUrl.length() > 0){
                        if(currUrl.substring(currUrl.length()-1).compareToIgnoreCase("/")==0){
                            //need to remove the last slash!
                            currUrl = currUrl.substring(0,currUrl.length()-1);
                        }
                    }
                }
                String poiUrl = state.currentPoi.contact.website.toString().replace("http://", "");
                poiUrl = poiUrl.replace("https://","");
                if(poiUrl.length() > 0){
                    if(poiUrl.substring(poiUrl.length()-1).compareToIgnoreCase("/")==0){
                        //need to remove the last slash!
                        poiUrl = poiUrl.substring(0,poiUrl.length()-1);
                    }
                }
                if(currUrl != null && currUrl.compareToIgnoreCase(poiUrl) == 0){
                    //equal -> do nothing
                }else{
                    // Stops any pending load, hides the view behind the please-wait layout and
                    // lets LoadingWebViewClient swap them back when the page finishes.
                    wb.stopLoading();
                    LoadingWebViewClient cl = new LoadingWebViewClient(pw,wb);
                    wb.setWebViewClient(cl);
                    wb.setVisibility(View.INVISIBLE);
                    pw.setVisibility(View.VISIBLE);
                    // Loads the full address; the stripped form is only used for the comparison.
                    wb.loadUrl(state.currentPoi.contact.website.toString());
                }
                }
            }
    }

    /**
     * Brings page count, indicator and current page into line with whether the current POI has a
     * website. If the web page is already showing, the consent and load flow runs again so it
     * shows the new POI's site. Without a website the pager moves to page 0 before the count drops
     * to 1, so it isn't left on a page that no longer exists.
     */
    public final void refreshPages(){
        if(hasWebsite()){
            pageCount = 2;
            indicator.setVisibility(View.VISIBLE);
            if(pager.getCurrentItem()==1){
                showInternalWebsitePrompt();
            }
            adapter.notifyDataSetChanged();
            indicator.invalidate();
            pager.invalidate();
        }else{
            if(pager.getCurrentItem()>0){
                pager.setCurrentItem(0);
            }
            indicator.setVisibility(View.GONE);
            indicator.invalidate();
            pageCount = 1;
            adapter.notifyDataSetChanged();
            pager.invalidate();
        }
    }

    /**
     * True only in the camping or eighth variant and only when state, its current POI, the contact
     * and the website are all non-null. Callers check it before they dereference the website.
     */
    public final boolean hasWebsite(){
        if((AppUtils.isCampingVersion() || AppUtils.isVariantEight()) && state != null &&
                state.currentPoi != null && state.currentPoi.contact != null &&
                state.currentPoi.contact.website != null){
            return true;
        }else{
            return false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
            // Only the count is set here because the views come later. If state hasn't been
            // assigned yet, hasWebsite is false and the count stays 1 until refreshPages runs.
            if(hasWebsite()){
                pageCount = 2;
            }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Falls back to an empty info fragment when none was assigned, so page 0 and hasWebsite
        // always have an object to use.
        if(this.state == null){
            this.state = new PoiInfoFragment();
        }
        pager = (ViewPager) view.findViewById(R.id.pager);
        adapter = new PoiInfoFragmentPager.InfoPagerAdapter(getChildFragmentManager());
        pager.setAdapter(adapter);
        indicator = (CirclePageIndicator) view.findViewById(R.id.indicator);

        // In landscape the indicator's top margin is set to 5 dp, converted to pixels for this
        // display; layout params of other kinds are left alone.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            ViewGroup.LayoutParams params = indicator.getLayoutParams();
            if (params instanceof ViewGroup.MarginLayoutParams) {
                int spaceFifthDp = AppUtils.dpToPx(view.getContext(), 5);
                ((ViewGroup.MarginLayoutParams) params).topMargin = spaceFifthDp;
            }
        }
        indicator.setViewPager(pager);

        // Set on the indicator, which is bound to the pager just above. Selecting page 1 starts
        // the consent prompt and the website load.
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                if(position == 1){
                    showInternalWebsitePrompt();
                }
            }
        });

        // Returning true consumes the touch, so the pager can't be swiped while the info fragment
        // reports isTouching; otherwise the pager handles touches normally.
        pager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(state!= null && state.isTouching){
                    return true;
                }else {
                    return false;
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.poi_info_fragment_pager, container, false);
    }

    /**
     * Returns the shared info fragment for position 0 and a new WebViewFragment for position 1,
     * and reads its count from pageCount.
     */
    public final class InfoPagerAdapter extends FragmentStatePagerAdapter {

        public InfoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Tags the container with the position being created; loadPoiUrl looks up "pos1" to
            // reach the web page's views.
            container.setTag("pos" + position);
            return super.instantiateItem(container, position);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                // Returns the same state instance every time, so page 0 always shows the fragment
                // this class reads currentPoi from.
                if(state == null){
                    state = new PoiInfoFragment();
                }
                return state;
            }else{
                // Checked again here because the website may be missing; in that case page 1 gets
                // an empty url and title instead of a null dereference.
                if(hasWebsite()){
                    String url = state.currentPoi.contact.website.toString();

                    WebViewFragment fragment = new WebViewFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("url", url);
                    bundle.putString("title", "0");
                    fragment.setArguments(bundle);

                    return fragment;
                }else{
                    WebViewFragment fragment = new WebViewFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("url", "");
                    bundle.putString("title", "");
                    fragment.setArguments(bundle);

                    return fragment;
                }
            }
        }

        @Override
        public int getCount() {
            return pageCount;
        }
    }
}
