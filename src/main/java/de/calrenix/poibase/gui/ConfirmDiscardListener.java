/*
 * Finishes a confirmed close: re-rendering the current POI throws away unsaved edits, then the
 * edit controls are restored. Declining leaves everything unchanged.
 */
package de.calrenix.poibase.gui;

import app.routing.ConfirmDialog;

public final class ConfirmDiscardListener implements ConfirmDialog.ConfirmListener {
	public ConfirmDiscardListener(CloseClickListener cloack) {
		this.closeListener = cloack;
	}

	public final CloseClickListener closeListener;

	@Override
	public void onPositive(Boolean discardChanges) {
		this.closeListener.fragment.showPoi(this.closeListener.fragment.currentPoi);
		this.closeListener.fragment.showEditControls();
	}

	@Override
	public void onNegative(Boolean none) {
	}
}
