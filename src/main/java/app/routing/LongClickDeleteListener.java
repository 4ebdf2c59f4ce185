/*
 * Handles a long press on the last-destinations list by asking for confirmation; the confirm
 * listener gets this object and the row position and does the deletion.
 */
package app.routing;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import de.calrenix.poibase.R;
import de.calrenix.poibase.gui.BaseActivity;

import java.util.ArrayList;

public final class LongClickDeleteListener implements AdapterView.OnItemLongClickListener
	{
		public final BaseActivity								activity;
		public final LastDestinationDb							db;
		/**
		 * destinations and labels are parallel lists: the adapter shows labels, and the same index
		 * selects the stored entry.
		 */
		public final ArrayList<LastDestinationDb.Destination2>	destinations;
		public final ArrayList<String>							labels;
		public final ArrayAdapter<String>						adapter;

		public LongClickDeleteListener(BaseActivity activity, LastDestinationDb db, ArrayList<LastDestinationDb.Destination2> destinations, ArrayList<String> labels, ArrayAdapter<String> adapter)
		{
			this.activity = activity;
			this.db = db;
			this.destinations = destinations;
			this.labels = labels;
			this.adapter = adapter;
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
		{
			ConfirmDialog dialog = new ConfirmDialog(activity, activity.getString(R.string.delete_entry_sure), 2);
			// position is captured now, so the lists must not change while the dialog is open.
			dialog.listener = new DeleteConfirmListener(this, position);
			dialog.show();
			// Returning true marks the long press as consumed.
			return true;
		}


	}
