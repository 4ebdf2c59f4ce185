/*
 * Inflates the route action bar and hands its view to the host activity, which must implement
 * OnRouteBarFragmentViewCreated. Attaching to any other activity throws.
 */
package de.calrenix.poibase.gui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import de.calrenix.poibase.R;

public class RouteBarFragment extends Fragment {
    public OnRouteBarFragmentViewCreated listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            this.listener = (OnRouteBarFragmentViewCreated)activity;
        } catch (ClassCastException e) {
            // Rethrown with a message that names the host activity.
            throw new ClassCastException(activity.toString() + " must implement OnRouteBarFragmentViewCreated");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a non-null container, the two-argument inflate attaches the layout to it and
        // returns the container rather than the inflated layout, so that is the view the listener
        // receives and this method returns.
        View rootView = inflater.inflate(R.layout.route_route_actionbar, container);
        this.listener.onRouteBarFragmentViewCreated(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public interface OnRouteBarFragmentViewCreated {
        void onRouteBarFragmentViewCreated(View view);
    }
}
