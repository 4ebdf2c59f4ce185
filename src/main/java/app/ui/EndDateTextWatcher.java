/*
 * Keeps the category's end date from falling before its start date after the end field is edited.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class EndDateTextWatcher implements TextWatcher {
	public final CampingCategory host;
	public final EditText dateField;

	public EndDateTextWatcher(CampingCategory host, EditText dateField) {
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
		// If dates[0] is later than dates[1], dates[1] is reset to equal dates[0].
		if (host.dates[0].compareTo(host.dates[1]) > 0) {
			// A clone is stored so the two slots never hold the same Date object.
			host.dates[1] = (Date) host.dates[0].clone();

			// The field then shows the corrected date as day, month and four-digit year.
			dateField.setText(new SimpleDateFormat("dd.MM.yyyy", Locale.US).format(host.dates[1]));
		}
	}
}
