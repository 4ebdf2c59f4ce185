package de.calrenix.poibase.gui;

import android.content.DialogInterface;

	/** 
	* A listener for a noop-action from the dialog
	* 
	*/
	public final class DialogNoOpListener implements DialogInterface.OnClickListener {
		/**
		 * Left empty; the button only closes the dialog.
		 */
		public void onClick(final DialogInterface dialog, final int which) {
		}
	}
