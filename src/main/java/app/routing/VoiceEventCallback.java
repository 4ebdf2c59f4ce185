package app.routing;

import de.calrenix.poibase.services.ServiceState;

public final class VoiceEventCallback implements BackgroundModeDialog.ConfirmListener
{
	@Override
	public void onConfirm(Boolean withChecks)
	{
		// Writes withChecks into bit 2 of ServiceState.flags.
		ServiceState.flags.setBit(withChecks, 2);

	}

	@Override
	public void onCancel(Boolean withChecks)
	{
		// do nothing on cancel
	}
	
}
