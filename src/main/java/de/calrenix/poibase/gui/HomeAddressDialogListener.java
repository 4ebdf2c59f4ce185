/*
 * Confirm listener for the dialog that HomeMenuClickListener shows when no home favorite exists. A
 * positive answer opens SearchLocationActivity with the setHomeAddress extra, and a negative
 * answer does nothing.
 */
package de.calrenix.poibase.gui;

import android.content.Intent;

import app.routing.ConfirmDialog;

/**
 * Opens the home address selection when the dialog is confirmed.
 * @see ConfirmDialog.ConfirmListener
 */
public final class HomeAddressDialogListener implements ConfirmDialog.ConfirmListener {
	public final HomeMenuClickListener clickListener;
	
	public HomeAddressDialogListener(HomeMenuClickListener listener)
	{
		clickListener = listener;
	}

	@Override
	public void onPositive(Boolean value)
	{
		// The intent starts from the click listener's activity, which is the SearchMenuActivity
		// that showed the dialog.
		final Intent poiSelectIntent = new Intent(clickListener.activity,
				SearchLocationActivity.class);
		poiSelectIntent.putExtra("setHomeAddress", true);
		clickListener.activity.startActivity(poiSelectIntent);
	}

	@Override
	public void onNegative(Boolean value)
	{
	}
}
