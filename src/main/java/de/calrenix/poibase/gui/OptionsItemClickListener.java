/*
 * Dispatches taps on the options list by the tapped item's sortOrder code. Codes 100, 101 and 102
 * open the premium, options and more screens, 1 opens the warning settings, and 15 runs the
 * offline speedcam data flow. A fixed set of further codes opens OptionsDetailsActivity with the
 * code as ITEM extra, some after a feature-access gate that shows a pro dialog instead. For code
 * 15 the listener passes itself to DownloadConfirmListener or DataRefreshThread, which later read
 * its fragment and saved state from another thread.
 */
package de.calrenix.poibase.gui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import app.outline.b1_2;

import app.poi.data.OfflinePoiManager;
import app.poi.data.PoiApiClient;
import app.routing.AppUtils;
import app.routing.ConfirmDialog;
import app.routing.FeatureAccess;
import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;

/**
 * Ruft entsprechende Activity auf
 * 
 * 
 */
public class OptionsItemClickListener implements AdapterView.OnItemClickListener {
	/**
	 * Erzeugendes Fragment
	 */
	public final OptionsFragment fragment;

	/**
	 * Bundle from onActivityCreated; DownloadThread passes it to OptionsFragmentCreated after a
	 * download.
	 */
	public final Bundle savedState;

	public OptionsItemClickListener(OptionsFragment list, Bundle savedState) {
		this.fragment = list;
		this.savedState = savedState;
	}

	/**
	 * Starten der Activity
	 */
	@Override
	public void onItemClick(AdapterView<?> a, View v, int position, long id) {
		// Without an adapter the tap is ignored; the position indexes the MoreItem list built by
		// OptionsFragment.
		if (fragment.getListAdapter() != null) {
			MoreFragment2.MoreItem item = (MoreFragment2.MoreItem) fragment.getListAdapter().getItem(position);
			// Premiumpage
			if (item.sortOrder == 100) {
				boolean shown = PoibaseApp.dialogShown;
				fragment.startActivity(new Intent(fragment.getActivity(), PremiumActivity.class));
			} else if (item.sortOrder == 101) {
				// Aufruf Activity
				Intent intent = new Intent(fragment.getActivity(), OptionsActivity.class);
				// PAGE 0 matches OptionsFragment.DEFAULT_PAGE.
				intent.putExtra("PAGE", 0);
				fragment.startActivity(intent);
			} else if (item.sortOrder == 102) {
				// Aufruf Activity
				fragment.startActivity(new Intent(fragment.getActivity(), MoreActivity.class));
			} else if (item.sortOrder == 1) {
				// Without a user login a pro teaser is shown instead of the settings.
				if (!FeatureAccess.hasUserLogin()) {
					AppUtils.showProDialog(fragment.getActivity(), fragment.getString(R.string.teaser_warning_camping));
				} else {
					// Aufruf Activity
					Intent intent = new Intent(fragment.getActivity(), SettingsWarningActivity.class);
					intent.putExtra("ITEM", 1);
					fragment.startActivity(intent);
				}
			} else if (item.sortOrder == 15) {
				// Camping version reads the tertiaryGate monitoring state, others
				// hasActiveMonitoring; no monitoring means the user counts as locked.
				boolean booleanUserLocked = true;
				if (AppUtils.isCampingVersion()) {
					booleanUserLocked = !PoibaseApp.getInstance().tertiaryGate.isMonitored();
				} else {
					booleanUserLocked = !PoibaseApp.getInstance().hasActiveMonitoring();
				}
				// nur wenn Benutzer nicht registriert
				if (booleanUserLocked) {
					b1_2.m(R.string.str_optionsfragment_offlineregistermsg, fragment.getActivity());
				} else {
					// wenn nicht eingeloggt, dann Mitteilung ausgeben
					PoiApiClient client = PoiApiClient.INSTANCE;
					if (!client.isLoggedIn(false)) {
						PoibaseApp name = PoibaseApp.getInstance();
						Toast info = Toast.makeText(fragment.getActivity(), name.getString(R.string.str_optionsfragment_notloggedin), Toast.LENGTH_LONG);
						info.show();
					} else {
						// gerettetes Offlinedatenpaket noch nicht vorhanden
						if (!OfflinePoiManager.hasDownloadedData(1)) {
							BaseActivity act = (BaseActivity) fragment.getActivity();
							PoibaseApp name = PoibaseApp.getInstance();
							// Confirming starts DownloadThread through DownloadConfirmListener;
							// cancelling does nothing.
							ConfirmDialog dialog = new ConfirmDialog(v.getContext(), name.getString(R.string.str_optionsfragment_downloadofflinenow), 2);
							dialog.yesText = name.getString(R.string.str_optionsfragment_downloadnow);
							dialog.noText = name.getString(R.string.cancel);
							dialog.listener = new DownloadConfirmListener(this, act);
							dialog.show();
						} else {
							// Daten noch aktualisieren
							DataRefreshThread task = new DataRefreshThread(this);
							task.start();
						}
					}
				}
			} else {
				// liste mit Items, welche noch weitergeleitet werden
				if (item.sortOrder == 9 || item.sortOrder == 2 || item.sortOrder == 3
						|| item.sortOrder == 4 || item.sortOrder == 8
						|| item.sortOrder == 13 || item.sortOrder == 14
						|| item.sortOrder == 17) {
					// sicherstellen, dass wir ein gültiges Pro Abo haben
					if (item.sortOrder == 2) {
						// In variant 8 no subscription check applies to code 2.
						if (!FeatureAccess.hasSubscriptionAccess() && !AppUtils.isVariantEight()) {
							AppUtils.showProDialog(fragment.getActivity(), fragment.getString(R.string.teaser_tempolimit_warning));
							return;
						}
					}
					// Offline Seite
					if (item.sortOrder == 3) {
						// Blocked only when all four checks fail; the third term is true only for
						// the camping version or variant 8, so all other versions pass this gate.
						if (!FeatureAccess.isPremiumOnline() && !app.routing.AppUtils.hasProAccess() && !(!app.routing.AppUtils.isCampingVersion() && !app.routing.AppUtils.isVariantEight()) && !FeatureAccess.isConnectedOrTrial()) {
							AppUtils.showProDialog(fragment.getActivity(), fragment.getString(R.string.teaser_offline));
							return;
						}
					}
					if (item.sortOrder == 4) {
						// Blocked only for versions that are neither camping nor variant 8 and
						// lack cloud sync.
						if (!FeatureAccess.canUseCloudSync() && (!app.routing.AppUtils.isCampingVersion() && !app.routing.AppUtils.isVariantEight())) {
							AppUtils.showProDialog(fragment.getActivity(), fragment.getString(R.string.teaser_background_widget));
							return;
						}
					}
					if (item.sortOrder == 8) {
						if (!(!app.routing.AppUtils.isCampingVersion() && !app.routing.AppUtils.isVariantEight())) {
							if (!app.routing.AppUtils.isCampingVersion() && !app.routing.AppUtils.isVariantEight()) {
								AppUtils.showProDialog(fragment.getActivity(), fragment.getString(R.string.teaser_smartwatch));
								return;
							}
						}
					}
					// Aufruf Activity
					Intent intent = new Intent((BaseActivity) fragment.getActivity(), OptionsDetailsActivity.class);
					intent.putExtra("ITEM", item.sortOrder);
					fragment.startActivity(intent);
				}
			}
		}
	}
}
