/*
 * When run, shows the app's address-not-found string in an info dialog through
 * AppUtils.showInfoDialogOnMain.
 */
package de.calrenix.poibase.gui;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;

import app.routing.AppUtils;

public final class AddressNotFoundRunnable2 implements Runnable {

	@Override
	public void run() {
		AppUtils.showInfoDialogOnMain(PoibaseApp.getInstance().getString(R.string.address_not_found));
	}

	
}
