/*
 * Delete button of the search results. In the favourites view, or with no group selected, it asks
 * to delete all poiIds at once. Otherwise it offers a choice between deleting one entry, deleting
 * all, or cancelling, and DeleteDialogListener handles that choice.
 */
package de.calrenix.poibase.gui;

import android.app.AlertDialog;
import android.view.View;

import de.calrenix.poibase.R;
import app.routing.ChoiceDialogBuilder;

import java.util.ArrayList;
import java.util.List;

public final class SearchResultDeleteClickListener implements View.OnClickListener {
    public final SearchResultActivity activity;
    public final List poiIds;

    public SearchResultDeleteClickListener(SearchResultActivity activity, ArrayList poiids) {
        this.activity = activity;
        this.poiIds = poiids;
    }

    @Override
    public void onClick(View v) {
        // A selectedGroup of -1 means no group is chosen, so deleting a single entry is not
        // offered.
        if (activity.showFavorites || activity.selectedGroup == -1) {
            SearchResultActivity.confirmDeleteAll(activity, poiIds);
        } else {
            /* compose dialog for selection of delete all OR single entry */

            /* pack entries into an array */
            ArrayList<String> entries = new ArrayList<String>(3);
            // The dialog lists the items in this order, 0 to 2, and DeleteDialogListener receives
            // this same list.
            entries.add(activity.getString(R.string.deleteEntryOnly));
            entries.add(activity.getString(R.string.deleteAll));
            entries.add(activity.getString(R.string.str_docancel));

            AlertDialog.Builder ab = new ChoiceDialogBuilder(activity);
            ab.setTitle(activity.getString(R.string.delete))
                    .setItems((CharSequence[]) entries.toArray(new String[0]),
                            new DeleteDialogListener(this, entries));

            /* show dialog */
            ab.create();
            ab.show();
        }
    }
}
