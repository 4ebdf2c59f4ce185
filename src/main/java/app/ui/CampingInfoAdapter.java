/*
 * Adapter that shows one row per info item. Each row has a title, a colour and an expandable area
 * that holds the item's own content view. The starting expanded state per position comes from the
 * items. Taps on the title or the arrow both lead to toggleExpansion, which moves the layout to
 * closed or open, and the arrow's rotation reflects the state when the row is bound.
 */
package app.ui;

import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.aakira.expandablelayout.ExpandableLinearLayout;

import common.BitUtils;

import androidx.core.content.ContextCompat;

import de.calrenix.poibase.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the contents of the campinginfo
 */
public final class CampingInfoAdapter extends RecyclerView.Adapter {

	public final List<CampingInfoItem> items;
	/**
	 * Filled once in the constructor from each item's default, keyed by position.
	 */
	public final SparseBooleanArray expandedStates = new SparseBooleanArray();
	/**
	 * Set in onCreateViewHolder and used in onBindViewHolder, so a holder must be created before
	 * any bind.
	 */
	public Context context;

	public CampingInfoAdapter(ArrayList<CampingInfoItem> content) {
		super();
		items = content;
		for (int i = 0; i < items.size(); i++)
			expandedStates.append(i, items.get(i).expandedByDefault);
	}

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		this.context = parent.getContext();
		return new CampingInfoViewHolder(
				LayoutInflater.from(this.context).inflate(R.layout.campinginfo_recycler_view_list_row, parent, false));
	}

	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		final CampingInfoViewHolder viewHolder = (CampingInfoViewHolder) holder;
		final CampingInfoItem item = items.get(position);
		// The content view is moved into this holder, so holders are kept from being reused for
		// other positions.
		viewHolder.setIsRecyclable(false);

		viewHolder.titleView.setText(item.title);

		if(item.content != null) {
			ExpandableLinearLayout container = viewHolder.expandableLayout;
			LinearLayout contentContainer = container.findViewById(R.id.layout_dynamic);

			// A content view can only have one parent. It is detached first, and that parent must
			// be a LinearLayout or the cast fails.
			if(item.content.getParent() != null)
				((LinearLayout)item.content.getParent()).removeView(item.content);

			contentContainer.addView(item.content);
		}

		// The item colours are resource ids, resolved through the context.
		viewHolder.itemView.setBackgroundColor(ContextCompat.getColor(context, item.titleColor));

		final ExpandableLinearLayout expandableLayout = viewHolder.expandableLayout;
		expandableLayout.setInRecyclerView(true);
		expandableLayout.setBackgroundColor(ContextCompat.getColor(context, item.backgroundColor));
		expandableLayout.setInterpolator(item.interpolator);
		expandableLayout.setExpanded(expandedStates.get(position));
		expandableLayout.setListener(new ExpandStateListener(this, viewHolder));

		final RelativeLayout arrowButton = viewHolder.arrowButton;
		// An expanded row shows the arrow turned 180 degrees.
		arrowButton.setRotation(expandedStates.get(position) ? 180f : 0f);
		arrowButton.setOnClickListener(new ExpandToggleClickListener(this, viewHolder));

		viewHolder.titleView.setOnClickListener(new ExpandTitleClickListener(this, viewHolder));
	}

	@Override
	public final int getItemCount() {
		return items.size();
	}

	public static void toggleExpansion(CampingInfoAdapter adapter, ExpandableLinearLayout layout) {
		long duration = layout.getDuration();
		TimeInterpolator interpolator = layout.getInterpolator();
		// When the current position is past the close position, it moves there; otherwise it moves
		// to the full layout size. Nothing happens while animating. A duration of 0 or less moves
		// at once instead of starting an animator.
		boolean expanded = layout.getClosePosition() < layout.getCurrentPosition();
		// Example: with close position 0 and current position 300, the layout counts as expanded
		// and animates from 300 down to 0.
		if (expanded) {
			if (!layout.isAnimating()) {
				if (duration <= 0) {
					layout.move(layout.getClosePosition(), duration, interpolator);
				} else {
					layout.createExpandAnimator(layout.getCurrentPosition(), layout.getClosePosition(), duration, interpolator).start();
				}
			}
		} else {
			if (!layout.isAnimating()) {
				if (duration <= 0) {
					layout.move(layout.getLayoutSize(), duration, interpolator);
				}
				else {
					layout.createExpandAnimator(layout.getCurrentPosition(), layout.getLayoutSize(), duration, interpolator).start();
				}
			}
		}
	}

	/**
	 * Makes a 300 ms rotation animator for the arrow from startVal to endVal. The caller must
	 * start it.
	 */
	public static ObjectAnimator createArrowAnimator(RelativeLayout view, float startVal, float endVal) {
		ObjectAnimator rotateAnimator = ObjectAnimator.ofFloat(view, "rotation", startVal, endVal);
		rotateAnimator.setDuration(300L);
		rotateAnimator
				.setInterpolator(BitUtils.fromInt(8));
		return rotateAnimator;
	}

	/**
	 * Finds the title, the arrow button and the expandable area in the inflated row once, so bind
	 * does no lookups.
	 */
	public static final class CampingInfoViewHolder extends RecyclerView.ViewHolder {
		public final TextView titleView;
		public final RelativeLayout arrowButton;
		public final ExpandableLinearLayout expandableLayout;

		public CampingInfoViewHolder(View itemView) {
			super(itemView);
			titleView = itemView.findViewById(R.id.textView);
			arrowButton = itemView.findViewById(R.id.button);
			expandableLayout = itemView.findViewById(R.id.expandableLayout);
		}
	}
}
