/*
 * Once the activation dialog is visible, replaces its positive button's click handler with
 * CouponClickListener, so a press checks the code without closing the dialog automatically.
 */
package de.calrenix.poibase.gui;

import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

public final class ShowListener
    implements android.content.DialogInterface.OnShowListener
{

    @Override
	public void onShow(DialogInterface dialogInterface)
    {
        // getButton returns the buttons only after the dialog is shown, so the handler is attached
        // here.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new CouponClickListener(this));
    }

    /**
     * Gives CouponClickListener the fragment for strings and the activity.
     */
    public final ItemClickListener itemClickListener;
    public final AlertDialog dialog;
    public final EditText input;

    public ShowListener(ItemClickListener item_click_listener_1, AlertDialog alertdialog, EditText edittext)
    {
        itemClickListener = item_click_listener_1;
        dialog = alertdialog;
        input = edittext;
    }
}
