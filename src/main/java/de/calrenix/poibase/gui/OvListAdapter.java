/*
 * Backs an expandable list of POI categories for SelectOvActivity, using the same row layout as
 * the offline package list. Group rows show a category's icon, name and display name. A checkbox
 * appears only on a child-type category that has a selected state and sub-items and is not marked
 * unselectable. A checked box is accepted only if the category's POI in IconCaches.poiIconCache is
 * absent or readable, or if the app is the camping version; otherwise the box reverts and a dialog
 * explains why. Each group has exactly one child detail row, and recycled rows are restyled
 * through OvViewHolder on every bind.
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
import android.widget.TextView;

import de.calrenix.poibase.R;

import java.util.ArrayList;

import app.poi.data.Poi;
import app.routing.AppUtils;
import iconcache.IconCaches;

public final class OvListAdapter extends BaseExpandableListAdapter {
	public final SelectOvActivity activity;
	public final ArrayList<SelectOvActivity.CategoryItem> groups;
	/**
	 * When true, eligible rows show a check-mark image instead of the checkbox.
	 */
	public boolean selectMode = false;

	public OvListAdapter(SelectOvActivity activity, ArrayList<SelectOvActivity.CategoryItem> thegroups) {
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
		final SelectOvActivity.CategoryItem item = (SelectOvActivity.CategoryItem) getGroup(groupPosition);
		final OvViewHolder holder;
		// The row's views are inflated and cached only when there is nothing to recycle.
		if (convertView == null) {
			LayoutInflater inf = activity.getLayoutInflater();
			convertView = inf.inflate(R.layout.select_ov_list_item, null);
			holder = new OvViewHolder();
			holder.icon = ((ImageView) convertView.findViewById(R.id.listicon));
			holder.label = ((TextView) convertView.findViewById(R.id.label));
			holder.detail = ((TextView) convertView.findViewById(R.id.detail));
			holder.checkBox = ((CheckBox) convertView.findViewById(R.id.checkbox_select));
			holder.checkMark = ((ImageView) convertView.findViewById(R.id.checkbox_checked));
			convertView.setTag(holder);
		} else {
			holder = (OvViewHolder) convertView.getTag();
		}
		holder.icon.setImageDrawable(item.icon);
		holder.label.setText(item.name);
		// Cleared before setChecked, so a recycled row's listener for another item cannot fire.
		holder.checkBox.setOnCheckedChangeListener(null);
		if (item.selected != null) {
			holder.checkBox.setChecked(item.selected.booleanValue());
			CompoundButton.OnCheckedChangeListener checkChangeListener = new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					int categoryId = item.categoryId;
					String categoryTitle = item.name;
					Poi poi = IconCaches.poiIconCache.get(categoryId);

					// A category with no cached POI is accepted as well.
					if (poi == null || poi.isReadable || AppUtils.isCampingVersion()) {
						item.selected = Boolean.valueOf(isChecked);
					} else {
						// The listener is detached while the stored value is restored, so the
						// revert fires no further callback.
						holder.checkBox.setOnCheckedChangeListener(null);
						holder.checkBox.setChecked(item.selected.booleanValue());
						holder.checkBox.setOnCheckedChangeListener(this);
						AppUtils.showInfoDialogOnMain(OvListAdapter.this.activity.getString(R.string.category_is_not_activated));
					}
				}

			};
			holder.checkBox.setOnCheckedChangeListener(checkChangeListener);
		}
		// The checkbox rules apply only to child categories; other rows never show a checkbox or
		// check mark.
		if (item.isChild) {
			if (item.selected == null) {
				holder.checkBox.setVisibility(View.GONE);
				holder.checkMark.setVisibility(View.GONE);
			} else if (!item.hasSubItems) {
				holder.checkBox.setVisibility(View.GONE);
				holder.checkMark.setVisibility(View.GONE);
			} else if ((item.selectable != null) && (!item.selectable.booleanValue())) {
				holder.checkBox.setVisibility(View.GONE);
				holder.checkMark.setVisibility(View.GONE);
			} else if (!this.selectMode) {
				holder.checkBox.setVisibility(View.VISIBLE);
				holder.checkMark.setVisibility(View.GONE);
			} else {
				holder.checkBox.setVisibility(View.GONE);
				holder.checkMark.setVisibility(View.VISIBLE);
			}
		} else {
			holder.checkBox.setVisibility(View.GONE);
			holder.checkMark.setVisibility(View.GONE);
		}
		if (item.isChild) {
			// Child rows need a non-null icon here, because its intrinsic width caps both
			// dimensions; the icon is also flipped vertically.
			holder.icon.setScaleY(-1.0F);
			holder.icon.setMaxWidth(item.icon.getIntrinsicWidth());
			holder.icon.setMaxHeight(item.icon.getIntrinsicWidth());
			holder.icon.setAdjustViewBounds(true);
			View.OnClickListener oclk = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (item.selected != null) {
						holder.detail.setSingleLine(false);
						// This goes through the checkbox listener, so the readability check above
						// still applies.
						holder.checkBox.setChecked(!holder.checkBox.isChecked());
					} else {
						Poi poi = IconCaches.poiIconCache.get(item.categoryId);
						// A pick without a selected state is refused for a cached category that is
						// not editable; an uncached category is accepted.
						if ((poi != null) && (!poi.isEditable)) {
							AppUtils.showInfoDialogOnMain(activity.getString(R.string.category_read_only));
						} else {
							item.selected = Boolean.valueOf(true);
							// Records the pick and hands it back through returnToCaller.
							activity.returnToCaller(true);
						}
					}
				}
			};
			convertView.setOnClickListener(oclk);
		} else {
			// Resets the child styling, which a recycled view may still carry.
			holder.icon.setScaleY(1.0F);
			holder.icon.setMaxWidth(Integer.MAX_VALUE);
			holder.icon.setMaxHeight(Integer.MAX_VALUE);
			convertView.setOnClickListener(null);
			convertView.setClickable(false);
		}
		holder.detail.setText(item.displayName);
		// Expanded rows use the app green, a white name and a light-gray detail. Collapsed rows
		// alternate white and #eeeeee, with a black name and a gray detail; for example, position
		// 2 is white.
		if (isExpanded) {
			convertView.setBackgroundColor(activity.getResources().getColor(R.color.poibase_green));
			holder.label.setTextColor(-1);
			holder.detail.setTextColor(-3355444);
			holder.detail.setSingleLine(false);
		} else {
			if (groupPosition % 2 == 0)
				convertView.setBackgroundColor(-1);
			else
				convertView.setBackgroundColor(Color.parseColor("#eeeeee"));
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
		// Detail rows always use the green of an expanded group.
		convertView.setBackgroundColor(activity.getResources().getColor(R.color.poibase_green));
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	public static final class OvViewHolder {
		public ImageView icon;
		public TextView label;
		public TextView detail;
		public CheckBox checkBox;
		public ImageView checkMark;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Each group has exactly one detail child.
		return 1;
	}
}
