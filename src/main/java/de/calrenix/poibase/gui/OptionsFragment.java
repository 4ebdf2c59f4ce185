/*
 * Builds the options menu list of this fragment and hands taps to OptionsItemClickListener. When
 * the hosting intent carries PAGE 1, only a short chooser of premium, settings and more entries is
 * listed. Otherwise the list is assembled from app variant, camping-version and feature-access
 * checks, and some entries sit at different positions depending on the variant. The first MoreItem
 * argument is the code the click listener switches on, so codes here and there must match. On each
 * resume OptionsFragmentCreated is posted to the UI thread.
 */
package de.calrenix.poibase.gui;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import app.poi.data.OfflinePoiManager;
import app.routing.AppUtils;
import app.routing.FeatureAccess;
import app.ui2.OptionsFragmentCreated;
import de.calrenix.poibase.R;
import de.calrenix.poibase.custom.CustomActionBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class OptionsFragment extends MoreFragment2 {

	/**
	 * Value of the PAGE extra for which the action bar gets setNewAttrs(true).
	 */
	public static final int DEFAULT_PAGE = 0;

	@Override
	public void onActivityCreated(Bundle savedState) {
		super.onActivityCreated(savedState);
		// Stays -1 when there is no activity or no PAGE extra, which leads into the full list
		// branch below.
		int customViews = -1;
		ArrayList<MoreItem> values = new ArrayList<>();
		FragmentActivity activity = getActivity();
		CustomActionBar actionBar = null;
		// With no activity attached, no action bar is touched and the full list is still built.
		if (activity != null) {
			actionBar = (CustomActionBar) getActivity().findViewById(R.id.actionBar);
			customViews = getActivity().getIntent().getIntExtra("PAGE", -1);
		}
		// The chooser holds codes 100, 101 and 102, with the premium entry left out in the offline
		// version.
		if (customViews == 1) {
			if (actionBar != null) {
				actionBar.updateHeader(getString(R.string.choose_action), false);
			}
			if (!app.routing.AppUtils.isOfflineVersion()) {
				values.add(new MoreItem(100, getResources().getDrawable(R.drawable.ic_more_premium), getString(R.string.premium_title), getString(R.string.premium_detail)));
			}
			values.add(new MoreItem(101, getResources().getDrawable(R.drawable.ic_settings_settings), getString(R.string.settings_options), getString(R.string.settings_options_detail)));
			values.add(new MoreItem(102, getResources().getDrawable(R.drawable.ic_settings_more), getString(R.string.settings_more), getString(R.string.settings_more_detail)));
		} else {
			if (customViews == DEFAULT_PAGE && actionBar != null) {
				actionBar.setNewAttrs(true);
			}
			if (!app.routing.AppUtils.isVariantOneOrFlag() && !app.routing.AppUtils.isOfflineVersion()) {
				values.add(new MoreItem(100, getResources().getDrawable(R.drawable.ic_more_premium), getString(R.string.premium_title), getString(R.string.premium_detail)));
			}
			// sprit prices first for variant 8
			if (app.routing.AppUtils.isVariantEight()) {
				// Code 14 is added either here or at the later position, never both, because the
				// two isVariantEight checks are opposite.
				values.add(new MoreItem(14, getResources().getDrawable(R.drawable.ic_petrolprices), getString(R.string.setting_sprit_prices), getString(R.string.setting_sprit_prices_summary)));
			}
			// offline data
			String offline = getString(R.string.str_optionsfragment_downloadoffline);
			// Once data exists, the summary switches to the configure text plus the last update
			// time as day.month.year hours:minutes:seconds in the German locale.
			if (OfflinePoiManager.hasDownloadedData(9)) {
				SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.GERMANY);
				String lastUpdate = " " + getString(R.string.str_optionsfragment_lastupdate) + " " + df.format(new Date(OfflinePoiManager.getLatestUpdateTime(1)));
				offline = getString(R.string.str_optionsfragment_configofflinedata) + lastUpdate;
			}
			// offline settings for camping version and variant 8
			if (app.routing.AppUtils.isCampingVersion() || app.routing.AppUtils.isVariantEight()) {
				if (!app.routing.AppUtils.hasProAccess()) {
					FeatureAccess.isPremiumOnline();
				}
				values.add(new MoreItem(3, getResources().getDrawable(R.drawable.ic_settings_offline_data), getString(R.string.str_optionsfragment_offlinedata), offline));
			}
			// speedcam warning here unless camping version
			if (!app.routing.AppUtils.isCampingVersion() && (FeatureAccess.hasUserLogin() || !app.routing.AppUtils.isVariantEight())) {
				values.add(new MoreItem(1, getResources().getDrawable(R.drawable.ic_settings_acoustic_stationary), getString(R.string.str_optionsfragment_speedcamwarning), getString(R.string.str_optionsfragment_speedcamconfig)));
			}
			// max speed here unless camping version
			if (!app.routing.AppUtils.isCampingVersion() && (!app.routing.AppUtils.isVariantEight() || FeatureAccess.hasSubscriptionAccess())) {
				values.add(new MoreItem(2, getResources().getDrawable(R.drawable.ic_settings_speedexceed), getString(R.string.str_optionsfragment_maxspeed), getString(R.string.str_optionsfragment_maxspeed_summary)));
			}
			// offline settings here for all other versions
			if (!app.routing.AppUtils.isCampingVersion() && !app.routing.AppUtils.isVariantEight()) {
				if (!app.routing.AppUtils.hasProAccess()) {
					FeatureAccess.isPremiumOnline();
				}
				values.add(new MoreItem(3, getResources().getDrawable(R.drawable.ic_settings_offline_data), getString(R.string.str_optionsfragment_offlinedata), offline));
			}
			// background mode unless camping version or variant 8, or with cloud sync
			boolean addBackgroundMode = !app.routing.AppUtils.isCampingVersion() && !app.routing.AppUtils.isVariantEight();
			// Background mode is listed for versions that are neither camping nor variant 8, and
			// for any version with cloud sync.
			if (addBackgroundMode || FeatureAccess.canUseCloudSync()) {
				values.add(new MoreItem(4, getResources().getDrawable(R.drawable.ic_settings_background_mode), getString(R.string.background_monitoring_title), getString(R.string.background_monitoring_summary)));
			}
			values.add(new MoreItem(13, getResources().getDrawable(R.drawable.ic_settings_routenoptionen), getString(R.string.route_calculation_short), getString(R.string.route_calculation_descr)));
			// sprit prices here unless variant 8
			if (!app.routing.AppUtils.isVariantEight()) {
				values.add(new MoreItem(14, getResources().getDrawable(R.drawable.ic_petrolprices), getString(R.string.setting_sprit_prices), getString(R.string.setting_sprit_prices_summary)));
			}
			// smartwatch unless camping version or variant 8
			if ((!app.routing.AppUtils.isCampingVersion() && !app.routing.AppUtils.isVariantEight()) || (!app.routing.AppUtils.isCampingVersion() && !app.routing.AppUtils.isVariantEight())) {
				values.add(new MoreItem(8, getResources().getDrawable(R.drawable.ic_more_smartwatch), getString(R.string.str_optionsfragment_smartwatch), getString(R.string.str_optionsfragment_smartwatchsummary)));
			}
			// max speed for camping version
			if (app.routing.AppUtils.isCampingVersion() && (!app.routing.AppUtils.isVariantEight() || FeatureAccess.hasSubscriptionAccess())) {
				values.add(new MoreItem(2, getResources().getDrawable(R.drawable.ic_settings_speedexceed), getString(R.string.str_optionsfragment_maxspeed), getString(R.string.str_optionsfragment_maxspeed_summary)));
			}
			// speedcam for camping version; offer installation if the data
			// has not been downloaded yet
			if (app.routing.AppUtils.isCampingVersion() && (FeatureAccess.hasUserLogin() || !app.routing.AppUtils.isVariantEight())) {
				// Code 15 sends the click listener into the login and download flow, while code 1
				// opens the warning settings directly.
				if (!OfflinePoiManager.hasDownloadedData(1)) {
					values.add(new MoreItem(15, getResources().getDrawable(R.drawable.ic_speedcam), getString(R.string.installSpeedcamWarning), getString(R.string.installSpeedcamWarningDescr)));
				} else {
					values.add(new MoreItem(1, getResources().getDrawable(R.drawable.ic_speedcam), getString(R.string.str_optionsfragment_speedcamwarning), getString(R.string.str_optionsfragment_speedcamconfig)));
				}
			}
			// Codes 13, 9, 17 and 102 are part of every full list.
			values.add(new MoreItem(9, getResources().getDrawable(R.drawable.ic_settings_map), getString(R.string.str_optionsfragment_display), getString(R.string.str_optionsfragment_display_summary)));
			values.add(new MoreItem(17, getResources().getDrawable(R.drawable.ic_settings_common_audio), getString(R.string.settingsCommon), getString(R.string.settingsCommonDescr)));
			// settings_more header
			values.add(new MoreItem(102, getResources().getDrawable(R.drawable.ic_settings_more), getString(R.string.settings_more), getString(R.string.settings_more_detail)));
		}
		// List order equals the insertion order above.
		MoreListAdapter adapter = new MoreListAdapter(getActivity(), values);
		this.setListAdapter(adapter);
		// The saved state goes to the listener so DownloadThread can later rebuild the fragment
		// with it.
		getListView().setOnItemClickListener(new OptionsItemClickListener(this, savedState));
	}

	@Override
	public void onResume() {
		super.onResume();
		Activity activity = (BaseActivity) getActivity();
		if (activity != null) {
			// Skipped when the fragment is no longer attached to an activity.
			activity.runOnUiThread(new OptionsFragmentCreated(this, null));
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}
}
