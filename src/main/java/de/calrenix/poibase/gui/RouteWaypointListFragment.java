/*
 * Fragment holding the route waypoint list. It keeps the RouteActivity host and its listener on
 * attach, inflates the layout and reports it on view creation, and builds a RouteListAdapter2 from
 * the host's intent once the activity exists. routeActivity is cleared on detach, so
 * onActivityCreated skips the adapter when no host is attached.
 */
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

import java.util.ArrayList;

public class RouteWaypointListFragment extends Fragment {
	/**
	 * Remains null if no host was attached when onActivityCreated ran.
	 */
	public RouteListAdapter2 waypointAdapter;
	public ExpandableListView waypointListView;
	public View fragmentView;
	public RouteActivity routeActivity;
	public OnRouteWaypointListViewCreatedListener viewCreatedListener;
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		if (routeActivity != null) {
	        Bundle extras = routeActivity.getIntent().getExtras();
	        // With no extras the adapter is built from the activity alone.
	        if (routeActivity.getIntent() == null || extras == null)
	        	waypointAdapter = new RouteListAdapter2(routeActivity);
	        else {
	            // When extras exist but hold no poiids list, the adapter is built the same way as
	            // with no extras.
	            ArrayList<Integer> poiIdsList = extras.getIntegerArrayList("poiids");
	            if (poiIdsList != null) {
	            	//TODO: solve waypoints from poi ids
	            	throw new IllegalArgumentException("Unsolved yet");
	            } else
	            	waypointAdapter = new RouteListAdapter2(routeActivity);
	        }
		}
	}

	@Override
	public void onAttach(@NonNull Activity activity)
	{
		super.onAttach(activity);
		// This cast is outside the try, so a host that is not a RouteActivity fails here with a
		// plain ClassCastException before the listener check.
		routeActivity = (RouteActivity) activity;
		try
		{
			viewCreatedListener = (OnRouteWaypointListViewCreatedListener) activity;
		}
		catch (ClassCastException exc)
		{
			throw new ClassCastException(activity.toString() + " must implement OnFragmentViewCreated");
		}
	}
	
	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState)
	{
		// attachToRoot is false, so the returned view is the inflated layout itself and the
		// fragment framework attaches it.
		fragmentView = inflater.inflate(R.layout.route_waypointlist_fragment, container, false);
		waypointListView = fragmentView.findViewById(R.id.list);
		// The host is told about the view before it is returned, so waypointListView is already
		// set when the host runs.
		viewCreatedListener.onFragmentViewCreated(fragmentView);
		return fragmentView;
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		routeActivity = null;
	}

	@Override
	public View getView()
	{
		// Returns the stored layout rather than the framework's view reference.
		return fragmentView;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
	}

	// Container Activity must implement this interface
	public interface OnRouteWaypointListViewCreatedListener {
		public void onFragmentViewCreated(View view);
	}
}
