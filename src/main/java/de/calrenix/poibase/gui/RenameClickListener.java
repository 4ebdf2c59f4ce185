/*
 * Starts renaming the route group that is expanded in the route list: it checks the selection,
 * then opens a text dialog prefilled with the group's name. Once the dialog is shown,
 * RenameDialogShowListener wires its save button, and RenameConfirmClickListener checks and
 * applies the new name.
 */
package de.calrenix.poibase.gui;

import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import de.calrenix.poibase.R;

import de.calrenix.poibase.gui.RouteListAdapter.RouteGroup;

import app.routing.AppUtils;

public final class RenameClickListener implements View.OnClickListener
{
   public final RouteActivity activity;

   @Override
   public final void onClick(View view)
   {
      RouteGroup group;
      RouteListFragment fragment = activity.routeListFragment;

      // -1 means no group is open, and position 0 is refused with its own message; only positions
      // 1 and up can be renamed.
      if (fragment.expandedGroupPos == -1)
      {
         AppUtils.showToast(activity.getString(R.string.routeSelectForRenameFirst));
      }
      else if (fragment.expandedGroupPos == 0)
      {
         AppUtils.showToast(activity.getString(R.string.routeDeleteErrFirstPos));
      }
      else
      {
         group = (RouteGroup) fragment.routeAdapter.getGroup(fragment.expandedGroupPos);
         EditText ed = new EditText(this.activity);
         ed.setInputType(InputType.TYPE_CLASS_TEXT);
         ed.setText(group.text);
         AlertDialog.Builder builder = new AlertDialog.Builder(this.activity, R.style.myDialog);
         builder.setView(ed);
         builder.setTitle(this.activity.getString(R.string.routeRename));
         // Null listener here: onShow replaces the button's handler, so a rejected name can leave
         // the dialog open.
         builder.setPositiveButton(R.string.save, null);
         builder.setNegativeButton(android.R.string.cancel, null);
         AlertDialog dialog = builder.create();
         dialog.setOnShowListener(new RenameDialogShowListener(this, dialog, ed, group));
         dialog.show();
      }
   }

   public RenameClickListener(RouteActivity activity)
   {
      this.activity = activity;
   }
}
