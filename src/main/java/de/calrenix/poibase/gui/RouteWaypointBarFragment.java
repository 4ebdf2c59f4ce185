/*
 * Fragment that inflates the route waypoint action bar and reports the view to the host. On each
 * resume it reloads the routing settings and sets the routeSettings button background from the
 * value of b1_2.o(). The host must implement OnRouteWaypointBarViewCreatedListener, which onAttach
 * checks by casting before onCreateView calls it.
 */
package de.calrenix.poibase.gui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import app.outline.b1_2;
import androidx.fragment.app.Fragment;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.services.AppSettings;

public class RouteWaypointBarFragment extends Fragment {
	/**
	 * Kept so onResume can look up the settings button in it.
	 */
	public View barView;
	public OnRouteWaypointBarViewCreatedListener viewCreatedListener;

	public RouteWaypointBarFragment()
	{
		super();
	}
	
	@Override
	public void onAttach(@NonNull Activity activity)
	{
		super.onAttach(activity);
		try {
			// A host that does not implement the interface makes the cast fail, and the exception
			// is rethrown with the activity's name.
			viewCreatedListener = (OnRouteWaypointBarViewCreatedListener) activity;
		} catch (ClassCastException exc) {
			throw new ClassCastException(activity.toString() +
					" must implement RouteWaypointBarFragment");
		}
	}
	
	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState)
	{
		// The two-argument inflate attaches the layout to a non-null container and returns the
		// container. In that case barView is the container, and the later button lookup searches
		// through it.
		barView = inflater.inflate(R.layout.route_waypoint_actionbar, container);
		// The host receives the view before the fragment returns it.
		viewCreatedListener.onRouteWaypointBarFragmentViewCreated(barView);
		return barView;
	}
	
	// Container Activity must implement this interface
	public interface OnRouteWaypointBarViewCreatedListener {
		void onRouteWaypointBarFragmentViewCreated(@Nullable View view);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// load last selected routing engine icon
		Button settingsBtn = barView.findViewById(R.id.routeSettings);
		// The settings are reloaded before b1_2.o() and the flag are read for the icon.
		AppSettings.loadRoutingSettings(PoibaseApp.getInstance());
		// With no routeSettings button nothing changes. A value of b1_2.o() outside 0 to 4 also
		// leaves the background as it was.
		if (settingsBtn != null) {
			// load routing engine icon
			if (b1_2.o() == 0)
				settingsBtn.setBackgroundResource(R.drawable.btn_route_set_car);
			else if (b1_2.o() == 1) {
				// For value 1 the flag chooses between the pedestrian icon and the
				// pedestrian-with-transit icon.
				if (AppSettings.abstractSecondBit8192.isFlagSet())
					settingsBtn.setBackgroundResource(R.drawable.btn_route_set_pedestrian);
				else
					settingsBtn.setBackgroundResource(R.drawable.btn_route_set_ped_transit);
			} else if (b1_2.o() == 2)
				settingsBtn.setBackgroundResource(R.drawable.btn_route_set_bicycle);
			else if (b1_2.o() == 3)
				settingsBtn.setBackgroundResource(R.drawable.btn_route_set_truck);
			else if (b1_2.o() == 4)
				settingsBtn.setBackgroundResource(R.drawable.btn_route_set_camping);
		}
	}
}
