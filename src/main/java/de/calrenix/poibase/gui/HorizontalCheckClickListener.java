package de.calrenix.poibase.gui;

import android.view.View;
import android.widget.CheckBox;

import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.services.PoiwarnerService;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

	/** 
	* A listener for the check-horizontal-button of the Options-Fragment's Overlaywidget-dlg.
	* 
	*/
	public final class HorizontalCheckClickListener implements View.OnClickListener {
	    public final /* synthetic */ DiscreteSeekBar transparencyBar;
	    public final /* synthetic */ CheckBox verticalBox;
	    public final /* synthetic */ DiscreteSeekBar sizeBar;
	    public final /* synthetic */ CheckBox horizontalBox;
	    /**
	     * Constructor of the class.
	     * @param c onItemClick
	     * @param ck1 visibility-checkbox-horizontal
	     * @param ck2 visibility-checkbox-vertical
	     * @param d discreteSeekbar 1
	     * @param d2 discreteSeekbar 2
	     */
	    public HorizontalCheckClickListener(final WidgetItemClickListener c, final CheckBox ck1, final CheckBox ck2, final DiscreteSeekBar d, final DiscreteSeekBar d2) {
			this.itemListener = c;
			this.horizontalBox = ck1;
			this.verticalBox = ck2;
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
	        if (!this.horizontalBox.isChecked()) {
	        	this.horizontalBox.setChecked(true);
	        } else {
	            // The old overlay is removed before a new one is shown, so the preview restarts
	            // with the new orientation.
	            PoiwarnerService.removeOverlay(this.itemListener.fragment.getActivity());
	        	// The other box is cleared first, so verticalBox.isChecked() below is false and
	        	// the preview is horizontal.
	        	this.verticalBox.setChecked(false);
	    		
	            // Uses the same percent-to-0..255 scaling as saving; 100 gives 255.
	            PoiwarnerService.showOverlay(PoibaseApp.getInstance(), (int) Math.round(((double) this.transparencyBar.getProgress()) / 100.0 * 255.0), this.sizeBar.getProgress(), this.verticalBox.isChecked());
	        }
		}
	}
