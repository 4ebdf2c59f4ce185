package de.calrenix.poibase.gui;

import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import de.calrenix.poibase.R;

import model.RouteGroup;

import common.AppUtils;

/**
 * Opens the rename dialog for the group selected in the route list.
 */
public final class RenameClickListener implements View.OnClickListener
{
   public final RouteActivity activity;

   @Override
   public final void onClick(View view)
   {
      RouteGroup group;
      RouteListFragment fragment = activity.routeListFragment;

      // -1 means nothing is selected.
      if (fragment.selectedPosition == -1)
      {
         AppUtils.showToast(activity.getString(R.string.routeSelectForRenameFirst));
      }
      else if (fragment.selectedPosition == 0)
      {
         AppUtils.showToast(activity.getString(R.string.routeDeleteErrFirstPos));
      }
      else
      {
         group = (RouteGroup) fragment.adapter.getGroup(fragment.selectedPosition);
         EditText ed = new EditText(this.activity);
         ed.setInputType(InputType.TYPE_CLASS_TEXT);
         // Prefilled with the current name for editing.
         ed.setText(group.name);
         AlertDialog.Builder builder = new AlertDialog.Builder(this.activity, R.style.myDialog);
         builder.a.m = ed;
         builder.a.d = this.activity.getString(R.string.routeRename);
         builder.c(R.string.save);
         builder.b();
         AlertDialog dialog = builder.a();
         dialog.setOnShowListener(new RenameDialogShowListener(this, dialog, ed, group));
         dialog.show();
      }
   }

   public RenameClickListener(RouteActivity activity)
   {
      this.activity = activity;
   }
}
