// Stand-in for androidx.percentlayout.widget.PercentLayoutHelper (androidx.percentlayout, not
// served by any registry). Lets a ViewGroup's children size themselves and their margins as a
// fraction of the parent: layout_widthPercent, layout_heightPercent, layout_marginPercent and the
// per-side margin percents, and layout_aspectRatio. Written from the calls of PercentLinearLayout.
package androidx.percentlayout.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

public class PercentLayoutHelper {

    private final ViewGroup host;

    public PercentLayoutHelper(ViewGroup host) {
        if (host == null) throw new IllegalArgumentException("host must be non-null");
        this.host = host;
    }

    /** Layout params that carry a PercentLayoutInfo. */
    public interface PercentLayoutParams {
        PercentLayoutInfo getPercentLayoutInfo();
    }

    /** The percent values of one child (negative = not set) and the params they replaced. */
    public static class PercentLayoutInfo {
        public float widthPercent = -1f;
        public float heightPercent = -1f;
        public float leftMarginPercent = -1f;
        public float topMarginPercent = -1f;
        public float rightMarginPercent = -1f;
        public float bottomMarginPercent = -1f;
        public float startMarginPercent = -1f;
        public float endMarginPercent = -1f;
        public float aspectRatio = -1f;
        final ViewGroup.MarginLayoutParams preserved = new ViewGroup.MarginLayoutParams(0, 0);
        boolean widthTooSmall;
        boolean heightTooSmall;

        /** Sets width and height from the parent's size, keeping the original values. */
        public void fillLayoutParams(ViewGroup.LayoutParams params, int widthHint, int heightHint) {
            preserved.width = params.width;
            preserved.height = params.height;
            boolean widthFromRatio = (widthTooSmall || preserved.width == 0) && widthPercent < 0;
            boolean heightFromRatio = (heightTooSmall || preserved.height == 0) && heightPercent < 0;
            if (widthPercent >= 0) params.width = Math.round(widthHint * widthPercent);
            if (heightPercent >= 0) params.height = Math.round(heightHint * heightPercent);
            if (aspectRatio >= 0) {
                if (widthFromRatio) {
                    params.width = Math.round(params.height * aspectRatio);
                    widthTooSmall = true;
                }
                if (heightFromRatio) {
                    params.height = Math.round(params.width / aspectRatio);
                    heightTooSmall = true;
                }
            }
        }

        /** As fillLayoutParams, plus the margins. */
        public void fillMarginLayoutParams(View view, ViewGroup.MarginLayoutParams params, int widthHint, int heightHint) {
            fillLayoutParams(params, widthHint, heightHint);
            preserved.leftMargin = params.leftMargin;
            preserved.topMargin = params.topMargin;
            preserved.rightMargin = params.rightMargin;
            preserved.bottomMargin = params.bottomMargin;
            preserved.setMarginStart(params.getMarginStart());
            preserved.setMarginEnd(params.getMarginEnd());
            if (leftMarginPercent >= 0) params.leftMargin = Math.round(widthHint * leftMarginPercent);
            if (topMarginPercent >= 0) params.topMargin = Math.round(heightHint * topMarginPercent);
            if (rightMarginPercent >= 0) params.rightMargin = Math.round(widthHint * rightMarginPercent);
            if (bottomMarginPercent >= 0) params.bottomMargin = Math.round(heightHint * bottomMarginPercent);
            if (startMarginPercent >= 0) params.setMarginStart(Math.round(widthHint * startMarginPercent));
            if (endMarginPercent >= 0) params.setMarginEnd(Math.round(widthHint * endMarginPercent));
            if (view != null) params.resolveLayoutDirection(view.getLayoutDirection());
        }

        /** Puts back the width, height and margins that fill* replaced. */
        public void restoreMarginLayoutParams(ViewGroup.MarginLayoutParams params) {
            restoreLayoutParams(params);
            params.leftMargin = preserved.leftMargin;
            params.topMargin = preserved.topMargin;
            params.rightMargin = preserved.rightMargin;
            params.bottomMargin = preserved.bottomMargin;
            params.setMarginStart(preserved.getMarginStart());
            params.setMarginEnd(preserved.getMarginEnd());
        }

        public void restoreLayoutParams(ViewGroup.LayoutParams params) {
            if (!widthTooSmall) params.width = preserved.width;
            if (!heightTooSmall) params.height = preserved.height;
            widthTooSmall = false;
            heightTooSmall = false;
        }
    }

