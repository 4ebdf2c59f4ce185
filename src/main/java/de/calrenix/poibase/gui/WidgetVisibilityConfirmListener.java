package de.calrenix.poibase.gui;

import android.content.DialogInterface;

import prefs.PreferencesHelper;

import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.services.AppSettings;

import java.util.concurrent.atomic.AtomicInteger;

	/**
	 *  A listener for the visibility-selection ('positivebutton') dlg of the OptionsFragment.
	 *
	 */
	public final class WidgetVisibilityConfirmListener implements DialogInterface.OnClickListener {
		public final /* synthetic */ AtomicInteger selection;
		public final /* synthetic */ WidgetItemClickListener itemListener;
	
		/**
		 * Constructor of WidgetVisibilityConfirmListener
		 * 
		 * @param c this
		 * @param i atomicInteger
		 */
		public WidgetVisibilityConfirmListener(final WidgetItemClickListener c, final AtomicInteger i) {
			this.itemListener = c;
			this.selection = i;
		}
		
		/**
		 * Handles the onClick-callback.
		 * Every selection after the first one is stored shifted up by one.
		 * 
		 * @param dialog DialogInterface - unused
		 * @param which  - unused
		 */
		public void onClick(final DialogInterface dialog, final int which) {
			// Dialog rows 0, 1 and 2 are stored as 0, 2 and 3. The value 1 is never written here.
			int sel = this.selection.get();
			if (sel > 0)
				sel = sel+1;
			AppSettings.overlayShow = sel;
	        PreferencesHelper.getPreferences(PoibaseApp.getInstance()).edit().putInt("key_overlaywidget_show", AppSettings.overlayShow).apply();
			// Re-runs the fragment's creation step with the original saved state, only after the
			// new value has been stored.
			OptionsFragment2.runActivityCreated(this.itemListener.fragment, this.itemListener.savedState);
		}
	}
