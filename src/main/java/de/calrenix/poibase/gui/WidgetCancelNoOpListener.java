package de.calrenix.poibase.gui;

import android.content.DialogInterface;

	/** 
	* A listener that does nothing when the visibility-selection dlg is cancelled.
	*/
	public final class WidgetCancelNoOpListener implements DialogInterface.OnClickListener {
		/**
		 * Left empty so that cancelling keeps overlayShow unchanged.
		 */
		public void onClick(final DialogInterface dialog, final int which) {
		}
	}
