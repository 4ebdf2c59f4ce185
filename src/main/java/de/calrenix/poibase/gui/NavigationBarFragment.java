/*
 * Bottom navigation bar shared by many activities. Each button starts its section's activity
 * unless the host activity already belongs to that section, and the current section's button is
 * shown pressed and made unclickable. The host is captured in onAttach, which runs before
 * onCreateView, and every click handler reads it. Variant-one-or-flag builds hide the search and
 * more buttons and open options on a specific page.
 */
package de.calrenix.poibase.gui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import app.routing.AppUtils;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;

public class NavigationBarFragment extends Fragment
{
	/**
	 * Host activity set in onAttach; every instanceof check in this class uses it.
	 */
	public Activity activity;
	public View rootView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{		
		rootView = inflater.inflate(R.layout.navigationbar_fragment, container);
	
		((Button) rootView.findViewById(R.id.buttonMap)).setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Already on the map, so no new activity is started.
				if (activity instanceof POIbaseMainActivity)
				{
					// nothing to do
				}	
				else
				{
					Intent intent = new Intent(activity, POIbaseMainActivity.class);
					intent.putExtra("showApp", true);
					startActivity(intent);
					boolean shown = PoibaseApp.dialogShown;
				}
			}
		});

		Button searchButton = ((Button) rootView.findViewById(R.id.buttonSearch));
		if(AppUtils.isVariantOneOrFlag() == true)
		{	
			searchButton.setVisibility(View.GONE);
		}	
		else
		{	
			searchButton.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					// While a search result screen is active, the button returns to it; otherwise
					// it opens the search menu.
					if(SearchResultActivity.active == true)
					{
						if (activity instanceof SearchResultActivity)
						{
							// nothing to do
						}	
						else
						{
							Intent intent = new Intent(activity, SearchResultActivity.class);
							// CLEAR_TOP brings the existing result screen forward and removes
							// activities above it, instead of stacking a second copy.
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							boolean shown = PoibaseApp.dialogShown;
						}	
					}
					else
					{	
						if (activity instanceof SearchMenuActivity)
						{
							// nothing to do
						}	
						else
						{
							startActivity(new Intent(activity, SearchMenuActivity.class));
							boolean shown = PoibaseApp.dialogShown;
						}	
					}	
				}
			});				
		}
		
		((Button) rootView.findViewById(R.id.buttonCockpit)).setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if (activity instanceof CockpitActivity)
				{
					// nothing to do
				}	
				else
				{
					Intent intent = new Intent(activity, CockpitActivity.class);
					intent.putExtra("showApp", true);
					startActivity(intent);
					boolean shown = PoibaseApp.dialogShown;
				}	
			}
		});		
	
		((Button) rootView.findViewById(R.id.buttonOptions)).setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if (activity instanceof OptionsActivity)
				{
					// nothing to do
				}	
				else
				{
					Intent intent = new Intent(activity, OptionsActivity.class);
					if(AppUtils.isVariantOneOrFlag() == true)
					{	
						// These builds open the options screen with PAGE set to 1.
						intent.putExtra("PAGE", 1);
					}	
					startActivity(intent);
					boolean shown = PoibaseApp.dialogShown;
				}	
			}
		});		
	
		Button moreButton = ((Button) rootView.findViewById(R.id.buttonMore));
		if(AppUtils.isVariantOneOrFlag() == true)
		{	
			moreButton.setVisibility(View.GONE);
		}
		else
		{	
			moreButton.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					// The more button opens RouteActivity, which updateSelectedButton marks with
					// buttonMore.
					if (activity instanceof RouteActivity)
					{
						// nothing to do
					}	
					else
					{
						startActivity(new Intent(activity, RouteActivity.class));
					}	
				}
			});		
		}	
			
		// Runs after the listeners are set, because setOnClickListener makes a button clickable
		// and this must turn the current section's button off again.
		updateSelectedButton();
		
        return rootView;
    }	

	public void updateSelectedButton()
	{
		Button button = null;
		
		// Maps the host to its section; several search screens share the search button, and both
		// options screens and More screens mark the options button.
		if (activity instanceof POIbaseMainActivity)
		{
			button = (Button)rootView.findViewById(R.id.buttonMap);
		}	
		else if ((activity instanceof SearchActivity) || 
				 (activity instanceof SearchResultActivity) || 
				 (activity instanceof SearchMenuActivity) ||
                 (activity instanceof SearchMenuPoisActivity) ||
                 (activity instanceof SearchMenuPoisQuickActivity) ||
                 (activity instanceof SearchMenuCampingActivity) ||
                 (activity instanceof SearchLocationActivity))
		{
			button = (Button) rootView.findViewById(R.id.buttonSearch);
		}	
		else if (activity instanceof CockpitActivity)
		{
			button = (Button) rootView.findViewById(R.id.buttonCockpit);
		}	
		else if ((activity instanceof OptionsActivity) || 
				 (activity instanceof SettingsWarningActivity) || 
				 (activity instanceof LoginActivity) || 
				 (activity instanceof UserCreateActivity) ||
                 (activity instanceof OptionsDetailsActivity))
		{
			button = (Button) rootView.findViewById(R.id.buttonOptions);
		}			
		else if ((activity instanceof MoreActivity) || 
				 (activity instanceof ContactActivity) || 
		         (activity instanceof LicenseActivity) || 
		         (activity instanceof PremiumActivity) || 
		         (activity instanceof VersionActivity) ||
                 (activity instanceof PrivacyActivity)) 
		{
			// More-screen activities mark the options button, not buttonMore.
			button = (Button) rootView.findViewById(R.id.buttonOptions);
		}				
		else if (activity instanceof RouteActivity)
		{
			button = (Button) rootView.findViewById(R.id.buttonMore);
		}	
		
		// A host that matches no section leaves every button in its default state.
		if (button != null)
		{		
			button.setPressed(true);
			button.setClickable(false);
		}	
	}	
	
	@Override
	public void onAttach(Activity activity) 
	{
        super.onAttach(activity);
        this.activity = activity;
    }
	
}
