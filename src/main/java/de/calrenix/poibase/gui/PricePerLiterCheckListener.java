package de.calrenix.poibase.gui;

import android.view.View;
import android.widget.CheckBox;

/**
 * Keeps the clicked checkbox checked and unchecks the other one, so that
 * exactly one of the two stays selected.
 */
public final class PricePerLiterCheckListener implements View.OnClickListener {
    public final CheckBox self;
    public final CheckBox other;

    public PricePerLiterCheckListener(CheckBox checkBox, CheckBox checkBox2) {
        this.self = checkBox;
        this.other = checkBox2;
    }

    @Override
    public final void onClick(View v) {
        CheckBox checkBox = this.self;
        // The box has already toggled when onClick runs. A click that unchecked it is undone, so
        // the last checked box cannot be cleared.
        if (!checkBox.isChecked()) {
            checkBox.setChecked(true);
        } else {
            this.other.setChecked(false);
        }
    }
}
