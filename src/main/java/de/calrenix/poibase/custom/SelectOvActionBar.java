/*
 * Variant of CustomActionBar that inflates a different layout. It applies the title and
 * back-button flag, read by the inherited constructor, through setContent.
 */
package de.calrenix.poibase.custom;

import android.content.Context;
import android.util.AttributeSet;

import de.calrenix.poibase.R;

public class SelectOvActionBar extends CustomActionBar {

	public SelectOvActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final void inflateLayout() {
		contentView = inflate(getContext(), R.layout.selectov_actionbar, null);
		addView(contentView);
		setContent(contentView);
	}
}
