package de.calrenix.poibase.gui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import de.calrenix.poibase.R;

import iconcache.IconCaches;
import app.routing.AppUtils;
import app.routing.RouteManager2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Shows manoeuver list of current route.
 */
public class RouteListFragment extends Fragment {
	// reference position of last expanded group to force collapse on group changes
	public int expandedGroupPos = -1;
	/**
	 * Created in onActivityCreated and shared with the adapter. Readers of a copy-on-write list
	 * iterate a snapshot, so they never see a half-done clear and addAll.
	 */
	public CopyOnWriteArrayList<RouteListAdapter.RouteGroup> routeGroups;
	public RouteListAdapter routeAdapter;
	public ExpandableListView groupListView;
	public RouteActivity routeActivity;
	public View fragmentView;
	public OnRouteListViewCreatedListener viewCreatedListener;
	/**
	 * The binder keeps only this fragment and reads its fields when a callback arrives.
	 * groupListView and routeAdapter must be set before a route list is delivered.
	 */
	public final RouteListBinder routeListBinder = new RouteListBinder(this);
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState)
	{
		// This runs after onCreateView, so groupListView exists here, and routeActivity was set in
		// onAttach.
		super.onActivityCreated(savedInstanceState);
		routeGroups = new CopyOnWriteArrayList<>();
		routeAdapter = new RouteListAdapter(routeActivity, routeGroups);
		groupListView.setAdapter(routeAdapter);
	}
	
	@Override
	public void onAttach(@NonNull Activity activity)
	{
		super.onAttach(activity);
		// This cast is not inside the try. A host that is not a RouteActivity fails here before
		// the listener check runs.
		routeActivity = (RouteActivity) activity;
		try {
			viewCreatedListener = (OnRouteListViewCreatedListener) activity;
		}
		catch (ClassCastException exc) {
			throw new ClassCastException(activity.toString() + " must implement OnFragmentViewCreated");
		}
	}
	
	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState)
	{
		fragmentView = inflater.inflate(R.layout.route_routelist_fragment, container, false);
		groupListView = fragmentView.findViewById(R.id.routelist);
		// The host gets the view before it is returned to the framework, so it must not assume the
		// view is attached yet.
		viewCreatedListener.onRouteListFragmentViewCreated(fragmentView);
		return fragmentView;
	}
	
	@Override
	public void onDetach()
	{
		super.onDetach();
		routeActivity = null;
	}
	
	// Container Activity must implement this interface
	public interface OnRouteListViewCreatedListener {
		public void onRouteListFragmentViewCreated(View view);
	}
	
	@Override
	public View getView()
	{
		// Returns the view kept from onCreateView rather than the framework's own reference.
		return fragmentView;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * Receives the loaded route groups, installs the group listeners and
	 * hands the groups to the list on the main thread.
	 */
	public static final class RouteListBinder implements RouteManager2.RouteListCallback {
		public final RouteListFragment owner;
		
		public RouteListBinder(RouteListFragment fragment)
		{
			owner = fragment;
		}
	
		@Override
		public void onRouteList(final ArrayList<RouteListAdapter.RouteGroup> newGroups)
		{
			// --- setup handlers ---
			owner.groupListView.setOnGroupCollapseListener(new GroupCollapseListener(this));
			// Each load sets both listeners again, and the new ones replace the old.
			owner.groupListView.setOnGroupExpandListener(new GroupExpandListener(this));
			// --- update content ---
			AppUtils.runOnMainThread(new RouteSortTask(this, newGroups));
		}
	}
	
	/**
	 * Sort and display a new list of RouteGroup items (UI thread).
	 */
	public static final class RouteSortTask implements Runnable {
		public final RouteListBinder binder;
		public final ArrayList<RouteListAdapter.RouteGroup> newGroups;
		
		public RouteSortTask(RouteListBinder binder, ArrayList<RouteListAdapter.RouteGroup> newGroups)
		{
			this.binder = binder;
			this.newGroups = newGroups;
		}
	
		@Override
		public void run()
		{
			// Whenever the group list is replaced, the map and the waypoint list are cleared.
			binder.owner.routeActivity.resetMapContainers(true);
			binder.owner.routeAdapter.groups.clear();
			binder.owner.routeAdapter.groups.addAll(newGroups);
			// sort the groups of the adapter
			final RouteListAdapter adapter = binder.owner.routeAdapter;
			final CopyOnWriteArrayList<RouteListAdapter.RouteGroup> groups = adapter.groups;
			// The groups are sorted as a plain copy and written back with one clear and addAll.
			// The order comes from RouteItemComparator over the adapter.
			final ArrayList<RouteListAdapter.RouteGroup> sorted = new ArrayList<>(groups);
			Collections.sort(sorted, new RouteItemComparator(adapter));
			groups.clear();
			groups.addAll(sorted);
			// Notified once, after the list holds the sorted order, so the view redraws a single
			// time.
			binder.owner.routeAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Resets the expanded group position when a route group is collapsed.
	 */
	public static final class GroupCollapseListener implements ExpandableListView.OnGroupCollapseListener {
		public final RouteListBinder binder;
		
		public GroupCollapseListener(RouteListBinder binder)
		{
			this.binder = binder;
		}
	
		@Override
		public void onGroupCollapse(int position)
		{
			// -1 means no group is open, and onGroupExpand then has nothing to collapse.
			binder.owner.expandedGroupPos = -1;
			binder.owner.routeActivity.resetMapContainers(true);
		}
	}
	
	/**
	 * Collapses the previously expanded group and displays the newly selected route group.
	 */
	public static final class GroupExpandListener implements ExpandableListView.OnGroupExpandListener {
		public final RouteListBinder binder;
		
		public GroupExpandListener(RouteListBinder binder)
		{
			this.binder = binder;
		}
	
		@Override
		public void onGroupExpand(int position)
		{
			int expGroup = binder.owner.expandedGroupPos;
			// Only one group stays open. Collapsing the old group runs the collapse listener,
			// which sets -1 and clears the map. That is why the new position and
			// resetMapContainers(false) come after this call.
			if (expGroup != -1 && expGroup != position) binder.owner.groupListView.collapseGroup(expGroup);
			binder.owner.expandedGroupPos = position;
			// position indexes adapter.groups directly, so the list must show the groups in the
			// adapter's order.
			de.calrenix.poibase.gui.RouteListAdapter.RouteGroup group = binder.owner.routeAdapter.groups.get(position);
			// Clear and refill happen under one lock, so other holders of the lock never see the
			// cache half filled.
			synchronized (IconCaches.retryCache.lock) {
				IconCaches.retryCache.items.clear();
				IconCaches.retryCache.items.addAll(group.maneuvers);
			}
			// getActivity() is null once the fragment is detached, and the map refresh is skipped
			// then.
			if (binder.owner.getActivity() != null) {
				final RouteActivity activity = binder.owner.routeActivity;
				activity.resetMapContainers(false);
				RouteActivity.drawRouteOverlays(activity.hereMap, activity.mapState, activity.routeContainer,
						activity.markerContainer, true);
			}
		}
	}
}
