/*
 * An AlertDialog builder that routes item and positive-button clicks through its own
 * itemClickListener. On a click, it looks up the adapter entry for the clicked or checked position
 * and passes the dialog to AppUtils.getDialogTitleText. It then hands the original dialog and
 * position to the wrapped listener, whether or not that lookup threw.
 */
package app.routing;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ListView;

import de.calrenix.poibase.R;

public final class ChoiceDialogBuilder extends AlertDialog.Builder {
    /**
     * Only one listener is kept: a later setItems or setPositiveButton call replaces it, and that
     * listener then receives both item and button clicks.
     */
    public DialogInterface.OnClickListener listener;
    /**
     * True after setItems, where the click position is the item index itself; it otherwise stays
     * false from the constructor.
     */
    public boolean usingItems;

    public ChoiceDialogBuilder(Context context) {
        super(context, R.style.MyAlertDialogStyle);
        usingItems = false;
    }

    @Override
    public AlertDialog.Builder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
        usingItems = true;
        this.listener = listener;
        // The caller's listener is stored and the wrapper is registered instead, so every item
        // click passes through itemClickListener first.
        return super.setItems(items, itemClickListener);
    }

    @Override
    public AlertDialog.Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        this.listener = listener;
        return super.setPositiveButton(text, itemClickListener);
    }

    @Override
    public AlertDialog.Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        // The resource text is resolved first, so the resource-id overload shares the same
        // wrapping as the text overload.
        return setPositiveButton(getContext().getText(textId), listener);
    }

    public final DialogInterface.OnClickListener itemClickListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface arg0, int arg1) {
            try {
                final ListView listView = ((AlertDialog) arg0).getListView();

                final Object obj;
                if (usingItems) {
                    if (arg1>-1)
                        obj = listView.getAdapter().getItem(arg1);
                    else
                        obj = "undefined";
                } else {
                    // A button click passes a negative position (BUTTON_POSITIVE is -1), so the
                    // list's checked position is used instead. With nothing checked it is -1 and
                    // "undefined" is taken.
                    if (listView.getCheckedItemPosition()>-1)
                        obj = listView.getAdapter().getItem(listView.getCheckedItemPosition());
                    else
                        obj = "undefined";
                }

                AppUtils.getDialogTitleText((AlertDialog) arg0);

            } catch (Exception e) {
                // the wrapped listener is still called below
            } finally {
                if (listener != null) {
                    listener.onClick(arg0, arg1);
                }
            }
        }
    };

}
