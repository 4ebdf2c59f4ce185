/*
 * Action bar frame that reads a title and a back-button flag from XML attributes, then inflates
 * its layout and shows them. The constructor reads the attributes and calls inflateLayout, which
 * adds the content view and calls updateHeader. updateHeader stores both values and runs
 * setContent, which shows or hides the back button, posts ExpandTouchArea or ClearTouchArea to the
 * button's parent, and writes the title. updateHeader, setNewAttrs and setContent all need
 * contentView, which inflateLayout sets.
 */
package de.calrenix.poibase.custom;

import attrs.BitUtils;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import de.calrenix.poibase.R;

public class CustomActionBar extends FrameLayout {

	public String title;
	public boolean showBackButton;
	public View contentView;

	public CustomActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.getTheme().obtainStyledAttributes(
				attrs, BitUtils.CUSTOM_ACTION_BAR_ATTRS, 0, 0);                     //converting attribute-sets into arrays

		try {
			// Index 1 of the attribute array is the back-button flag (false when absent) and index
			// 0 is the title, which is null when absent.
			showBackButton = a.getBoolean(1, false);
			title = a.getString(0);
		} finally {
			// Recycled in finally so the array is handed back even if reading an attribute throws.
			a.recycle();
		}
		inflateLayout();
	}

	public void inflateLayout() {
		contentView = inflate(getContext(), R.layout.custom_actionbar, null);
		addView(contentView);
		updateHeader(title, showBackButton);
	}

	public final void updateHeader(String title, boolean showBackButton) {
		this.showBackButton = showBackButton;
		this.title = title;
		// Re-applies the stored values to the current layout; this only works after inflateLayout
		// has set contentView.
		setContent(contentView);
	}

	public void setContent(View contentView) {
		Button back_btn = contentView.findViewById(R.id.back_button);

		if (showBackButton) {
			back_btn.setVisibility(View.VISIBLE);
			final View parent = (View) back_btn.getParent();
			// Posted so the expansion runs after the next layout pass, when the button's hit rect
			// holds real bounds.
			parent.post(new ExpandTouchArea(parent, back_btn));

		} else {
			back_btn.setVisibility(View.GONE);
			final View parent = (View) back_btn.getParent();
			parent.post(new ClearTouchArea(parent, back_btn));
		}

		// The back button is looked up inside contentView, but the label is searched in the whole
		// bar, and a missing label is simply skipped.
		TextView textLabel = findViewById(R.id.textLabel);
		if (textLabel != null)
			textLabel.setText(title);                                                   //setting the title if the label exists
	}

	/**
	 * Changes only the back-button state; the stored title is shown again unchanged.
	 */
	public void setNewAttrs(boolean backButton) {
		this.showBackButton = backButton;
		setContent(contentView);
	}

	/**
	 * Camping-info filter menus, in the order of the filter levels 1 to 4 (a level is the
	 * ordinal plus one; level 4 is no camping filter).
	 */
	public enum FilterMenuType {
		NORMAL, PITCH, CARAVANMARKS, NONE
	}
}
