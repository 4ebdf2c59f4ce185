/*
 * LinearLayout that sizes its children from percentage attributes through PercentLayoutHelper.
 * Children get PercentLayoutParams, which carry the parsed percent info. Each measure pass first
 * rewrites the child params from the percentages, and each layout pass restores the original
 * params afterwards. That order keeps the percentages applied to the XML values, never to already
 * adjusted ones.
 */
package de.calrenix.poibase.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.percentlayout.widget.PercentLayoutHelper;

public class PercentLinearLayout extends LinearLayout {

    public final PercentLayoutHelper percentHelper
            = new PercentLayoutHelper(this);

    public PercentLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Restores the children's original params so the next onMeasure starts from the XML sizes
        // and does not compound earlier adjustments.
        percentHelper.restoreOriginalParams();
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        percentHelper.adjustChildren(widthMeasureSpec, heightMeasureSpec);      //resizing the child views based on the values set
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);                   //through xml (percentSize attributes)
        // When a child ended up too small for its content, the helper reverts that child to
        // wrap-content and returns true, so the layout has to measure again.
        if (percentHelper.handleMeasuredStateTooSmall()) {                      //auto-adjustments overridden
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public final LinearLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Returning the custom params is what lets child XML carry percentage attributes; plain
        // LinearLayout params would drop them.
        return new PercentLinearLayout.PercentLayoutParams(getContext(), attrs);
    }

    public static final class PercentLayoutParams extends LinearLayout.LayoutParams implements PercentLayoutHelper.PercentLayoutParams {

        public final PercentLayoutHelper.PercentLayoutInfo percentInfo;

        public PercentLayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            // Parsed from the same attribute set as the ordinary layout params.
            percentInfo = PercentLayoutHelper
                    .getPercentLayoutInfo(c, attrs);
        }

        @Override
        public final void setBaseAttributes(TypedArray a, int widthAttr, int heightAttr) {
            // Reads the width and height with a default of 0, so a child that omits layout_width
            // or layout_height still inflates instead of failing.
            width = a
                    .getLayoutDimension(widthAttr, 0);
            height = a
                    .getLayoutDimension(heightAttr, 0);
        }

        @Override
        public final PercentLayoutHelper.PercentLayoutInfo getPercentLayoutInfo() {
            return percentInfo;
        }
    }
}
