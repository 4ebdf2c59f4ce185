/*
 * Keeps the category's start date from falling after its end date after the start field is edited.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class StartDateTextWatcher implements TextWatcher {
	public final CampingCategory host;
	public final EditText dateField;

	public StartDateTextWatcher(CampingCategory host, EditText dateField) {
		this.host = host;
		this.dateField = dateField;
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public final void afterTextChanged(Editable s) {
		// If dates[1] is earlier than dates[0], dates[0] is pulled back to equal dates[1].
		if (host.dates[1].compareTo(host.dates[0]) < 0) {
			// A clone is stored so the start and end slots never share one Date object.
			host.dates[0] = (Date) host.dates[1].clone();

			// Writes the corrected date back into the field as day, month and four-digit year.
			dateField.setText(new SimpleDateFormat("dd.MM.yyyy", Locale.US).format(host.dates[0]));
		}
	}
}
