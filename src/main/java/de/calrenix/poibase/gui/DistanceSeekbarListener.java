/*
 * Shows a seekbar value as a distance text in a label. The label and the outer listener are fixed
 * at construction. The outer listener's fragment is read on each update.
 */
package de.calrenix.poibase.gui;

import android.widget.TextView;

import de.calrenix.poibase.R;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public final class DistanceSeekbarListener implements DiscreteSeekBar.OnProgressChangeListener {
    public final OptionItemClickListener outer;
    public final TextView label;

    public DistanceSeekbarListener(OptionItemClickListener optionItemClickListener, TextView textView) {
        this.outer = optionItemClickListener;
        this.label = textView;
    }

    /**
     * Only this callback acts. The int it receives, e.g. 250, becomes "250 " in the builder. That
     * text is handed, with the fragment and the meter string resource, to a helper whose result
     * becomes the label text.
     */
    @Override // org.adw.library.widgets.discreteseekbar.DiscreteSeekBar.OnProgressChangeListener
    public final void c(int i) {
        TextView textView = this.label;
        StringBuilder sb = new StringBuilder();
        sb.append(i);
        textView.setText(app.outline.j_2.e(outer.fragment, R.string.meter, sb.append(" ")));
    }

    /**
     * This callback and the one after it have empty bodies.
     */
    @Override // org.adw.library.widgets.discreteseekbar.DiscreteSeekBar.OnProgressChangeListener
    public final void a() {
    }

    @Override // org.adw.library.widgets.discreteseekbar.DiscreteSeekBar.OnProgressChangeListener
    public final void b(DiscreteSeekBar discreteSeekBar) {
    }
}
