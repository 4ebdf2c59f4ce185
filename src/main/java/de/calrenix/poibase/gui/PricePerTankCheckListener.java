/*
 * Click handler for the per-tank checkbox, paired with PricePerLiterCheckListener so that one
 * price mode always stays checked.
 */
package de.calrenix.poibase.gui;

import android.view.View;
import android.widget.CheckBox;

public final class PricePerTankCheckListener implements View.OnClickListener {
    public final CheckBox self;
    public final CheckBox other;

    public PricePerTankCheckListener(CheckBox checkBox, CheckBox checkBox2) {
        this.self = checkBox;
        this.other = checkBox2;
    }

    @Override
    public final void onClick(View v) {
        CheckBox checkBox = this.self;
        // The box has already toggled by click time. Unchecked means the user tried to clear it,
        // so it is re-checked; a fresh check unchecks the partner.
        if (!checkBox.isChecked()) {
            checkBox.setChecked(true);
        } else {
            this.other.setChecked(false);
        }
    }
}
