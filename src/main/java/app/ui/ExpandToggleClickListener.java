/*
 * Lets a tap on the arrow button open or close its row's expandable area.
 */
package app.ui;

import android.view.View;

public final class ExpandToggleClickListener implements View.OnClickListener {
	public final CampingInfoAdapter adapter;
	public final CampingInfoAdapter.CampingInfoViewHolder holder;

	public ExpandToggleClickListener(CampingInfoAdapter adapter, CampingInfoAdapter.CampingInfoViewHolder holder) {
		this.adapter = adapter;
		this.holder = holder;
	}

	@Override
	public final void onClick(View view) {
		// The adapter's toggle decides the direction from the layout's current position.
		CampingInfoAdapter.toggleExpansion(adapter, holder.expandableLayout);
	}
}
