/*
 * Passes a list row click to the builder's item listener, then closes the builder's dialog.
 */
package app.routing;

import android.view.View;
import android.widget.AdapterView;

public final class DialogItemClickListener implements AdapterView.OnItemClickListener {
    public final ListDialogBuilder builder;

    public DialogItemClickListener(ListDialogBuilder builder) {
        this.builder = builder;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        ListDialogBuilder self = this.builder;
        self.itemListener.onItemClick(parent, view, pos, id);
        // Needs the builder's create() to have stored the dialog first; the caller's listener runs
        // before dismissal.
        self.dialog.dismiss();
    }
}
