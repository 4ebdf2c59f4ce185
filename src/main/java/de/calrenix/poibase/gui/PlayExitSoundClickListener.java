package de.calrenix.poibase.gui;

import android.view.View;

import de.calrenix.poibase.R;
import de.calrenix.poibase.services.PoiwarnerService;
import de.calrenix.poibase.services.SpeedCameraWarner;

	/** 
	 * Listener that plays the exit sample sound from the options-fragment-dialog.
	 *
	 */
	public final class PlayExitSoundClickListener implements View.OnClickListener
	{
		
		/**
		 * Plays the exit sample sound if the audio player is available.
		 * @param v View - unused
		 */
	    public void onClick(final View v)
	    {
	        // With no audio player set, the click does nothing.
	        SpeedCameraWarner player = PoiwarnerService.audioPlayer;
	        if (player != null)
	        	player.announceText(R.raw.hgexit, null);
	    }
	}
