/*
 * Resizes a FontFitTextView on each global layout pass so its current text fills the width inside
 * the horizontal padding. A binary search over text sizes runs on the view's own measuring paint,
 * and the result is then capped at the height inside the vertical padding.
 */
package app.routing;

import android.view.ViewTreeObserver;

import de.calrenix.poibase.custom.FontFitTextView;

public final class FontFitLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final FontFitTextView fontFitTextView;

    public FontFitLayoutListener(FontFitTextView fontFitTextView) {
        this.fontFitTextView = fontFitTextView;
    }

    @Override
    public final void onGlobalLayout() {
        FontFitTextView textView = this.fontFitTextView;
        int measuredWidth  = textView.getMeasuredWidth();
        int measuredHeight = textView.getMeasuredHeight();
        String text        = textView.getText().toString();

        // A width of zero means the view has not been measured yet, so the size stays unchanged
        // until a later pass.
        if (measuredWidth > 0) {
            int availableWidth = (measuredWidth - textView.getPaddingLeft()) - textView.getPaddingRight();
            // Copying the view's paint keeps typeface and style, so the measurements match what is
            // drawn.
            textView.paint.set(textView.getPaint());
            // binary search for the largest text size whose width still fits
            float high    = 500.0f;
            float low     = 2.0f;
            float target  = 0.5f;
            float mid;
            // The 498 px range halves on each pass, so ten passes run before it drops to about
            // 0.49. low ends as the largest size tried that is narrower than the width, or 2 if
            // none fits.
            for (float s = high - low; s > target; s = high - low) {
                mid = (high + low) / 2.0f;
                textView.paint.setTextSize(mid);
                if (textView.paint.measureText(text) >= ((float) availableWidth)) {
                    high = mid;
                } else {
                    low  = mid;
                }
            }
            mid                   = (float) measuredHeight;
            float paddingHeight   = mid - (((float) Math.abs(textView.getPaddingTop())) + ((float) Math.abs(textView.getPaddingBottom())));
            // Example: a height of 40 with 4 px top and bottom padding caps a width fit of 45 at
            // 32; unit 0 is pixels.
            float finalSize       = low > paddingHeight ? paddingHeight : low;
            textView.getTextSize();
            textView.setTextSize(0, finalSize);
        }
    }
}
