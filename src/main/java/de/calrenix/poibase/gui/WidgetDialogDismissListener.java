package de.calrenix.poibase.gui;

import android.content.DialogInterface;

import de.calrenix.poibase.services.PoiwarnerService;

	/** 
	* Removes the overlay preview when the widget-layout dlg is closed with the negative button.
	*/
	public final class WidgetDialogDismissListener implements DialogInterface.OnClickListener {
		public final /* synthetic */ WidgetItemClickListener itemListener;
		
		/**
		 * Constructor of the class.
		 * @param c this
		 */
		public WidgetDialogDismissListener(final WidgetItemClickListener c) {
			this.itemListener = c;
		}

				
		/**
		 * Remove the overlay from the screen.
		 * 
		 * @param dialog DialogInterface - unused
		 * @param which -unused
		 */
		public void onClick(final DialogInterface dialog, final int which) {
		    // The negative button dismisses rather than cancels, so it needs its own removal of
		    // the preview.
		    PoiwarnerService.removeOverlay(this.itemListener.fragment.getActivity());
		}
	}
