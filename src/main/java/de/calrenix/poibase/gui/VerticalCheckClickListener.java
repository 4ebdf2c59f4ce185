package de.calrenix.poibase.gui;

import android.view.View;
import android.widget.CheckBox;

import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.services.PoiwarnerService;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

	/** 
	* A listener for the check-vertical-button of the Options-Fragment's Overlaywidget-dlg.
	* 
	*/
	public final class VerticalCheckClickListener implements View.OnClickListener {
	    public final /* synthetic */ DiscreteSeekBar transparencyBar;
	    public final /* synthetic */ CheckBox verticalBox;
	    public final /* synthetic */ DiscreteSeekBar sizeBar;
	    public final /* synthetic */ CheckBox horizontalBox;
	    /**
	     * Constructor of the class.
	     * @param c onItemClick
	     * @param ck1 visibility-checkbox-vertical
	     * @param ck2 visibility-checkbox-horizontal
	     * @param d discreteSeekbar 1
	     * @param d2 discreteSeekbar 2
	     */
	    public VerticalCheckClickListener(final WidgetItemClickListener c, final CheckBox ck1, final CheckBox ck2, final DiscreteSeekBar d, final DiscreteSeekBar d2) {
			this.itemListener = c;
			this.verticalBox = ck1;
			this.horizontalBox = ck2;
			this.transparencyBar = d;
			this.sizeBar = d2;
		}
				
		public final /* synthetic */ WidgetItemClickListener itemListener;
		/**
		 * Call the service-callback.
		 * 
		 * @param v View - unused
		 * 
		 */
		public void onClick(final View v) {
	        // The click has already toggled the box. If that unchecked it, it is re-checked so
	        // that one orientation always stays selected.
	        if (!this.verticalBox.isChecked()) {
	        	this.verticalBox.setChecked(true);
	        } else {
	            // The old overlay is removed before a new one is shown, so the preview restarts
	            // with the new orientation.
	            PoiwarnerService.removeOverlay(this.itemListener.fragment.getActivity());
	        	// The horizontal box is cleared, so the two boxes stay mutually exclusive;
	        	// verticalBox is checked here, so the preview is vertical.
	        	this.horizontalBox.setChecked(false);
	    		
	            // Uses the same percent-to-0..255 scaling as saving; 50 gives 128.
	            PoiwarnerService.showOverlay(PoibaseApp.getInstance(), (int) Math.round(((double) this.transparencyBar.getProgress()) / 100.0 * 255.0), this.sizeBar.getProgress(), this.verticalBox.isChecked());
	        }
		}
	}
