package de.calrenix.poibase.gui;

import android.content.DialogInterface;

import java.util.concurrent.atomic.AtomicInteger;

	/**
	 *  A listener for the visibility-selection-dlg of the OptionsFragment.
	 *
	 */
	public final class WidgetVisibilityChoiceListener implements DialogInterface.OnClickListener {
		
		/**
		 * Contructor of WidgetVisibilityChoiceListener
		 * @param i atomicinteger of the choosen dialog-option
		 */
		public WidgetVisibilityChoiceListener(final AtomicInteger i) {
			// This holder is the same instance the confirm listener reads on OK.
			this.selection = i;
		}
		
		public final /* synthetic */ AtomicInteger selection;
		
		/**
		 * If the user clicks on the visibility-option-eintry, store internally.
		 * @param dialog  - unused
		 * @param which  index of the chosen option
		 */
		public void onClick(final DialogInterface dialog, final int which) {
			// Only records the tapped row. Nothing is persisted until OK, so cancelling discards
			// the choice.
			this.selection.set(which);
		}
	}
