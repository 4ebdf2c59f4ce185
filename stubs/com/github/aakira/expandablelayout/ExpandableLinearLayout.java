// Stand-in for com.github.aakira.expandablelayout.ExpandableLinearLayout (ExpandableLayout library,
// not served by any registry). A LinearLayout that shows either its whole content (expanded) or
// only its first closePosition pixels (collapsed, 0 by default), moving between the two at once or
// with an animator, and telling its ExpandableLayoutListener. Written from the app's calls.
package com.github.aakira.expandablelayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

public class ExpandableLinearLayout extends LinearLayout {

    private long duration = 300L;
    private TimeInterpolator interpolator = new LinearInterpolator();
    private boolean expanded;
    private boolean inRecyclerView;
    private boolean animating;
    private int closePosition;
    private int layoutSize;
    /** The size along the orientation while animating or after move(); -1: follow expanded. */
    private int currentSize = -1;
    private ExpandableLayoutListener listener;

    public ExpandableLinearLayout(Context context) {
        this(context, null);
    }

    public ExpandableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only ael_duration and ael_expanded are read here. Other XML attributes the library
        // takes, such as ael_interpolator and ael_orientation, are ignored.
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                String name = attrs.getAttributeName(i);
                if ("ael_duration".equals(name)) {
                    duration = attrs.getAttributeIntValue(i, (int) duration);
                } else if ("ael_expanded".equals(name)) {
                    expanded = attrs.getAttributeBooleanValue(i, false);
                }
            }
        }
    }

    private boolean isVertical() {
        return getOrientation() == VERTICAL;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure the full content along the orientation, then show as much of it as the state says.
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        if (isVertical()) {
            super.onMeasure(widthMeasureSpec, unspecified);
            layoutSize = getMeasuredHeight();
            setMeasuredDimension(getMeasuredWidth(), shownSize());
        } else {
            super.onMeasure(unspecified, heightMeasureSpec);
            layoutSize = getMeasuredWidth();
            setMeasuredDimension(shownSize(), getMeasuredHeight());
        }
    }

    private int shownSize() {
        if (currentSize >= 0) return currentSize;
        return expanded ? layoutSize : Math.min(closePosition, layoutSize);
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }

    public void setInterpolator(TimeInterpolator interpolator) {
        this.interpolator = interpolator;
    }

    public TimeInterpolator getInterpolator() {
        return interpolator;
    }

    public void setListener(ExpandableLayoutListener listener) {
        this.listener = listener;
    }

    /** In a RecyclerView the full size is measured again on every bind, as onMeasure does here. */
    public void setInRecyclerView(boolean inRecyclerView) {
        this.inRecyclerView = inRecyclerView;
    }

    public boolean isInRecyclerView() {
        return inRecyclerView;
    }

    public void setExpanded(boolean expanded) {
        if (animating) return;
        this.expanded = expanded;
        currentSize = -1;
        requestLayout();
    }

    public boolean isExpanded() {
        return expanded;
    }

    public boolean isAnimating() {
        return animating;
    }

    public void setClosePosition(int closePosition) {
        this.closePosition = closePosition;
        requestLayout();
    }

    public int getClosePosition() {
        return closePosition;
    }

    /** The full content size along the orientation, as last measured. */
    public int getLayoutSize() {
        return layoutSize;
    }

    /** The size now shown along the orientation. */
    public int getCurrentPosition() {
        return isVertical() ? getMeasuredHeight() : getMeasuredWidth();
    }

    public void toggle() {
        toggle(duration, interpolator);
    }

    public void toggle(long duration, TimeInterpolator interpolator) {
        if (closePosition < getCurrentPosition()) {
            collapse(duration, interpolator);
        } else {
            expand(duration, interpolator);
        }
    }

    public void expand() {
        expand(duration, interpolator);
    }

    public void expand(long duration, TimeInterpolator interpolator) {
        if (animating) return;
        if (duration <= 0) {
            move(layoutSize, duration, interpolator);
            return;
        }
        createExpandAnimator(getCurrentPosition(), layoutSize, duration, interpolator).start();
    }

    public void collapse() {
        collapse(duration, interpolator);
    }

    public void collapse(long duration, TimeInterpolator interpolator) {
        if (animating) return;
        if (duration <= 0) {
            move(closePosition, duration, interpolator);
            return;
        }
        createExpandAnimator(getCurrentPosition(), closePosition, duration, interpolator).start();
    }

    /** Moves to position at once (duration <= 0) or with an animator. */
    public void move(int position, long duration, TimeInterpolator interpolator) {
        if (animating || position < 0 || position > layoutSize) return;
        if (duration > 0) {
            createExpandAnimator(getCurrentPosition(), position, duration, interpolator).start();
            return;
        }
        boolean opening = position > closePosition;
        if (listener != null) {
            if (opening) listener.onPreOpen(); else listener.onPreClose();
        }
        expanded = opening;
        currentSize = position == layoutSize || position == closePosition ? -1 : position;
        requestLayout();
        if (listener != null) {
            if (opening) listener.onOpened(); else listener.onClosed();
        }
    }

    /** An animator that moves the shown size from one position to another; start() runs it. */
    public ValueAnimator createExpandAnimator(final int from, final int to, long duration, TimeInterpolator interpolator) {
        final ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(duration);
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentSize = (Integer) animation.getAnimatedValue();
                requestLayout();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
                if (listener == null) return;
                listener.onAnimationStart();
                if (to == layoutSize) {
                    listener.onPreOpen();
                } else if (to == closePosition) {
                    listener.onPreClose();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                expanded = to > closePosition;
                currentSize = to == layoutSize || to == closePosition ? -1 : to;
                requestLayout();
                if (listener == null) return;
                listener.onAnimationEnd();
                if (to == layoutSize) {
                    listener.onOpened();
                } else if (to == closePosition) {
                    listener.onClosed();
                }
            }
        });
        return animator;
    }
}
