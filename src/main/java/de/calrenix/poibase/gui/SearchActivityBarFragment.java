/*
 * Platform-fragment (android.app) variant that inflates the search action bar into its container
 * and passes the view to the host. The host must implement OnSearchActivityBarViewCreatedListener,
 * which onAttach checks with a cast and reports with a ClassCastException naming the activity.
 */
package de.calrenix.poibase.gui;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.calrenix.poibase.R;

public class SearchActivityBarFragment extends Fragment {
	public OnSearchActivityBarViewCreatedListener viewCreatedListener;

	public SearchActivityBarFragment()
	{
		super();
	}
	
	@Override
	public void onAttach(@NonNull Activity activity)
	{
		super.onAttach(activity);
		try {
			viewCreatedListener = (OnSearchActivityBarViewCreatedListener) activity;
		} catch (ClassCastException exc) {
			throw new ClassCastException(activity.toString() +
					" must implement OnSearchBarFragmentViewCreated");
		}
	}
	
	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState)
	{
		// The two-argument inflate attaches to a non-null container and returns the container, so
		// the host receives the container in that case.
		View view = inflater.inflate(R.layout.search_actionbar, container);
		viewCreatedListener.onSearchBarFragmentViewCreated(view);
		return view;
	}
	
	// Container Activity must implement this interface
	public interface OnSearchActivityBarViewCreatedListener {
		void onSearchBarFragmentViewCreated(@Nullable View view);
	}
}
