/*
 * Progress listener that copies the seek bar's value into the category. The other two callbacks do
 * nothing.
 */
package app.ui;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public final class SeekBarValueListener implements DiscreteSeekBar.OnProgressChangeListener {
	public final CampingCategory host;

	public SeekBarValueListener(CampingCategory host) {
		this.host = host;
	}

	@Override
	public final void a() {
	}

	@Override
	public final void b(DiscreteSeekBar seekBar) {
	}

	@Override
	public final void c(int value) {
		// Every value reported through c is stored as the category's value.
		host.value = value;
	}
}
