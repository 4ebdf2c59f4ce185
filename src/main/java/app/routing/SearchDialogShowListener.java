package app.routing;

import android.content.DialogInterface;
import android.widget.EditText;

import de.calrenix.poibase.gui.BaseActivity;

public final class SearchDialogShowListener implements DialogInterface.OnShowListener
	{
		public final EditText searchField;
		public final BaseActivity activity;

		public SearchDialogShowListener(EditText text, BaseActivity activity)
		{
			searchField = text;
			this.activity = activity;
		}

		@Override
		public void onShow(DialogInterface dialog)
		{
			// Assumes RouteManager.addressDialog is non-null while its dialog is showing. The
			// click listener reads the text field held here.
			RouteManager.addressDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new SearchClickListener(this));
		}
	}