    /** Reads the percent attributes of a child's layout params; null when it has none. */
    public static PercentLayoutInfo getPercentLayoutInfo(Context context, AttributeSet attrs) {
        if (attrs == null) return null;
        PercentLayoutInfo info = null;
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            String name = attrs.getAttributeName(i);
            // Any attribute whose name ends in "Percent" is read here, whatever its namespace. One
            // not handled by the switch still creates an info with every value at -1, while the
            // library reads only its own styleable attributes.
            if (name == null || !(name.endsWith("Percent") || name.equals("layout_aspectRatio"))) continue;
            float value = fraction(context, attrs, i);
            if (value < 0) continue;
            if (info == null) info = new PercentLayoutInfo();
            switch (name) {
                case "layout_widthPercent": info.widthPercent = value; break;
                case "layout_heightPercent": info.heightPercent = value; break;
                // The stub applies attributes in the order the AttributeSet lists them, so a
                // layout_marginPercent that comes after a per-side percent overwrites it. In the
                // library, per-side percents always override layout_marginPercent.
                case "layout_marginPercent":
                    info.leftMarginPercent = value;
                    info.topMarginPercent = value;
                    info.rightMarginPercent = value;
                    info.bottomMarginPercent = value;
                    break;
                case "layout_marginLeftPercent": info.leftMarginPercent = value; break;
                case "layout_marginTopPercent": info.topMarginPercent = value; break;
                case "layout_marginRightPercent": info.rightMarginPercent = value; break;
                case "layout_marginBottomPercent": info.bottomMarginPercent = value; break;
                case "layout_marginStartPercent": info.startMarginPercent = value; break;
                case "layout_marginEndPercent": info.endMarginPercent = value; break;
                case "layout_aspectRatio": info.aspectRatio = value; break;
                default: break;
            }
        }
        return info;
    }

    /** A fraction attribute: "50%" is 0.5; a resource reference is resolved through the resources. */
    private static float fraction(Context context, AttributeSet attrs, int index) {
        int resId = attrs.getAttributeResourceValue(index, 0);
        if (resId != 0) {
            TypedValue value = new TypedValue();
            context.getResources().getValue(resId, value, true);
            if (value.type == TypedValue.TYPE_FRACTION) return value.getFraction(1f, 1f);
            if (value.type == TypedValue.TYPE_FLOAT) return value.getFloat();
            return -1f;
        }
        String raw = attrs.getAttributeValue(index);
        if (raw == null) return -1f;
        raw = raw.trim();
        try {
            if (raw.endsWith("%p")) return Float.parseFloat(raw.substring(0, raw.length() - 2)) / 100f;
            if (raw.endsWith("%")) return Float.parseFloat(raw.substring(0, raw.length() - 1)) / 100f;
            // A plain number such as "0.5" is accepted here, and so is a float resource above. The
            // library reads these attributes only as fractions via TypedArray.getFraction, which
            // throws for a non-fraction value.
            return Float.parseFloat(raw);
        } catch (NumberFormatException e) {
            return -1f;
        }
    }

    /** Reads a layout dimension as PercentLayoutParams.setBaseAttributes wants it, 0 when absent. */
    public static void fetchWidthAndHeight(ViewGroup.LayoutParams params, TypedArray array, int widthAttr, int heightAttr) {
        params.width = array.getLayoutDimension(widthAttr, 0);
        params.height = array.getLayoutDimension(heightAttr, 0);
    }

    /** Turns each child's percents into sizes for the parent's measure specs (less the padding). */
    public void adjustChildren(int widthMeasureSpec, int heightMeasureSpec) {
        int widthHint = View.MeasureSpec.getSize(widthMeasureSpec) - host.getPaddingLeft() - host.getPaddingRight();
        int heightHint = View.MeasureSpec.getSize(heightMeasureSpec) - host.getPaddingTop() - host.getPaddingBottom();
        for (int i = 0, n = host.getChildCount(); i < n; i++) {
            View child = host.getChildAt(i);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            PercentLayoutInfo info = infoOf(params);
            if (info == null) continue;
            if (params instanceof ViewGroup.MarginLayoutParams) {
                info.fillMarginLayoutParams(child, (ViewGroup.MarginLayoutParams) params, widthHint, heightHint);
            } else {
                info.fillLayoutParams(params, widthHint, heightHint);
            }
        }
    }

    /** Puts back each child's own params after layout. */
    public void restoreOriginalParams() {
        for (int i = 0, n = host.getChildCount(); i < n; i++) {
            ViewGroup.LayoutParams params = host.getChildAt(i).getLayoutParams();
            PercentLayoutInfo info = infoOf(params);
            if (info == null) continue;
            if (params instanceof ViewGroup.MarginLayoutParams) {
                info.restoreMarginLayoutParams((ViewGroup.MarginLayoutParams) params);
            } else {
                info.restoreLayoutParams(params);
            }
        }
    }

    /**
     * Where a percent size came out smaller than its child's content (MEASURED_STATE_TOO_SMALL),
     * lets that child wrap its content instead; true when the parent must measure again.
     */
    public boolean handleMeasuredStateTooSmall() {
        boolean needsSecondMeasure = false;
        for (int i = 0, n = host.getChildCount(); i < n; i++) {
            View child = host.getChildAt(i);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            PercentLayoutInfo info = infoOf(params);
            if (info == null) continue;
            if (info.widthPercent >= 0 && info.preserved.width == ViewGroup.LayoutParams.WRAP_CONTENT
                    && (child.getMeasuredWidthAndState() & View.MEASURED_STATE_MASK) == View.MEASURED_STATE_TOO_SMALL) {
                needsSecondMeasure = true;
                info.widthTooSmall = true;
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            if (info.heightPercent >= 0 && info.preserved.height == ViewGroup.LayoutParams.WRAP_CONTENT
                    && (child.getMeasuredHeightAndState() & View.MEASURED_STATE_MASK) == View.MEASURED_STATE_TOO_SMALL) {
                needsSecondMeasure = true;
                info.heightTooSmall = true;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
        }
        return needsSecondMeasure;
    }

    private static PercentLayoutInfo infoOf(ViewGroup.LayoutParams params) {
        return params instanceof PercentLayoutParams ? ((PercentLayoutParams) params).getPercentLayoutInfo() : null;
    }
}
