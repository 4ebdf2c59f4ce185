package de.calrenix.poibase.gui;

import android.content.DialogInterface;

import de.calrenix.poibase.services.PoiwarnerService;

	/** 
	* Removes the overlay preview when the widget-layout dlg is cancelled.
	*/
	public final class WidgetDialogCancelListener implements DialogInterface.OnCancelListener {
		public final /* synthetic */ WidgetItemClickListener itemListener;
		
		/**
		 * Constructor of the class
		 * @param c this
		 */
		public WidgetDialogCancelListener(final WidgetItemClickListener c) {
			this.itemListener = c;
		}

				
		/**
		 * Remove the overlay from the screen.
		 * 
		 * @param dialog DialogInterface - unused
		 * 
		 */
		public void onCancel(final DialogInterface dialog) {
		    // Back or an outside tap cancels without any button. Without this, the preview started
		    // on open would stay on screen.
		    PoiwarnerService.removeOverlay(this.itemListener.fragment.getActivity());
		}
	}
