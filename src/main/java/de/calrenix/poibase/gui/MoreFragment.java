/*
 * Builds the More screen's menu once the activity is created. Each entry gets a fixed numeric id
 * that ItemClickListener uses to pick its action, and the build variant, user role and stored
 * credentials decide which optional entries appear. Entries are added in display order, so the
 * list follows insertion order, not id order. onResume resets PoibaseApp.dialogShown, which
 * ItemClickListener sets before opening the store page.
 */
package de.calrenix.poibase.gui;

import android.os.Bundle;
import android.widget.ListView;

import app.poi.data.PoiApiClient;
import app.routing.AppUtils;

import app.outline.c_2;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.custom.CustomActionBar;
import de.calrenix.poibase.services.AppSettings;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class MoreFragment extends MoreFragment2
{

	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		
        // Variant-one-or-flag builds switch the custom action bar to its alternate attributes, if
        // the host layout has that bar.
        if ((AppUtils.isVariantOneOrFlag()) && (getActivity() != null))
        {
        	CustomActionBar actionBar = (CustomActionBar) getActivity().findViewById(R.id.actionBar);
        	if (actionBar != null)
        	{
        		actionBar.setNewAttrs(true);
        	}
        }
		
		
		ArrayList<MoreItem> moreItems = new ArrayList<MoreItem>();
		// The premium entry is left out of variant-one-or-flag builds and offline builds.
		if((AppUtils.isVariantOneOrFlag() == false) && (AppUtils.isOfflineVersion() == false))	
		{
			moreItems.add(new MoreItem(0, getResources().getDrawable(R.drawable.ic_more_premium), getString(R.string.premium_title), getString(R.string.premium_detail)));
		}	
		
		boolean showControllerApp = false;
		// The controller entry needs stored credentials whose b() is false and a user role with
		// bit 2 or bit 0x20 (32) set; for example, role 34 has both bits and role 4 has neither.
		c_2 licInfo = AppSettings.loadCredentials();
		if((licInfo != null) && (!licInfo.b()))
		{
			
			if(((PoiApiClient.INSTANCE.userRole & 2) == 2) || ((PoiApiClient.INSTANCE.userRole & 0x20) == 32))
			{
				showControllerApp = true;
			}
		}	
		
		if(showControllerApp == true)
		{
			moreItems.add(new MoreItem(11, getResources().getDrawable(R.drawable.ic_more_rating), "POI-Controller", "POI-Controller für POI-Paten"));
		}
		
		if(((AppUtils.isVariantTwo()) || (AppUtils.isVariantSix())))	
		{
			moreItems.add(new MoreItem(10, getResources().getDrawable(R.drawable.ic_more_rating), getString(R.string.lastChanges), getString(R.string.lastChangesHelpDescr)));
		}
		
		moreItems.add(new MoreItem(1, getResources().getDrawable(R.drawable.ic_more_help), getString(R.string.help_title), getString(R.string.help_detail)));

		
		SimpleDateFormat sdf ;
		boolean showPermissionMax5km = false;
		// The activation entry depends on a per-variant fixed date in day.month.year form. Variant
		// two or camping-only builds with neither gate monitored use one date, and variant eight
		// builds without active monitoring use another.
		if((((AppUtils.isVariantTwo()) || (AppUtils.isCampingOnly())) && ((PoibaseApp.getInstance().tertiaryGate.isMonitored() == false) && (PoibaseApp.getInstance().primaryGate.isMonitored() == false))))		
		{
			sdf = new SimpleDateFormat("dd.MM.yyyy");
        	
			// The entry is added only when isDateInFuture reports the fixed date as still ahead of
			// now.
			if(AppUtils.isDateInFuture("01.06.2023", sdf) == true)
        	{
        		showPermissionMax5km = true;
        	}
		}	
		else
		{
			if((AppUtils.isVariantEight()) && (PoibaseApp.getInstance().hasActiveMonitoring() == false))
			{
				sdf = new SimpleDateFormat("dd.MM.yyyy");
	        	
				if(AppUtils.isDateInFuture("01.10.2021", sdf) == true)
	        	{
	        		showPermissionMax5km = true;
	        	}
			}
			else if((AppUtils.isVariantTwo()) && ((PoibaseApp.getInstance().tertiaryGate.isMonitored() == false) && (PoibaseApp.getInstance().primaryGate.isMonitored() == false)))
			{
				sdf = new SimpleDateFormat("dd.MM.yyyy");
	        	
				if(AppUtils.isDateInFuture("01.01.2022", sdf) == true)
	        	{
	        		showPermissionMax5km = true;
	        	}
			}
		}	
		if(showPermissionMax5km == true)
		{
			moreItems.add(new MoreItem(2, getResources().getDrawable(R.drawable.ic_settings_activation), getString(R.string.activate_title), getString(R.string.activate_detail)));
		}
		
		moreItems.add(new MoreItem(3, getResources().getDrawable(R.drawable.ic_more_contact), getString(R.string.contact_title), getString(R.string.contact_detail)));
		moreItems.add(new MoreItem(4, getResources().getDrawable(R.drawable.ic_more_web), getString(R.string.webpage_title), getString(R.string.webpage_detail)));
		moreItems.add(new MoreItem(5, getResources().getDrawable(R.drawable.ic_more_facebook), getString(R.string.facebook_title), getString(R.string.facebook_detail)));
		moreItems.add(new MoreItem(6, getResources().getDrawable(R.drawable.ic_more_termsofuse), getString(R.string.license_title), getString(R.string.license_detail)));
		moreItems.add(new MoreItem(7, getResources().getDrawable(R.drawable.ic_more_version), getString(R.string.version_title), getString(R.string.version_detail)));
		// Privacy (id 9) is listed before analytics (id 8), so ids need not follow display order.
		moreItems.add(new MoreItem(9, getResources().getDrawable(R.drawable.ic_more_termsofuse	), getString(R.string.privacy_declaration), getString(R.string.privacy_declaration_detail)));
		moreItems.add(new MoreItem(8, getResources().getDrawable(R.drawable.ic_settings_privacy), getString(R.string.str_morefragment_analyticstitle), getString(R.string.str_morefragment_analytics_detail)));

		// A new adapter and click listener are created each time the activity is created.
		MoreListAdapter ma = new MoreListAdapter(getActivity(), moreItems);
		setListAdapter(ma);
		ListView listView = getListView();
		listView.setOnItemClickListener(new ItemClickListener(this));
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
	
		// Cleared on every return to this screen, so the next store visit starts from false.
		PoibaseApp.dialogShown = false;
	} 

}
