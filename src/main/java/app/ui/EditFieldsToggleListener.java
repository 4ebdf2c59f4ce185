/*
 * Enables or disables a category's seek bar and its min and max fields together with its checkbox,
 * and records the choice on the category.
 */
package app.ui;

import android.widget.CompoundButton;
import android.widget.EditText;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public final class EditFieldsToggleListener implements CompoundButton.OnCheckedChangeListener {
	public final CampingCategory host;
	public final DiscreteSeekBar seekBar;
	public final EditText minEdit;
	public final EditText maxEdit;

	public EditFieldsToggleListener(CampingCategory host, DiscreteSeekBar seekBar, EditText minEdit, EditText maxEdit) {
		this.host = host;
		this.seekBar = seekBar;
		this.minEdit = minEdit;
		this.maxEdit = maxEdit;
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The category's selected flag always follows the checkbox state.
		host.selected = isChecked;
		seekBar.setEnabled(isChecked);
		minEdit.setEnabled(isChecked);
		maxEdit.setEnabled(isChecked);
	}
}
