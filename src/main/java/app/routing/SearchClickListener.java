/*
 * Handles the address dialog's positive button. An empty field shows a prompt; otherwise the
 * dialog is closed and the entered address is searched on the map once the map engine is ready.
 */
package app.routing;

import android.view.View;

import com.here.android.mpa.common.MapEngine;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.gui.BaseActivity;

import android.app.AlertDialog;

import java.util.ArrayList;

public final class SearchClickListener implements View.OnClickListener
	{
		public final SearchDialogShowListener owner;

		public SearchClickListener(SearchDialogShowListener owner)
		{
			this.owner = owner;
		}

		@Override
		public void onClick(View v)
		{
			String text = owner.searchField.getText().toString();
			// Whitespace counts as text, so only a truly empty field shows the prompt.
			if (text.length() == 0)
			{
				// kein Text eingegeben
				AppUtils.showInfoDialogOnMain(PoibaseApp.getInstance().getString(R.string.please) + " " + PoibaseApp.getInstance().getString(R.string.fillin_address) + ".");
			}
			else
			{
				ArrayList<String> list = new ArrayList<String>(1);
				list.add(text);
				if (RouteManager.addressDialog != null)
				{
					AlertDialog dialog = RouteManager.addressDialog;
					dialog.dismiss();
				}
				// Waits for the map once; if it is still not initialised afterwards, the click
				// does nothing more.
				if (!MapEngine.isInitialized())
				{
					PoibaseApp.getInstance().awaitMapReady(3000);
				}
				if (MapEngine.isInitialized())
				{
					// The entered text is passed as a one-element list, along with the activity's
					// map and the current POI.
					RouteManager.searchAddress(owner.activity, BaseActivity.getMapFor(owner.activity, false), PoibaseApp.getInstance().mapHolder.getCurrentPoi(), list, 0, null, 3, 3, 30000);
				}
			}
		}
	}
