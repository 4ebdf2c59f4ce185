package app.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws the theme's list divider under each visible child and reserves room for it below each
 * item.
 */
public final class DividerItemDecoration extends RecyclerView.ItemDecoration {

	public static final int[] ATTRS = new int[] { android.R.attr.listDivider };

	public final Drawable divider;

	public DividerItemDecoration(Context context) {
		// Reads the divider drawable from the current theme's listDivider attribute and then
		// recycles the attribute array.
		final TypedArray styledAttributes = context.obtainStyledAttributes(ATTRS);
		divider = styledAttributes.getDrawable(0);
		styledAttributes.recycle();
	}

	@Override
	public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		super.getItemOffsets(outRect, view, parent, state);
		// Replaces any offsets set by the base class with only a bottom gap as tall as the
		// divider.
		outRect.set(0, 0, 0, divider.getIntrinsicHeight());
	}

	@Override
	public final void onDraw(Canvas c, RecyclerView parent) {
		final int left = parent.getPaddingLeft();
		// The divider spans the list's width inside its left and right padding.
		final int right = parent.getWidth() - parent.getPaddingRight();

		final int childCount = parent.getChildCount();
		for (int i = 0; i < childCount; i++) {
			final View child = parent.getChildAt(i);

			final RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
			// Example: child bottom 100, bottom margin 4, divider height 2 gives top 104 and
			// bottom 106.
			final int top = child.getBottom() + layoutParams.bottomMargin;
			final int bottom = top + divider.getIntrinsicHeight();

			divider.setBounds(left, top, right, bottom);
			divider.draw(c);
		}
	}
}
