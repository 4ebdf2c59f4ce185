/*
 * Builds and shows the save-as dialog: a two-line name field, prefilled with the selected route's
 * name, above a list of the saved routes found by RouteCalculationSettings.IterateRoutes. Tapping
 * a list entry goes to RouteItemClickListener. SaveDialogShowListener wires the save button once
 * the dialog is shown, and Enter or Done in the name field clicks that button.
 */
package de.calrenix.poibase.gui;

import android.graphics.Color;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import de.calrenix.poibase.R;
import de.calrenix.poibase.settings.RouteCalculationSettings;

import java.util.ArrayList;

public final class SaveAsClickListener implements View.OnClickListener
{
   public final RouteActivity activity;

   @Override
   public final void onClick(View view)
   {
      LinearLayout dialogLayout;

      EditText nameInput;
      LinearLayout.LayoutParams layoutParams;
      dialogLayout = new LinearLayout(this.activity);
      dialogLayout.setOrientation(LinearLayout.VERTICAL);
      layoutParams = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
      dialogLayout.setLayoutParams(layoutParams);
      nameInput = new EditText(this.activity);
      nameInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS);
      nameInput.setHint(this.activity.getString(R.string.routeInsertHereForNewEntry));
      nameInput.setHintTextColor(Color.argb(64, 0, 0, 0));
      nameInput.setLines(2);
      // With no selected route, the field stays empty and shows the faint hint.
      if (this.activity.selectedRoute != null)
      {
         nameInput.setText(this.activity.selectedRoute.text);
      }
      dialogLayout.addView(nameInput);

      LinearLayout listWrapper = new LinearLayout(this.activity);
      listWrapper.setOrientation(LinearLayout.VERTICAL);
      listWrapper.setLayoutParams(new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT));
      ListView listView = new ListView(this.activity);
      ArrayList<String> strings = new ArrayList<>();
      // ids and strings are filled in step, so list position i names route ids.get(i), which
      // RouteItemClickListener relies on.
      ArrayList<Integer> ids = new ArrayList<>();
      RouteCalculationSettings.IterateRoutes ir = new RouteCalculationSettings.IterateRoutes();
      String directory = ir.next();
      while (directory != null)
      {
         // Entries whose parsed id is 0 are skipped; e.g. parsed ids 3, 0 and 7 give list entries
         // for 3 and 7 only.
         int id = RouteCalculationSettings.IterateRoutes.parseRouteId(directory);
         if (id != 0)
         {
            String routepref = "route_" + id;
            ids.add(id);
            String rname;
            // Each route's settings are opened only to read its name and are closed right away.
            RouteCalculationSettings rroute = new RouteCalculationSettings(routepref);
            rname = rroute.getRouteName();
            rroute.closeAndRelease();
            // A null or empty name is shown as the routeNoName text, a space and the id.
            if (rname == null || rname.length() == 0)
               rname = this.activity.getString(R.string.routeNoName) + " " + id;
            strings.add(rname);
         }
         directory = ir.next();
      }

      ArrayAdapter adapter = new ArrayAdapter<String>(this.activity, R.layout.simple_list_item_own, android.R.id.text1, strings);
      listView.setAdapter(adapter);
      // Hinzufügen der ListView zum Layout
      listWrapper.addView(listView);
      dialogLayout.addView(listWrapper);

      AlertDialog.Builder builder = new AlertDialog.Builder(this.activity, R.style.myDialog);
      builder.setView(dialogLayout);
      String routeSaveAs = this.activity.getString(R.string.routeSaveAs) + ":";
      builder.setTitle(routeSaveAs);
      String saveTxt = this.activity.getString(R.string.save);
      // Null listener here: SaveDialogShowListener swaps in SaveRouteClickListener, so a rejected
      // name leaves the dialog open.
      builder.setPositiveButton(saveTxt, null);
      builder.setNegativeButton(android.R.string.cancel, null);
      AlertDialog dialog = builder.create();


      listView.setOnItemClickListener(new RouteItemClickListener(this, listView, ids, dialog));
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
      // The window is anchored top-left and offset 150 pixels right and down.
      wmlp.gravity = Gravity.TOP | Gravity.LEFT;
      wmlp.x = 150;   //x position
      wmlp.y = 150;   //y position
      dialog.setOnShowListener(new SaveDialogShowListener(this, dialog, nameInput, listView));

      dialog.show();
      // Enter or IME Done/Next in the name field clicks the dialog button, which exists once the
      // dialog is shown.
      nameInput.setOnEditorActionListener(new EditorActionListener(dialog.getButton(AlertDialog.BUTTON_POSITIVE)));
      // Full width with content height, set after show().
      dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
   }

   public SaveAsClickListener(RouteActivity activity)
   {
      this.activity = activity;
   }

}
