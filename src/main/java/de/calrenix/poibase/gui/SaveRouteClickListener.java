/*
 * Handles the save-as dialog's save button. A trimmed name shorter than three characters only
 * shows a toast and keeps the dialog open. A name equal to an existing list entry goes through
 * that entry's click handling. Any other name gets a fresh route id and is passed to
 * RouteActivity.loadRouteById.
 */
package de.calrenix.poibase.gui;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;

import app.routing.AppUtils;

public final class SaveRouteClickListener implements View.OnClickListener
{
   public final SaveDialogShowListener dialogShowListener;

   @Override
   public final void onClick(View view)
   {
      String newValue = dialogShowListener.nameInput.getText().toString().trim(); // muss min 3 Zeichen lang sein - spaces rechts und links entfernen
      if (newValue.length() < 3)
      {
         AppUtils.showToast(dialogShowListener.saveAsClickListener.activity.getString(R.string.routeNameMinCharacters));
      }
      else
      {
         for (int i = 0; i < dialogShowListener.routeList.getAdapter().getCount(); i++)
         {
            // String.equals is exact and case-sensitive, so "Home" matches an entry "Home" but
            // "home" gets a new id.
            if (dialogShowListener.routeList.getAdapter().getItem(i).equals(newValue))
            {
               // vorhandener Name: wie ein Klick auf den Listeneintrag behandeln
               dialogShowListener.routeList.performItemClick(dialogShowListener.routeList.getAdapter().getView(i, null, null), i, dialogShowListener.routeList.getAdapter().getItemId(i));
               // Returns without dismissing, because RouteItemClickListener closes the dialog
               // itself or after the overwrite prompt.
               return;
            }
         }
         dialogShowListener.dialog.dismiss(); // wenn schon vorhanden, brauch er ihn nicht schließen

         SQLiteDatabase db = PoibaseApp.getInstance().getDatabase();
         // neue Id: größte vorhandene routeId aus beiden Tabellen plus eins
         int newRouteGroupId = 0;
         // The new id is one above the larger maximum of both tables; e.g. 4 in routes and 6 in
         // route_waypoints give 7, which neither table uses yet.
         Cursor rs = db.rawQuery("select MAX(routeId) from 'routes'", null);
         try
         {
            if (null != rs && rs.moveToFirst())
            {
               newRouteGroupId = rs.getInt(0);
            }
         }
         finally
         {
            if (rs != null)
            {
               rs.close();
            }
         }
         Cursor rsr = db.rawQuery("select MAX(routeId) from 'route_waypoints'", null);
         try
         {
            if (null != rsr && rsr.moveToFirst())
            {
               int routeId = rsr.getInt(0);
               if (routeId > newRouteGroupId)
               {
                  newRouteGroupId = routeId;
               }
            }
         }
         finally
         {
            if (rsr != null)
            {
               rsr.close();
            }
         }

         // Incremented once after both queries, so the id is above every routeId seen in either
         // table.
         newRouteGroupId += 1;

         RouteActivity.loadRouteById(dialogShowListener.saveAsClickListener.activity, newRouteGroupId, newValue);
      }
   }

   public SaveRouteClickListener(SaveDialogShowListener dialogShowListener)
   {
      this.dialogShowListener = dialogShowListener;
   }
}
