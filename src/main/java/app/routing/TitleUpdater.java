/*
 * Runnable that sets a text view to the search_dest string when the context is the main activity,
 * and to set_destination otherwise. Because it touches a view, it has to run on the UI thread.
 */
package app.routing;

import android.content.Context;
import android.widget.TextView;

import de.calrenix.poibase.R;
import de.calrenix.poibase.gui.POIbaseMainActivity;

public final class TitleUpdater implements Runnable {

    public final Context context;
    public final TextView textView;

    public TitleUpdater(Context context, TextView textView) {
        this.context = context;
        this.textView = textView;
    }

    @Override
    public void run() {
        if (context instanceof POIbaseMainActivity) {
            textView.setText(R.string.search_dest);
        } else {
            textView.setText(R.string.set_destination);
        }
    }
}
