package de.calrenix.poibase.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

public class PagerContainer extends FrameLayout implements ViewPager.OnPageChangeListener {

    public ViewPager viewPager;
    public VerticalViewPager viewPagerVertical;

    public boolean landscape = false;           //flag based on screen orientation
    public boolean dragging = false;            //flag depending on scroll state
    public final Point centre = new Point();
    public final Point downPoint = new Point();
    public GestureDetector gestureDetector;


    public PagerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Lets children draw outside their own bounds.
        setClipChildren(false);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        //checking for screen orientation to assign correct viewPager
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            landscape = true;
        else landscape = false;

        gestureDetector = new GestureDetector(context, new TapConsumer());
    }

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();

        //initializing viewPagers/Verticals per respective portrait/landscape boolean
        try {
            // Orientation is fixed at construction, so only the matching pager field is ever set.
            // The other stays null, and every later use branches on landscape.
            if (landscape) {
                // The first child must be of the matching pager type; a failed cast or missing
                // child ends up as IllegalStateException.
                viewPagerVertical = (VerticalViewPager) getChildAt(0);
                viewPagerVertical.setOnPageChangeListener(this);
            } else {
                viewPager = (ViewPager) getChildAt(0);
                viewPager.setOnPageChangeListener(this);
            }
        } catch (Exception e) {
            throw new IllegalStateException("The root child of PagerContainer must be a ViewPager");
        }
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Tap halves and drag re-centring use this midpoint; e.g. 1080x1920 gives (540, 960).
        centre.x = w / 2;
        centre.y = h / 2;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public final boolean onTouchEvent(MotionEvent ev) {
        // Through TapConsumer this is true on the event that lifts a single tap, so that event
        // changes the page instead of being offset.
        boolean needsSwipeNav = gestureDetector.onTouchEvent(ev);
        if (needsSwipeNav) {                                        // if tapped single time
            if (!landscape) {                                       // portrait
                if (ev.getX() > centre.x) {                         // on right side of screen
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                    // go next
                } else {                                            // on left side of screen
                    viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                    //go back
                }
            } else {                                                //landscape
                if (ev.getY() > centre.y) {                          //on lower part
                    viewPagerVertical.setCurrentItem(viewPagerVertical.getCurrentItem() + 1);
                    // next
                } else {                                            // on upper part
                    viewPagerVertical.setCurrentItem(viewPagerVertical.getCurrentItem() - 1);
                    // previous
                }
            }
        } else {                                                    // in case view is scrolled
            int action = ev.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                downPoint.x = ((int) ev.getX());
                downPoint.y = ((int) ev.getY());
            }
            // The down point is kept for the whole gesture, so every event shifts as if the drag
            // began at the middle. E.g. a down at (100, 400) with centre (540, 960) moves each
            // event by (440, 560).
            ev.offsetLocation(centre.x - downPoint.x, centre.y - downPoint.y);              // re-center touch point to viewPager
        }
        // forward the event to the pager of the current orientation
        if (!landscape) {
            return viewPager.dispatchTouchEvent(ev);
        } else
            return viewPagerVertical.dispatchTouchEvent(ev);
    }

    public static final class TapConsumer extends GestureDetector.SimpleOnGestureListener {

        @Override
        public final boolean onSingleTapConfirmed(MotionEvent e) {
            return true;
        }

        @Override
        public final boolean onSingleTapUp(MotionEvent e) {             //register single tap
            return true;
        }
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Redraws only while the flag set in onPageScrollStateChanged is true.
        if (dragging)                                               //if view is dragged
            invalidate();
    }

    @Override
    public final void onPageScrollStateChanged(int position) {
        // any non-zero value means the pager is moving
        dragging = position != 0;
    }

    @Override
    public final void onPageSelected(int state) {
        //not in use right now
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public VerticalViewPager getViewPagerVertical() {
        return viewPagerVertical;
    }
}
