/*
 * Backs the expandable route list. Each group row is a start marker, a waypoint, a leg between
 * waypoints or an end marker, read from IconCaches.retryCache, and each group has one child that
 * only shows a background colour. getGroupCount and getGroup fix the layout: waypoints sit at odd
 * positions, each with its previousLeg at the even position before it, and getGroupView picks its
 * binding by the type of the object returned. Plus icons on legs and markers call addWaypoint,
 * which stores the new waypoint in the static pendingWaypoint and refreshes the list. Row colours
 * depend on the activity's expandedGroupIndex, the poi's navigation flag and the waypoint's
 * selectionFlags.
 */
package de.calrenix.poibase.gui;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Looper;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.here.android.mpa.common.GeoBoundingBox;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.Image;
import com.here.android.mpa.common.ViewRect;
import com.here.android.mpa.mapping.Map;
import com.here.android.mpa.routing.Route;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;

import app.routing.AppUtils;
import app.routing.GeoUtils;
import app.routing.RouteManager2;

import app.ui2.AdapterRefreshTask;

import app.poi.data.CampingPoi;
import app.poi.data.FavoriteStore;
import app.poi.data.PoiDbHelper;

import app.markers.ImageHolder;

import graphics.ColorUtils;

import geo.GeoPoint;

import iconcache.DiskIconCache;
import iconcache.IconCaches;

import app.routing.PoiEditState;
import app.routing.RouteSegment;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Adapter f\u00fcr Liste (Routenverwaltungs-Activity). Stellt die Waypoints
 * der Route und die Abschnitte dazwischen dar.
 */
public final class RouteListAdapter2 extends BaseExpandableListAdapter {

    /**
     * Same reference as contextActivity; both are set from the constructor argument and are used
     * interchangeably for inflation, resources, map access and callbacks.
     */
    public final RouteActivity activity;

    public final RouteActivity contextActivity;

    /**
     * Unique marker objects that getGroup returns for the first and last group positions;
     * getGroupView finds them with equals, which for a plain Object is identity.
     */
    public final static Object startSentinel = new Object();
    public final static Object endSentinel = new Object();

    /**
     * Hands a first AdapterRefreshTask for this adapter to AppUtils.runOnMainThread.
     */
    public RouteListAdapter2(RouteActivity contextActivity) {
        this.activity = contextActivity;
        this.contextActivity = contextActivity;

        // Liste aktualisieren
        AppUtils.runOnMainThread(new AdapterRefreshTask(this));
    }

    /**
     * Erstellt ein Kindelement.
     */
    @Override
    public View getChildView(final int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        // The child row only gets a background colour and zero padding; ChildViewHolder has no
        // fields, so a recycled convertView needs no rebinding.
        if (convertView == null) {
            // Erstelle den View f\u00fcr das Listenelement (ist bisher nicht bekannt)
            LayoutInflater infalInflater = (LayoutInflater) activity.getLayoutInflater();
            convertView = infalInflater.inflate(R.layout.poi_list_detail_item, null);

            // Erstelle den View-Tag f\u00fcr diese Listenansicht
            ChildViewHolder holder = new ChildViewHolder();

            ImageButton delBtn = (ImageButton) convertView.findViewById(R.id.open_details);
            convertView.setTag(holder);
        }

        // getChild and this lookup use the same group object as the parent row, so child colours
        // follow the same poi checks as the waypoint row.
        Object group = getGroup(groupPosition);

        if (group instanceof PoiEditState) {
            PoiEditState parentPoiEditState = (PoiEditState) group;

            // Get the Poi corresponding to the PoiEditState
            CampingPoi poi = parentPoiEditState.findPoi(activity != null ? activity.mapState : null);

            // Navigation-flagged pois get a light blue with alpha 90, others the
            // green_list_selected colour; a non-zero selectionFlags passes the colour through
            // ColorUtils.scaleAlpha with 0.95.
            if (poi != null && poi.hasNavigationFlag()) {
                int color = Color.argb(90, 50, 200, 255);
                if (parentPoiEditState.selectionFlags == 0) {
                    convertView.setBackgroundColor(color);
                } else {
                    convertView.setBackgroundColor(ColorUtils.scaleAlpha(.95f, color));
                }
            } else {

                int color = PoibaseApp.getInstance().getResources()
                        .getColor(R.color.green_list_selected);
                if (parentPoiEditState.selectionFlags == 0) {
                    convertView.setBackgroundColor(color);
                } else {
                    convertView.setBackgroundColor(ColorUtils.scaleAlpha(.95f, color));
                }

            }
        } else {
            // Legs and markers always use the plain selected green.
            convertView.setBackgroundColor(PoibaseApp.getInstance().getResources()
                    .getColor(R.color.green_list_selected));
        }
        convertView.setPadding(0, 0, 0, 0);

        return convertView;
    }

