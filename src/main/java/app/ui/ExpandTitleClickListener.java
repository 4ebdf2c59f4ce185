/*
 * Lets a tap on a row's title open or close its expandable area.
 */
package app.ui;

import android.view.View;

public final class ExpandTitleClickListener implements View.OnClickListener {
	public final CampingInfoAdapter adapter;
	public final CampingInfoAdapter.CampingInfoViewHolder holder;

	public ExpandTitleClickListener(CampingInfoAdapter adapter, CampingInfoAdapter.CampingInfoViewHolder holder) {
		this.adapter = adapter;
		this.holder = holder;
	}

	@Override
	public final void onClick(View view) {
		// The same toggle as the arrow button, so both controls act alike.
		CampingInfoAdapter.toggleExpansion(adapter, holder.expandableLayout);
	}
}
