package de.calrenix.poibase.gui;

import app.routing.BackgroundModeDialog;

/**
 * Handles the discard dialog. Confirming re-renders the current POI, which drops the on-screen
 * edits, and returns to edit controls. Cancelling leaves everything as it is.
 */
public final class ConfirmDiscardListener implements BackgroundModeDialog.ConfirmListener {
	public ConfirmDiscardListener(CloseClickListener cloack) {
		this.closeListener = cloack;
	}

	public final CloseClickListener closeListener;

	@Override
	public void onConfirmed(Boolean discardChanges) {
		this.closeListener.fragment.showPoi(this.closeListener.fragment.currentPoi);
		this.closeListener.fragment.showEditControls();
	}

	@Override
	public void onCancelled(Boolean none) {
	}
}