    /**
     * A group's single child is represented by the group object itself.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getGroup(groupPosition);
    }

    /**
     * Ids are a constant 0 and hasStableIds returns false, so the list cannot match rows across
     * data changes by id.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public int getChildrenCount(int arg0) {
        // One child per group.
        return 1;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * Liefert ein Gruppenelement.
     */
    @Override
    public Object getGroup(int groupPosition) {
        // Position 0 is checked first, so with an empty cache (one group) the only row is the
        // start marker.
        if (groupPosition == 0)
            return startSentinel;

        // With n waypoints there are 2n+1 groups, so for n = 3 the end marker is at position 6.
        if (groupPosition == getGroupCount() - 1)
            return endSentinel;

        // Odd p maps to waypoint p/2 and even p to the previousLeg of waypoint p/2. For n = 3: 1
        // gives item 0, 2 gives item 1's previousLeg, 3 gives item 1, 4 gives item 2's
        // previousLeg, 5 gives item 2.
        if (groupPosition % 2 == 0) {
            return IconCaches.retryCache.getItem(groupPosition / 2).previousLeg;
        } else {
            return IconCaches.retryCache.getItem(groupPosition / 2);
        }
    }

    @Override
    public int getGroupCount() {

        // Number of segments times 2 because we add a spacer in between every two items.
        int groupCount = Math.max(0, IconCaches.retryCache.size() * 2 - 1);

        // If at least one waypoint, add start and destination (always)
        if (groupCount != 0) {
            // Adds the start and end markers, so 3 waypoints give 7 groups.
            groupCount += 2;
        } else {
            // Just the plus buttons
            groupCount = 1;
        }

        return groupCount;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }


