/*
 * Expand listener that keeps its adapter and row holder but overrides none of the base callbacks.
 */
package app.ui;

import com.github.aakira.expandablelayout.ExpandableLayoutListenerAdapter;

public final class ExpandStateListener extends ExpandableLayoutListenerAdapter {
	public final CampingInfoAdapter adapter;
	public final CampingInfoAdapter.CampingInfoViewHolder holder;

	public ExpandStateListener(CampingInfoAdapter adapter, CampingInfoAdapter.CampingInfoViewHolder holder) {
		this.adapter = adapter;
		this.holder = holder;
	}
}
