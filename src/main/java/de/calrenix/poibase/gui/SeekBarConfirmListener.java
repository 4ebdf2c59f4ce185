/*
 * Dialog confirm handler that reads the seek bar's progress and the check box state at the moment
 * the button is pressed, and passes both to the value callback.
 */
package de.calrenix.poibase.gui;

import android.content.DialogInterface;
import android.widget.CheckBox;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public final class SeekBarConfirmListener implements DialogInterface.OnClickListener {

    public final OptionsFragment2.ValueCallback listener;
    public final DiscreteSeekBar seekBar;
    public final CheckBox checkBox;

    public SeekBarConfirmListener(final OptionsFragment2.ValueCallback l,
                                  final DiscreteSeekBar s, final CheckBox c) {
        super();
        listener = l;
        seekBar = s;
        checkBox = c;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface,
                              final int which) {
        // Values are read at click time rather than tracked while dragging, so only the final
        // position reaches the callback.
        final int progress = seekBar.getProgress();
        final boolean checked = checkBox.isChecked();
        listener.onValueChanged(progress, checked);
    }

}
