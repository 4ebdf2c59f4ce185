/*
 * Expandable list adapter that shows one row per route group from a shared CopyOnWriteArrayList,
 * with exactly one child per group. Group rows show a position number, an HTML label, the duration
 * and the distance. An expanded group is highlighted and lets its detail text wrap, while
 * collapsed rows alternate between white and a second-row colour. The child row is a green view
 * that holds no data. Row views are reused through convertView, with a RouteItemViewHolder stored
 * as the view's tag, so subviews are looked up only when a row is first inflated.
 */
package de.calrenix.poibase.gui;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.routing.GeoUtils;

import de.calrenix.poibase.R;

import app.routing.PoiEditState;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

public final class RouteListAdapter extends BaseExpandableListAdapter {

    /**
     * The list is held by reference, not copied; whoever changes it must call notifyDataSetChanged
     * so the list view picks up the new counts.
     */
    public final CopyOnWriteArrayList<RouteGroup> groups;

    /**
     * Supplies the inflater, the resources and the sortAscending flag that controls row numbering.
     */
    public final RouteActivity activity;

    public RouteListAdapter(final RouteActivity a, final CopyOnWriteArrayList<RouteGroup> g) {
        this.activity = a;
        this.groups = g;
    }

    @Override
    public final View getChildView(final int groupPosition, final int childPosition,
                                   final boolean isLastChild, final View convertView,
                                   final ViewGroup parent) {
        View view = convertView;
        final RouteActivity self = activity;
        if (view == null) {
            final LayoutInflater inflater = self.getLayoutInflater();
            view = inflater.inflate(R.layout.poi_list_detail_item, null);
        }

        final RouteGroup g = (RouteGroup) getGroup(groupPosition);

        // The child always gets the selected-row green with no padding, the same background an
        // expanded group row receives.
        view.setBackgroundColor(self.getResources().getColor(R.color.green_list_selected));
        view.setPadding(0, 0, 0, 0);
        return view;
    }

    @Override
    public final View getGroupView(final int groupPosition, final boolean isExpanded,
                                   final View convertView, final ViewGroup parent) {
        View view = convertView;
        final RouteActivity self = activity;
        if (view == null) {
            final LayoutInflater inflater = self.getLayoutInflater();
            view = inflater.inflate(R.layout.route_route_list_item, null);
            // The holder is created only when a row is inflated; reused views bring their holder
            // along in the tag.
            final RouteItemViewHolder itemHolder = new RouteItemViewHolder();
            final ImageView imgV = view.findViewById(R.id.poiicon);
            itemHolder.label = view.findViewById(R.id.label);
            itemHolder.detail = view.findViewById(R.id.detail);
            itemHolder.animation = view.findViewById(R.id.animation);
            final ImageView categoryView = view.findViewById(R.id.categoryIcon);
            itemHolder.details = view.findViewById(R.id.viewItemDetails);
            itemHolder.duration = view.findViewById(R.id.duration);
            itemHolder.distance = view.findViewById(R.id.distance);
            itemHolder.position = view.findViewById(R.id.position);
            view.setTag(itemHolder);
        }

        final RouteGroup g = (RouteGroup) getGroup(groupPosition);
        // A null entry returns the view as inflated or recycled, without binding any data.
        if (g == null) {
            return view;
        }

        final RouteItemViewHolder itemHolder = (RouteItemViewHolder) view.getTag();

        // The label text is parsed as HTML, so markup in the text is rendered rather than shown
        // literally.
        itemHolder.label.setText(Html.fromHtml(g.text));

        // When sorting by name the position number is blanked; otherwise positions are 1-based, so
        // index 0 reads "1.".
        if (self != null && self.sortAscending) {
            itemHolder.position.setText("");
        } else {
            itemHolder.position.setText((groupPosition + 1) + ".");
        }

        // Every bound field is reset here because a recycled view may still carry another group's
        // values.
        itemHolder.detail.setText("");
        itemHolder.animation.setVisibility(View.GONE);
        itemHolder.details.setVisibility(View.VISIBLE);

        itemHolder.duration.setTextColor(Color.argb(200, 0, 0, 255));
        itemHolder.distance.setTextColor(Color.argb(200, 0, 0, 255));

        // Uses the same hours:minutes split as the route summary: 3725 s is 1 h and 62 − 60 = 2
        // min, giving 01:02h.
        itemHolder.duration.setText(String.format(Locale.GERMANY, "%02d:%02d",
                TimeUnit.SECONDS.toHours(g.durationSeconds),
                TimeUnit.SECONDS.toMinutes(g.durationSeconds) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.SECONDS.toHours(g.durationSeconds))) +
                "h");

        itemHolder.distance.setText(GeoUtils.formatDistance(g.distanceMeters));

        // Both branches set the typeface, background and text colours, so a recycled row never
        // keeps the other state's styling.
        if (isExpanded) {
            itemHolder.label.setTypeface(null, Typeface.BOLD);
            view.setBackgroundColor(self.getResources().getColor(R.color.green_list_selected));
            itemHolder.label.setTextColor(
                    self.getResources().getColor(R.color.list_selected_text_bold));
            itemHolder.detail.setTextColor(
                    self.getResources().getColor(R.color.list_selected_text_descr));
            itemHolder.detail.setSingleLine(false);
        } else {
            itemHolder.label.setTypeface(null, Typeface.NORMAL);
            // Collapsed rows alternate by position: even indices are white, odd indices get the
            // second-row colour.
            if (groupPosition % 2 == 0) {
                view.setBackgroundColor(0xFFFFFFFF);
            } else {
                view.setBackgroundColor(self.getResources().getColor(R.color.list_2nd_row));
            }
            itemHolder.label.setTextColor(0xFF000000);
            itemHolder.detail.setTextColor(0xFF888888);
            itemHolder.detail.setSingleLine(true);

        }
        return view;
    }

    /**
     * Returns false because every group and child id below is 0, so ids cannot identify items
     * across changes.
     */
    @Override
    public final boolean hasStableIds() {
        return false;
    }

    @Override
    public final boolean isChildSelectable(final int groupPosition, final int childPosition) {
        return false;
    }

    /**
     * Each group's single child is represented by the group object itself; childPosition is
     * ignored.
     */
    @Override
    public final Object getChild(final int groupPosition, final int childPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public final long getChildId(final int groupPosition, final int childPosition) {
        return 0;
    }

    @Override
    public final int getChildrenCount(final int groupPosition) {
        return 1;
    }

    @Override
    public final Object getGroup(final int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public final int getGroupCount() {
        return groups.size();
    }

    @Override
    public final long getGroupId(final int groupPosition) {
        return 0;
    }

    /**
     * Data for one route row: an id used for sorting, the duration in seconds, the distance in
     * metres, label text that is parsed as HTML, and a list of PoiEditState entries.
     */
    public static final class RouteGroup {
        public int routeId;
        public int durationSeconds;
        public int distanceMeters;
        public String text;
        public ArrayList<PoiEditState> maneuvers;

    }

    /**
     * Holds a group row's subviews so that rebinding a reused row needs no findViewById calls.
     */
    public static final class RouteItemViewHolder {
        public TextView label;
        public TextView detail;
        public TextView duration;
        public TextView distance;
        public TextView position;
        public ImageView animation;
        public LinearLayout details;

    }
}
