/*
 * Backs an expandable list of offline package items owned by SelectOfflineActivity. Each group row
 * shows one item with an optional icon, its title, its size text and either a checkbox or a check
 * mark. Each group has exactly one child: a plain detail row with a green background. Group views
 * are recycled through an OfflineViewHolder stored as the view tag, so every branch resets
 * whatever state it changes. Tapping a child-type item toggles its checkbox, which writes back
 * into item.checked. If the item has no checked state, the tap marks it checked and returns to the
 * caller instead.
 */
package de.calrenix.poibase.gui;

import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.calrenix.poibase.R;

import java.util.ArrayList;

public final class OfflineListAdapter extends BaseExpandableListAdapter {
  public final SelectOfflineActivity activity;
  public final ArrayList<SelectOfflineActivity.PackageItem> groups;
  /**
   * Set from outside; in select mode a check-mark image replaces the checkbox.
   */
  public boolean selectMode = false;

  public OfflineListAdapter(SelectOfflineActivity activity, ArrayList<SelectOfflineActivity.PackageItem> thegroups) {
    this.activity = activity;
    this.groups = thegroups;
  }

  @Override
  public void registerDataSetObserver(DataSetObserver observer) {
		super.registerDataSetObserver(observer);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// The single child row stands for its group, so the group's item is returned.
		return this.groups.get(groupPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// All ids are 0; hasStableIds returns false to match.
		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return this.groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return this.groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		final SelectOfflineActivity.PackageItem item = (SelectOfflineActivity.PackageItem) getGroup(groupPosition);
		final OfflineViewHolder holder;
		// A new row is inflated, and its views cached in a holder, only when there is no view to
		// recycle.
		if (convertView == null) {
			LayoutInflater inf = this.activity.getLayoutInflater();
			convertView = inf.inflate(R.layout.select_ov_list_item, null);
			holder = new OfflineViewHolder();
			holder.icon = ((ImageView) convertView.findViewById(R.id.listicon));
			holder.label = ((TextView) convertView.findViewById(R.id.label));
			holder.detail = ((TextView) convertView.findViewById(R.id.detail));
			holder.checkBox = ((CheckBox) convertView.findViewById(R.id.checkbox_select));
			holder.checkMark = ((ImageView) convertView.findViewById(R.id.checkbox_checked));
			holder.iconLayout = ((LinearLayout) convertView.findViewById(R.id.layout_icon));
			convertView.setTag(holder);
		} else {
			holder = (OfflineViewHolder) convertView.getTag();
		}
		// The icon and its container collapse when the item has no drawable.
		if (item.icon != null) {
			holder.icon.setImageDrawable(item.icon);
			holder.icon.setVisibility(View.VISIBLE);
			holder.iconLayout.setVisibility(View.VISIBLE);
		} else {
			holder.icon.setVisibility(View.GONE);
			holder.iconLayout.setVisibility(View.GONE);
		}
		holder.label.setText(item.title);
		// The listener is detached first, so setChecked below cannot fire a listener that a
		// recycled row still holds from another item.
		holder.checkBox.setOnCheckedChangeListener(null);
		if (item.checked != null) {
			holder.checkBox.setChecked(item.checked.booleanValue());
			CompoundButton.OnCheckedChangeListener checkChangeListener = new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					int categoryId = item.id;
					String categoryTitle = item.title;
					// Keeps the model in step with the checkbox, so the state survives row
					// recycling.
					item.checked = Boolean.valueOf(isChecked);
				}
			};
			holder.checkBox.setOnCheckedChangeListener(checkChangeListener);
		}
		// The checkbox shows only for items that have a checked state and children; select mode
		// swaps it for the check mark.
		if (item.checked == null) {
			holder.checkBox.setVisibility(View.GONE);
			holder.checkMark.setVisibility(View.GONE);
		} else if (!item.hasChildren) {
			holder.checkBox.setVisibility(View.GONE);
			holder.checkMark.setVisibility(View.GONE);
		} else if (!this.selectMode) {
			holder.checkBox.setVisibility(View.VISIBLE);
			holder.checkMark.setVisibility(View.GONE);
		} else {
			holder.checkBox.setVisibility(View.GONE);
			holder.checkMark.setVisibility(View.VISIBLE);
		}
		if (item.isChild) {
			// The icon is visible here only if item.icon was non-null above, so its intrinsic
			// width can be read. The icon is flipped vertically and capped to a square of that
			// width.
			if (holder.icon.getVisibility() == View.VISIBLE) {
				holder.icon.setScaleY(-1.0F);
				holder.icon.setMaxWidth(item.icon.getIntrinsicWidth());
				holder.icon.setMaxHeight(item.icon.getIntrinsicWidth());
				holder.icon.setAdjustViewBounds(true);
			}
			View.OnClickListener oclk = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (item.checked != null) {
						holder.detail.setSingleLine(false);
						// Toggling the checkbox runs the listener set above, which updates
						// item.checked.
						holder.checkBox.setChecked(!holder.checkBox.isChecked());
					} else {
						item.checked = Boolean.valueOf(true);
						// An item without a checked state counts as a direct pick and ends the
						// selection.
						OfflineListAdapter.this.activity.returnToCaller(true);
					}
				}
			};
			convertView.setOnClickListener(oclk);
		} else {
			// Undoes the child-row styling, which a recycled view may still carry.
			holder.icon.setScaleY(1.0F);
			holder.icon.setMaxWidth(Integer.MAX_VALUE);
			holder.icon.setMaxHeight(Integer.MAX_VALUE);
			convertView.setOnClickListener(null);
			convertView.setClickable(false);
		}
		holder.detail.setText(item.sizeText);
		// Expanded rows use the app green, a white title and a light-gray detail (Color.LTGRAY).
		// Collapsed rows alternate white and #eeeeee by even or odd position, with a black title
		// and a gray detail; for example, position 3 gets #eeeeee.
		if (isExpanded) {
			convertView.setBackgroundColor(activity.getResources().getColor(R.color.poibase_green));
			holder.label.setTextColor(-1);
			holder.detail.setTextColor(-3355444);
			holder.detail.setSingleLine(false);
		} else {
			if (groupPosition % 2 == 0)convertView.setBackgroundColor(-1);
			else convertView.setBackgroundColor(Color.parseColor("#eeeeee"));
			holder.label.setTextColor(-16777216);
			holder.detail.setTextColor(-7829368);
			holder.detail.setSingleLine(false);
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inf = activity.getLayoutInflater();
			convertView = inf.inflate(R.layout.select_ov_list_detail_item, null);
		}
		// Detail rows always use the green of an expanded group row.
		convertView.setBackgroundColor(activity.getResources().getColor(R.color.poibase_green));

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	public static final class OfflineViewHolder {
		public ImageView icon;
		public TextView label;
		public TextView detail;
		public CheckBox checkBox;
		public ImageView checkMark;
		public LinearLayout iconLayout;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Every group has exactly one detail child.
		return 1;
	}
}
