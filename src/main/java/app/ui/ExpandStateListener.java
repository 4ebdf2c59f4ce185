package app.ui;

import androidx.datastore.preferences.protobuf.m_2;

/**
 * Created on each bind and set as the expandable layout's listener. It only keeps adapter and
 * holder.
 */
public final class ExpandStateListener extends m_2 {
	public final CampingInfoAdapter adapter;
	public final CampingInfoAdapter.CampingInfoViewHolder holder;

	public ExpandStateListener(CampingInfoAdapter adapter, CampingInfoAdapter.CampingInfoViewHolder holder) {
		this.adapter = adapter;
		this.holder = holder;
	}
}
