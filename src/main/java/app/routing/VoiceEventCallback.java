/*
 * On confirmation, passes the dialog's check state and index 2 to flags.setBit; cancel changes
 * nothing.
 */
package app.routing;

import de.calrenix.poibase.services.ServiceState;

public final class VoiceEventCallback implements ConfirmDialog.ConfirmListener
{
	@Override
	public void onPositive(Boolean withChecks)
	{
		ServiceState.flags.setBit(withChecks, 2);

	}

	@Override
	public void onNegative(Boolean withChecks)
	{
		// do nothing on cancel
	}
	
}
