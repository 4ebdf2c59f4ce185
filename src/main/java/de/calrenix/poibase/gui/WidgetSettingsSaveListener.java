package de.calrenix.poibase.gui;

import android.content.DialogInterface;
import android.widget.CheckBox;

import prefs.PreferencesHelper;

import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.services.AppSettings;
import de.calrenix.poibase.services.PoiwarnerService;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

	/** 
	* A listener for the settings-saving-button of the Options-Fragment's Overlaywidget-dlg.
	* 
	*/
	public final class WidgetSettingsSaveListener implements DialogInterface.OnClickListener {
	    public final /* synthetic */ DiscreteSeekBar transparencyBar;
	    public final /* synthetic */ CheckBox verticalBox;
	    public final /* synthetic */ DiscreteSeekBar sizeBar;
	    /**
	     * Constructor of the class.
	     * @param c onItemClick
	     * @param d discreteSeekbar 1
	     * @param d2 discreteSeekbar 2
	     * @param ck visibility-checkbox
	     */
	    public WidgetSettingsSaveListener(final WidgetItemClickListener c, final DiscreteSeekBar d, final DiscreteSeekBar d2, final CheckBox ck) {
			this.itemListener = c;
			this.transparencyBar = d;
			this.sizeBar = d2;
			this.verticalBox = ck;
		}
				
		public final /* synthetic */ WidgetItemClickListener itemListener;
		/**
		 * Saves the modified settings to the AppSettings and then removes the overlay.
		 * 
		 * @param dialog DialogInterface - unused
		 * @param which Callback whichbutton (positive/negative) - unused
		 * 
		 */
		public void onClick(final DialogInterface dialog, final int which) {
	    	// The seekbar shows a percentage (0 to 100), and the stored value uses 0 to 255. For
	    	// example, 50 becomes round(127.5) = 128.
	    	AppSettings.overlayTransparency = (int) Math.round(((double) this.transparencyBar.getProgress()) / 100.0 * 255.0);
	    	AppSettings.overlayTransparency = AppSettings.overlayTransparency;
	        // Each value is written with its own editor and apply(), so the writes land
	        // asynchronously.
	        PreferencesHelper.getPreferences(PoibaseApp.getInstance()).edit().putInt("key_overlaywidget_transparency", AppSettings.overlayTransparency).apply();
	    	// Size is stored as the raw seekbar progress, without scaling.
	    	AppSettings.overlaySize = this.sizeBar.getProgress();
	    	AppSettings.overlaySize = AppSettings.overlaySize;
	        PreferencesHelper.getPreferences(PoibaseApp.getInstance()).edit().putInt("key_overlaywidget_size", AppSettings.overlaySize).apply();
	    	// Only the vertical box is persisted; horizontal is implied when the flag is cleared.
	    	AppSettings.abstractBit536870912.setFlag(this.verticalBox.isChecked(), 2);
		    // Removing the overlay after saving ends the preview that was started when the dialog
		    // opened.
		    PoiwarnerService.removeOverlay(this.itemListener.fragment.getActivity());
		}
	}