    /**
     * Erstellt ein Gruppenelement.
     *
     * @param groupPosition Pos im Array
     * @param isExpanded    unbenutzt
     * @param convertView   vorhandener View (kann null sein, dann muss neuer View
     *                      erzeugt werden)
     * @param parent        unbenutzt
     * @return view
     */
    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded,
                             final View convertView, ViewGroup parent) {
        // Binds one group row in four phases. It first reuses or inflates the view, then binds by
        // the type of getGroup's object, then sets connector lines, heights and start/end labels
        // by position. Last it applies the highlighted or normal styling, which overrides some
        // choices made earlier.
        View view = convertView;
        // A row is highlighted when it is the activity's expandedGroupIndex; this drives
        // background, text colours, bold label, multi-line detail and button visibility below.
        boolean highlighted = groupPosition == this.activity.expandedGroupIndex;

        // Only freshly inflated views get a new GroupViewHolder; recycled views keep the holder
        // filled when they were first inflated.
        if (view == null) {
            // Erstelle neuen View
            LayoutInflater infalInflater = (LayoutInflater) activity.getLayoutInflater();
            view = infalInflater.inflate(R.layout.route_waypoint_list_item, null);
            // Erstelle neuen ViewHolder (tr\u00e4gt Verhaltenseigenschaften f\u00fcr
            // diesen View)
            GroupViewHolder holder = new GroupViewHolder();
            holder.icon = (ImageView) view.findViewById(R.id.poiicon);
            holder.label = (TextView) view.findViewById(R.id.label);
            holder.textContent = (LinearLayout) view.findViewById(R.id.linearLayoutTextContent);
            holder.detail = (TextView) view.findViewById(R.id.detail);
            holder.detailsButton = (ImageButton) view.findViewById(R.id.open_details);
            holder.animation = (ImageView) view.findViewById(R.id.animation);
            holder.lineTop = view.findViewById(R.id.lineTop);
            holder.lineBottom = view.findViewById(R.id.lineBottom);
            holder.deleteButton = (ImageView) view.findViewById(R.id.deleteWaypointBtn);
            holder.categoryIcon = (ImageView) view.findViewById(R.id.categoryIcon);
            holder.detailsLayout = (LinearLayout) view.findViewById(R.id.viewItemDetails);

            holder.duration = (TextView) view.findViewById(R.id.duration);
            holder.distance = (TextView) view.findViewById(R.id.distance);
            holder.destStartIcon = (ImageView) view.findViewById(R.id.destStartIcon);
            holder.startDestInfo = (TextView) view.findViewById(R.id.startDestInfo);

            view.setTag(holder);
        }

        // Position liegt au\u00dferhalb der Liste
        if (getGroupCount() <= groupPosition)
            return view;

        // ViewHolder und Daten auslesen
        GroupViewHolder holder = (GroupViewHolder) view.getTag();

        Object o = getGroup(groupPosition);

        if (o instanceof PoiEditState) {
            // This is a waypoint ...
            final PoiEditState editState = (PoiEditState) o;

            CampingPoi poi = null;
            // A poiId of −1 marks a waypoint without a stored poi, such as those made by
            // addWaypoint, and leaves poi null. Otherwise, if findPoi finds nothing in the map
            // state, the row is returned without being bound.
            if (editState.poiId.intValue() != -1) {
                // Bestehenden Campingplatz finden.
                poi = editState.findPoi(activity.mapState);
                if (poi == null)
                    return view;
            }

            ImageHolder iconHolder = null;

            if (poi != null) {
                // Zeige das Icon der Kategorie an
                iconHolder = null;
                // Only the first category id is used for the icon lookup.
                if (poi.categoryIds != null)
                    iconHolder = IconCaches.diskIconCache.get(poi.categoryIds.get(0));

                // Icon noch nicht geladen? Dann jetzt laden!
                if (iconHolder == null && poi.categoryIds != null) {
                    // If the icon isn't cached, it is loaded and looked up again. If it is still
                    // missing, the plain waypoint icon is shown.
                    IconCaches.diskIconCache.load(poi.categoryIds.get(0), 1);
                    iconHolder = IconCaches.diskIconCache.get(poi.categoryIds.get(0));
                }
            }

            // iconHolder is only set inside the poi != null branch, so poi is non-null in this
            // block.
            if (iconHolder != null) {
                DiskIconCache iconCache = IconCaches.diskIconCache;

                Image img = iconCache.scaleImage(poi.getMainCategory(),
                        iconHolder.image, 3);

                // At most one frame is applied, in this order of priority: activation badge, then
                // blue frame for navigation-flagged pois, then red frame for favourites. The two
                // flag checks below add their icons on top, independently of the frame and of each
                // other.
                if (poi.hasActivation())
                    img = poi.addActivationBadge(img);
                else if (poi.hasNavigationFlag())
                    img = CampingPoi.addBlueFrame(img);
                else if (FavoriteStore.isPoiFavorite(poi))
                    img = CampingPoi.addRedFrame(img);

                if (PoiDbHelper.hasFlag4096(poi.flags))
                    img = CampingPoi.addRydIcon(img);

                if (PoiDbHelper.hasFlag8192(poi.flags))
                    img = CampingPoi.addPaceIcon(img);

                holder.icon.setImageBitmap(img.getBitmap());
                holder.icon.setClickable(false);

                holder.icon.setVisibility(View.VISIBLE);
            } else {
                // Without a category icon the row shows the generic waypoint drawable and drops
                // any click listener left from a recycled view.
                holder.icon.setImageResource(R.drawable.ic_navi_waypoint);
                holder.icon.setOnClickListener(null);
                holder.icon.setClickable(false);
            }

            // clickedPoi is null for waypoints without a stored poi; removeWaypoint receives both
            // it and the edit state.
            final CampingPoi clickedPoi = poi;
            // Bearbeitungen: L\u00f6schen oder Details anzeigen
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    contextActivity.removeWaypoint(clickedPoi, editState);
                }
            });

            // Name und Beschreibung
            holder.label.setText(Html
                    .fromHtml(editState.name != null ? editState.name : ""));
            // Detail text falls back from the waypoint's description to the poi's activation text,
            // and otherwise to empty.
            if ((editState.description != null ? editState.description : "").length() > 0) {
                holder.detail.setText(Html
                        .fromHtml(editState.description != null ? editState.description : ""));
            } else if (poi != null && poi.getActivationText() != null
                    && poi.getActivationText().length() > 0) {
                holder.detail.setText(Html.fromHtml(poi.getActivationText()));
            } else {
                holder.detail.setText("");
            }

            // Schaltet Anzeigen auf sichtbar
            holder.label.setVisibility(View.VISIBLE);
            // Detail is shown only when some text was set, so an empty description leaves no blank
            // row; detailsLayout is used by legs only.
            if (holder.detail.getText().length() > 0) {
                holder.detail.setVisibility(View.VISIBLE);
            } else {
                holder.detail.setVisibility(View.GONE);
            }
            holder.detailsLayout.setVisibility(View.GONE);

            // An iconId of −1 hides the category icon. Otherwise the icon is shown, with a click
            // that opens that poi's info, only when bitmapCache returns a poi with a marker image.
            if (editState.iconId.intValue() != -1) {
                CampingPoi iconPoi = IconCaches.bitmapCache
                        .getPoi(editState.iconId);
                if (iconPoi != null) {
                    Image iconImage = iconPoi.getMarkerImage();
                    if (iconImage != null) {
                        holder.categoryIcon.setImageBitmap(iconImage.getBitmap());
                        holder.categoryIcon.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                activity.showPoiInfo(iconPoi, false);
                            }
                        });
                        holder.categoryIcon.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                holder.categoryIcon.setVisibility(View.GONE);
            }

            // When highlighted, navigation-flagged pois use light blue (alpha 60 on even
            // positions, 90 on odd ones) and other pois the selected green; both set the selected
            // text colours. Delete and details buttons become visible only for waypoints with a
            // stored poi.
            if (highlighted) {

                if (poi != null && poi.hasNavigationFlag()) {
                    if (groupPosition % 2 == 0) {
                        int color = Color.argb(60, 50, 200, 255);
                        if (editState.selectionFlags == 0) {
                            view.setBackgroundColor(color);
                        } else {
                            view.setBackgroundColor(ColorUtils.scaleAlpha(.95f, color));
                        }
                    } else {
                        int color = Color.argb(90, 50, 200, 255);
                        if (editState.selectionFlags == 0) {
                            view.setBackgroundColor(color);
                        } else {
                            view.setBackgroundColor(ColorUtils.scaleAlpha(.95f, color));
                        }
                    }
                    holder.label.setTextColor(this.activity.getResources().getColor(
                            R.color.list_selected_text_bold));
                    holder.detail.setTextColor(this.activity.getResources().getColor(
                            R.color.list_selected_text_descr));
                } else {

                    // Farben anpassen (grün bei ausgewählt)
                    int color = activity.getResources().getColor(R.color.green_list_selected);
                    if (editState.selectionFlags == 0) {
                        view.setBackgroundColor(color);
                    } else {
                        view.setBackgroundColor(ColorUtils.scaleAlpha(.95f, color));
                    }
                    holder.label.setTextColor(this.activity.getResources().getColor(
                            R.color.list_selected_text_bold));
                    holder.detail.setTextColor(this.activity.getResources().getColor(
                            R.color.list_selected_text_descr));
                }
                if (editState.poiId.intValue() != -1) {
                    holder.deleteButton.setVisibility(View.VISIBLE);
                    holder.detailsButton.setVisibility(View.VISIBLE);
                }
            } else {
                // Unhighlighted rows use light blue with alpha 90 for navigation-flagged pois and
                // list_2nd_row otherwise; text colours and button visibility are set in the final
                // block.
                if (poi != null && poi.hasNavigationFlag()) {
                    int color = Color.argb(90, 50, 200, 255);
                    if (editState.selectionFlags == 0) {
                        view.setBackgroundColor(color);
                    } else {
                        view.setBackgroundColor(ColorUtils.scaleAlpha(.95f, color));
                    }
                } else {

                    int color = activity.getResources().getColor(R.color.list_2nd_row);
                    if (editState.selectionFlags == 0) {
                        view.setBackgroundColor(color);
                    } else {
                        view.setBackgroundColor(ColorUtils.scaleAlpha(.95f, color));
                    }
                }
            }

            // The details listener keeps the poi found at bind time; for waypoints without a
            // stored poi it is null, and the click does nothing.
            final CampingPoi detailPoi = poi;

            // Details anzeigen
            holder.detailsButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (detailPoi != null) {
                        // This runs only when all four fragments and the info controller exist. It
                        // hides the two bars and the search list, shows the info pager, commits
                        // and executes the transaction, and only then calls showPoi.
                        androidx.fragment.app.FragmentManager fm = activity.getSupportFragmentManager();
                        RouteWaypointBarFragment routeSearchBar = (RouteWaypointBarFragment) fm
                                .findFragmentById(R.id.fragment_searchbar);
                        RouteBarFragment routeBar = (RouteBarFragment) fm
                                .findFragmentById(R.id.fragment_route_bar);
                        PoiInfoFragmentPager poiInfo = (PoiInfoFragmentPager) fm
                                .findFragmentById(R.id.fragment_poi_info);

                        RouteWaypointListFragment searchList = (RouteWaypointListFragment) fm
                                .findFragmentById(R.id.search_result_list_fragment);

                        if (poiInfo != null && routeSearchBar != null
                                && routeBar != null && searchList != null) {
                            PoiInfoFragment poiInfoState = poiInfo.state;
                            if (poiInfoState != null) {
                                androidx.fragment.app.FragmentTransaction ft = fm.beginTransaction();
                                ft.hide(routeSearchBar);
                                ft.hide(routeBar);
                                ft.hide(searchList);

                                ft.show(poiInfo);
                                ft.commitAllowingStateLoss();
                                fm.executePendingTransactions();

                                poiInfoState.showPoi(detailPoi);
                            }
                        }
                    }
                }
            });

        } else {

            // This is a plus waypoint or the start or the destination ...

            holder.deleteButton.setVisibility(View.GONE);
            // Legs and both markers show the plus icon, whose click inserts a new waypoint; the
            // delete button and category icon do not apply to them.
            holder.icon.setImageResource(R.drawable.btn_plus);
            holder.icon.setVisibility(View.VISIBLE);
            holder.categoryIcon.setVisibility(View.GONE);

            if (o instanceof RouteSegment) {
                // Between waypoints... Just a plus

                final RouteSegment segment = (RouteSegment) o;

                // The click picks a position for the new waypoint and inserts it before the leg's
                // end waypoint, at seg.end.getIndex().
                holder.icon.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        RouteSegment seg = (RouteSegment) o;
                        GeoPoint position = null;

                        // Without a map or a calculated route, position stays null and is passed
                        // to addWaypoint as it is.
                        if (activity.hereMap != null && seg.route != null) {
                            Map map = activity.hereMap;

                            Route route = seg.route;

                            GeoCoordinate center = map.getCenter();

                            // Starts true and turns false as soon as any other leg's straight
                            // start-to-destination segment is nearer the map centre than this
                            // leg's. Legs with no route, with this same route or with a missing
                            // endpoint are skipped.
                            boolean isOutsideBounds = true;

                            if (route.getStart() != null && route.getDestination() != null) {
                                double distHitNew = RouteManager2.distanceToSegment(
                                        route.getStart(), route.getDestination(), center);

                                for (RouteSegment otherSeg : IconCaches.retryCache.collectLinks()) {
                                    if (otherSeg.route == null || otherSeg.route == route)
                                        continue;

                                    if (otherSeg.route.getStart() == null
                                            || otherSeg.route.getDestination() == null)
                                        continue;

                                    double otherDist = RouteManager2.distanceToSegment(
                                            otherSeg.route.getStart(),
                                            otherSeg.route.getDestination(), center);

                                    if (otherDist < distHitNew) {
                                        isOutsideBounds = false;
                                        break;
                                    }
                                }
                            }

                            // If no other leg is nearer, the map centre becomes the new waypoint's
                            // position; otherwise the middle point of this leg's geometry is used
                            // and the map zooms to the leg.
                            if (isOutsideBounds) {
                                position = new GeoPoint(activity.hereMap.getCenter());
                            } else {
                                // Mitte der Routengeometrie
                                List<GeoCoordinate> list = seg.route.getRouteGeometry();
                                // Middle by index, list.size() / 2: 101 points give index 50, 2
                                // points give index 1.
                                GeoCoordinate geoCoord = list.get(list.size() / 2);
                                position = new GeoPoint(geoCoord);

                                try {
                                    // Margin
                                    int margin = 150;

                                    // The margin applies on each side: on a 1080 × 1920 map the
                                    // rect starts at (150, 150) and is 780 × 1620.
                                    ViewRect viewRect = new ViewRect(margin, margin,
                                            activity.hereMap.getWidth() - margin * 2,
                                            activity.hereMap.getHeight() - margin * 2);

                                    GeoBoundingBox boundingBox = seg.route.getBoundingBox();
                                    if (boundingBox != null) {
                                        // The box is recentred on the middle point, then zoomTo
                                        // fits the route's bounding box into viewRect without
                                        // animation.
                                        boundingBox.resizeToCenter(geoCoord);

                                        activity.hereMap.zoomTo(seg.route.getBoundingBox(),
                                                viewRect, Map.Animation.NONE, -1);
                                    }

                                } catch (Exception e) {
                                    // A failure while zooming is only printed; position is already
                                    // set, so the waypoint is still added.
                                    e.printStackTrace();
                                }

                            }
                        }

						// Inserts between the leg's two waypoints, with calculateRoute and asnyc
						// both true and the default waypoint name.
						addWaypoint(seg.end.getIndex(), position, true, true,
                                /* Name Wegpunkt: */null);

						// Bildschirm für Karte aktualisieren
						RouteActivity.showSelectWaypointHelp();
					}
				});

                // Name und Beschreibung
                holder.label.setText(Html.fromHtml(segment.name != null ? segment.name
                        : ""));
                if ((segment.description != null ? segment.description : "").length() > 0) {
                    holder.detail.setText(Html.fromHtml(segment.description != null ? segment.description
                            : ""));
                } else {
                    holder.detail.setText("");
                }

                holder.animation.setVisibility(View.GONE);

                // Legs hide label and detail and show detailsLayout with duration and distance
                // instead, so the name and description set above stay invisible.
                holder.detail.setVisibility(View.GONE);
                holder.label.setVisibility(View.GONE);
                holder.detailsLayout.setVisibility(View.VISIBLE);

                // Highlighted legs use a fixed blue with alpha 200; others take
                // RouteActivity.routeColor for the end waypoint's index in the cache.
                if (segment.highlighted) {
                    holder.duration.setTextColor(Color.argb(200, 0, 0, 255));
                    holder.distance.setTextColor(Color.argb(200, 0, 0, 255));
                } else {
                    holder.duration.setTextColor(RouteActivity.routeColor(IconCaches.retryCache
                            .indexOf(segment.end)));
                    holder.distance.setTextColor(RouteActivity.routeColor(IconCaches.retryCache
                            .indexOf(segment.end)));
                }

                // Splits seconds into hours and remaining minutes: 5430 s gives 1 h and 90 − 60 =
                // 30 min, shown as 01:30h. Hours do not wrap, so 100000 s shows 27:46h.
                holder.duration.setText(String.format(Locale.GERMANY, "%02d:%02d", TimeUnit.SECONDS
                        .toHours(segment.getDuration()), TimeUnit.SECONDS
                        .toMinutes(segment.getDuration())
                        - TimeUnit.HOURS.toMinutes(TimeUnit.SECONDS.toHours(segment.getDuration())))
                        + "h");

                holder.distance.setText(GeoUtils.formatDistance(segment.length));

                holder.animation.setVisibility(View.GONE);
            } else if (o.equals(startSentinel)) {
                // Start marker: inserts a waypoint at index 0, at the current map centre.
                holder.icon.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

						GeoCoordinate geoCoord = activity.hereMap.getCenter();
						GeoPoint position = new GeoPoint(geoCoord);

						addWaypoint(0, position, true, true,
                                /* Name Wegpunkt: */null);

						// Bildschirm für Karte aktualisieren
						RouteActivity.showSelectWaypointHelp();
					}
				});

                // Marker rows show a title and a description string and hide the leg detail
                // layout.
                holder.label.setText(PoibaseApp.getInstance().getText(R.string.routeDestStartTitle));
                holder.label.setVisibility(View.VISIBLE);
                holder.detail.setText(PoibaseApp.getInstance().getText(
                        R.string.routeDestStartTitleDescr));
                if (holder.detail.getText().length() > 0) {
                    holder.detail.setVisibility(View.VISIBLE);
                } else {
                    holder.detail.setVisibility(View.GONE);
                }

                holder.detailsLayout.setVisibility(View.GONE);
            } else if (o.equals(endSentinel)) {
                // End marker: the index size() places the new waypoint after the last one.
                holder.icon.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

						GeoCoordinate geoCoord = activity.hereMap.getCenter();
						GeoPoint position = new GeoPoint(geoCoord);

						addWaypoint(IconCaches.retryCache.size(), position, true, true,
								/* Name Wegpunkt: */null);

						// Bildschirm für Karte aktualisieren
						RouteActivity.showSelectWaypointHelp();
					}
				});

                holder.label.setText(PoibaseApp.getInstance().getText(R.string.routeDestDestTitle));
                holder.label.setVisibility(View.VISIBLE);
                holder.detail
                        .setText(PoibaseApp.getInstance().getText(R.string.routeDestDestTitleDescr));
                if (holder.detail.getText().length() > 0) {
                    holder.detail.setVisibility(View.VISIBLE);
                } else {
                    holder.detail.setVisibility(View.GONE);
                }

                holder.detailsLayout.setVisibility(View.GONE);
            }
        }

        // Connector lines join the first and last waypoint. For n = 3 (7 groups), lineTop shows on
        // positions 2 to 5 and lineBottom on 1 to 4, so the markers and the outer edges of the end
        // waypoints have none.
        if (groupPosition <= 1 || groupPosition >= getGroupCount() - 1) {
            holder.lineTop.setVisibility(View.INVISIBLE);
        } else {
            holder.lineTop.setVisibility(View.VISIBLE);
        }

        if (groupPosition < getGroupCount() - 2 && groupPosition > 0) {
            holder.lineBottom.setVisibility(View.VISIBLE);
        } else {
            holder.lineBottom.setVisibility(View.INVISIBLE);
        }

        // Markers and waypoints get 64 dp rows, legs 45 dp; both the minimum height and the layout
        // height are set, since a row may be recycled from the other kind.
        if ((groupPosition == 0 || groupPosition == getGroupCount() - 1) || (o instanceof PoiEditState)) {
            holder.textContent.setMinimumHeight(AppUtils.dpToPx(contextActivity, 64));
            ViewGroup.LayoutParams params = holder.textContent.getLayoutParams();
            params.height = AppUtils.dpToPx(contextActivity, 64);
            holder.textContent.setLayoutParams(params);
        } else {
            holder.textContent.setMinimumHeight(AppUtils.dpToPx(contextActivity, 45));
            ViewGroup.LayoutParams params = holder.textContent.getLayoutParams();
            params.height = AppUtils.dpToPx(contextActivity, 45);
            holder.textContent.setLayoutParams(params);
        }

        // For start and dest we show also icons and text
        if (groupPosition == 1 || groupPosition == getGroupCount() - 2) {

            if (groupPosition == 1) {
                holder.destStartIcon.setImageResource(R.drawable.ic_navi_start);
                holder.startDestInfo.setText(R.string.routeDestStart);
            } else {
                holder.destStartIcon.setImageResource(R.drawable.ic_navi_route_end);
                holder.startDestInfo.setText(R.string.routeDestDest);
            }

            holder.destStartIcon.setVisibility(View.VISIBLE);
            holder.startDestInfo.setVisibility(View.VISIBLE);
        } else {
            holder.destStartIcon.setVisibility(View.GONE);
            holder.startDestInfo.setVisibility(View.GONE);
        }

        int color;
        // Runs after the type-specific binding. Highlighted non-waypoint rows get the selected
        // green and text colours. Unhighlighted rows get black and gray text, a single-line detail
        // and hidden delete and details buttons. They also get a white background, except
        // waypoints, which keep the colour chosen above.
        if (highlighted) {
            holder.label.setTypeface(null, Typeface.BOLD);
            if (!(o instanceof PoiEditState)) {
                color = activity.getResources().getColor(R.color.green_list_selected);
                view.setBackgroundColor(color);
                holder.label.setTextColor(activity.getResources().getColor(
                        R.color.list_selected_text_bold));
                holder.detail.setTextColor(activity.getResources().getColor(
                        R.color.list_selected_text_descr));
            }
            holder.detail.setSingleLine(false);

        } else {
            holder.deleteButton.setVisibility(View.GONE);
            holder.label.setTypeface(null, Typeface.NORMAL);
            if (!(o instanceof PoiEditState))
                view.setBackgroundColor(Color.WHITE);
            holder.label.setTextColor(Color.BLACK);
            holder.detail.setTextColor(Color.GRAY);
            holder.detail.setSingleLine(true);
            holder.detailsButton.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Child rows keep no views, so this holder is empty.
     */
    public static final class ChildViewHolder {

    }

    /**
     * Holds the group row's views so recycled rows skip the findViewById lookups.
     */
    public static final class GroupViewHolder {
        public ImageView icon;

        public TextView label;
        public TextView detail;
        public ImageButton detailsButton;

        public ImageView animation;

        public View lineTop;
        public View lineBottom;

        public LinearLayout textContent;

        public ImageView deleteButton;

        public ImageView categoryIcon;

        public LinearLayout detailsLayout;

        public TextView duration;
        public TextView distance;
        public ImageView destStartIcon;
        public TextView startDestInfo;

    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Records a waypoint being inserted: its target index and the poi created for it.
     */
    public static final class WaypointSelection {

		/**
		 * Index of the waypoint to insert.
		 */
        public int index;

		public CampingPoi poi;

	}

	/**
	 * Static, so it is shared by all adapters; addWaypoint sets it, and nothing in this class
	 * clears it.
	 */
	public static WaypointSelection pendingWaypoint;

	public static boolean hasPendingWaypoint() {
		return pendingWaypoint != null;
	}

	/**
	 * Builds a waypoint with poiId −1 and an empty description, naming it from R.string.waypoint
	 * when label is null. It records the waypoint with its index in pendingWaypoint and asks for a
	 * list refresh. On the main thread it then opens the poi info when calculateRoute is set and
	 * notifies the list; from other threads this work goes to a RouteUpdateTask run on the main
	 * thread.
	 */
	public void addWaypoint(int index, GeoPoint position, boolean calculateRoute,
                             boolean asnyc, String label) {
        RouteManager2.clearCompletedTimes();
        PoiEditState state = new PoiEditState(position);
		state.poiId = -1;
		state.description = "";

		if (label == null) {
			label = PoibaseApp.getInstance().getString(R.string.waypoint);
		}

        final WaypointSelection ws = new WaypointSelection();

		state.name = label;
		ws.index = index;

        // createPoi is called here for pendingWaypoint and again below for showPoiInfo, each time
        // with the same index and map state.
        CampingPoi poi = state.createPoi(index, activity.mapState, true);
		ws.poi = poi;

		pendingWaypoint = ws;

        // Liste aktualisieren
        AppUtils.runOnMainThread(new AdapterRefreshTask(this));

        // Checks whether the current thread is the main looper's thread; notifyDataSetChanged and
        // showPoiInfo are only called directly there.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            if (calculateRoute) {
                activity.showPoiInfo(state.createPoi(ws.index,
                        activity.mapState, true), asnyc);
            }

            this.notifyDataSetChanged();
        } else {
            AppUtils.runOnMainThread(new RouteUpdateTask(this, calculateRoute, state, ws, asnyc));
        }
    }
}
