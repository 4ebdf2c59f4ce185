package de.calrenix.poibase.gui;

import android.widget.CheckBox;

import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.services.PoiwarnerService;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

	/** 
	* Updates the overlay preview while the transparency slider moves.
	*/
	public final class TransparencySeekListener implements DiscreteSeekBar.OnProgressChangeListener {
	    public final /* synthetic */ DiscreteSeekBar transparencyBar;
	    public final /* synthetic */ CheckBox verticalBox;
	    public final /* synthetic */ DiscreteSeekBar sizeBar;
	    /**
	     * Constructor of the class.
	     * @param d seekbar1
	     * @param d2 seekbar2
	     * @param ck checkbox
	     */
	    public TransparencySeekListener(final DiscreteSeekBar d, final DiscreteSeekBar d2, final CheckBox ck) {
			this.transparencyBar = d;
			this.sizeBar = d2;
			this.verticalBox = ck;
		}
		/**
		 * a and b are left empty; only c redraws the preview.
		 */
		@Override
		public void a() {
		}
		@Override
		public void b(final DiscreteSeekBar seekBar) {
		}
				
		/**
		 * Call the service-callback.
		 * @param value new transparenc-value
		 */
		@Override
		public void c(final int value) {
	        // The value argument is ignored and both bars are reread, so the preview also keeps
	        // the current size. For example, 40% gives round(102.0) = 102.
	        PoiwarnerService.showOverlay(PoibaseApp.getInstance(), (int) Math.round(((double) this.transparencyBar.getProgress()) / 100.0 * 255.0), this.sizeBar.getProgress(), this.verticalBox.isChecked());
		}
	}
