/*
 * Shows a list of search results for a hosting SearchResultActivity. The Android lifecycle calls
 * onAttach, then onCreateView, then onActivityCreated. onAttach stores the host both as activity
 * and as listener, and onCreateView inflates the layout and passes the root view to that listener.
 * onActivityCreated reads the "poiids" integer list from the host's intent, turns each id into a
 * RouteEntry weighted by the POI's price, chooses a center point and builds a SearchResultAdapter
 * from the items and center. onDetach drops the activity reference.
 */
package de.calrenix.poibase.gui;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.fragment.app.Fragment;

import iconcache.IconCaches;
import app.poi.data.CampingPoi;
import de.calrenix.poibase.R;
import de.calrenix.poibase.services.AppSettings;
import de.calrenix.poibase.services.PoiwarnerService;
import geo.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class SearchResultlistFragment extends Fragment {

	public interface FragmentViewCreatedListener {
		public void onFragmentViewCreated(View rootView);
	}

	/**
	 * Set in onAttach from the host activity; onCreateView relies on it being non-null.
	 */
	public FragmentViewCreatedListener	listener;
	public View							rootView;
	public ExpandableListView		listView;

	public SearchResultAdapter		adapter;
	/**
	 * Built in onActivityCreated with one entry per id in the "poiids" extra, in the same order.
	 */
	public ArrayList<SearchResultAdapter.RouteEntry>	items;

	public SearchResultActivity		activity;
	/**
	 * Either the current best location or the selected position from the intent; see
	 * onActivityCreated.
	 */
	public GeoPoint					center;

	@Override
	public View getView() {
		// Returns the stored rootView field, which onCreateView sets.
		return this.rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle extras = this.activity.getIntent().getExtras();
		if (this.activity == null) {
			return;
		}
		if (this.activity.getIntent() == null) {
			return;
		}
		if (extras == null) {
			return;
		}

		List<Integer> data = extras.getIntegerArrayList("poiids");
		// The best known location is taken as the center first; the intent extras below may
		// replace it.
		Location l = PoiwarnerService.getBestLocation();
		if (l != null) {
			this.center = new GeoPoint(l.getLatitude(), l.getLongitude());
		}
		// && binds tighter than ||, so the selected position is used when no location was found or
		// when both lat and lon extras exist. With no location and no extras, both getDoubleExtra
		// defaults apply and the center becomes (0, 0).
		if ((this.center == null) || (this.activity.getIntent().hasExtra("selectedpositionLat")) && (this.activity.getIntent().hasExtra("selectedpositionLon"))) {
			this.center = new GeoPoint(this.activity.getIntent().getDoubleExtra("selectedpositionLat", 0), this.activity.getIntent().getDoubleExtra("selectedpositionLon", 0));
		}
		if (data != null) {
			this.items = new ArrayList<SearchResultAdapter.RouteEntry>(data.size());
			for (Integer i : data) {
				SearchResultAdapter.RouteEntry entry = new SearchResultAdapter.RouteEntry();
				entry.poiId = i.intValue();
				// Looks the POI up in IconCaches.bitmapCache. Ids not found there are still added,
				// keeping whatever weight a new RouteEntry has.
				CampingPoi poi = IconCaches.bitmapCache.getPoi(entry.poiId);
				if (poi != null) {
					entry.weight = poi.getPrice();
					if (AppSettings.showRydTotalPrice.isFlagSet()) {
						if (entry.weight > -1) {
							// With showRydTotalPrice set, a price is scaled to a total for the
							// tank size: price 2 with tankFillingSize 40 gives 80. Weights of -1
							// or lower are left unscaled.
							entry.weight = Math.round(entry.weight * AppSettings.tankFillingSize);
						}
					}
				}
				this.items.add(entry);
			}
		}
		// The adapter receives the items and center built above. When there is no "poiids" extra,
		// items keeps whatever value the field held before.
		this.adapter = new SearchResultAdapter(this.activity, this.items, this.center);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The host must be a SearchResultActivity; any other activity makes this cast throw
		// ClassCastException.
		this.activity = (SearchResultActivity) activity;

		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception
		try {
			this.listener = (FragmentViewCreatedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnFragmentViewCreated");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.rootView = inflater.inflate(R.layout.searchresultlist_fragment, container, false);
		this.listView = (ExpandableListView) this.rootView.findViewById(R.id.list);
		// Passes the freshly inflated root view to the host before it is returned to the
		// framework.
		this.listener.onFragmentViewCreated(this.rootView);
		return this.rootView;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Clears the host reference so the fragment does not keep the activity after detaching.
		this.activity = null; // cleanup reference
	}
}
