/*
 * Acts on a quick-menu choice. It reads the label at the chosen index from the same list the
 * dialog showed and compares it with string resources, then runs the matching action. The actions
 * are: address search, street or satellite toggle, day or night scheme, filter, online or offline,
 * clear route, traffic info, refuel, speed-camera report, or skip next waypoint. Branches are
 * tested in order, so a label that equals an earlier resource runs that branch, and a label that
 * matches none does nothing.
 */
package de.calrenix.poibase.gui;

import android.content.DialogInterface;
import android.graphics.Color;
import android.location.Location;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.outline.b1_2;

import app.routing.MapHelper;
import app.routing.RouteManager;
import app.routing.RouteManager2;

import com.google.android.gms.maps.model.LatLngBounds;
import com.here.android.mpa.mapping.Map;
import com.here.android.mpa.mapping.TrafficEvent;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.custom.Controls.LockableButtonOfflineToggle;
import de.calrenix.poibase.services.AppSettings;
import de.calrenix.poibase.services.PoiwarnerService;

import java.util.ArrayList;

public final class QuickMenuDialogListener
  implements DialogInterface.OnClickListener
{
  public final ArrayList items;
  public final QuickMenuClickListener clickListener;
  
  public QuickMenuDialogListener(QuickMenuClickListener paramQuickMenuClickListener, QuickMenuItems paramArrayList)
  {
    clickListener = paramQuickMenuClickListener;
    items = paramArrayList;
  }
  
  @Override
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    // The index is valid for items because items is the same list whose array the dialog displays.
    String item = (String)items.get(paramInt);
    if (item.compareTo(PoibaseApp.getInstance().getString(R.string.quickmenu_findaddress)) == 0)
    {
      EditText text = new EditText(clickListener.owner.activityRef.get());
      text.setInputType(113);
      // The hint gives one address example and one latitude,longitude example.
      text.setHint("Musterweg 1, Musterstadt (" + PoibaseApp.getInstance().getString(R.string.quickmenu_findaddress) + " 51.00000,10.00000)");
      text.setHintTextColor(Color.argb(64, 0, 0, 0));
      text.setLines(2);
      androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(clickListener.owner.activityRef.get(), R.style.myDialog);
      builder.setView(text);
      builder.setTitle(PoibaseApp.getInstance().getString(R.string.quickmenu_findaddress));
      String searchLabel = PoibaseApp.getInstance().getString(R.string.strSearch);
      builder.setPositiveButton(searchLabel, null);
      builder.setNegativeButton(android.R.string.cancel, null);
      androidx.appcompat.app.AlertDialog dialog = builder.create();
      // the search button gets its own listener once the dialog is shown
      dialog.setOnShowListener(new AddressDialogShowListener(this, dialog, text));
      dialog.show();
      dialog.getWindow().setLayout(-1, -2);
      // The keyboard is requested 200 ms later through ShowKeyboardRunnable, after the dialog has
      // been shown.
      text.postDelayed(new ShowKeyboardRunnable(this, text), 200L);
    }
    else if (item.compareTo(PoibaseApp.getInstance().getString(R.string.quickmenu_streetsat)) == 0)
    {
      // A map not on the satellite scheme switches to it. A map already on it gets the street
      // scheme picked for the map centre.
      if (MapPoiController.hasMap(clickListener.owner.mapHolder))
      {
        if (clickListener.owner.mapHolder.map.getMapScheme().compareToIgnoreCase(MapHelper.hybridScheme(clickListener.owner.mapHolder.map, false)) != 0)
        {
          Map map = clickListener.owner.mapHolder.map;
          map.setMapScheme(MapHelper.hybridScheme(map, false));
        }
        else
        {
          // The provider string only labels the Location; just the map centre's coordinates
          // matter.
          Location location = new Location("mapScheme");
          location.setLongitude(clickListener.owner.mapHolder.map.getCenter().getLongitude());
          location.setLatitude(clickListener.owner.mapHolder.map.getCenter().getLatitude());
          clickListener.owner.applyMapSchemeForLocation(location);
        }
      }
    }
    else if (item.compareTo(PoibaseApp.getInstance().getString(R.string.quickmenu_daynight)) == 0)
    {
      // If the map shows the day variant of the normal scheme, night is saved as 2 and applied;
      // otherwise day is saved as 1. Either save replaces the location-based mode 4.
      if (clickListener.owner.mapHolder.map.getMapScheme().compareTo(MapHelper.normalScheme(clickListener.owner.mapHolder.map, false)) == 0)
      {
        AppSettings.saveMapScheme(clickListener.owner.activityRef.get(), 2);
        Map map = clickListener.owner.mapHolder.map;
        map.setMapScheme(MapHelper.normalScheme(map, true));
      }
      else
      {
        AppSettings.saveMapScheme(clickListener.owner.activityRef.get(), 1);
        Map map = clickListener.owner.mapHolder.map;
        map.setMapScheme(MapHelper.normalScheme(map, false));
      }
    }
    else if ((item.compareTo(PoibaseApp.getInstance().getString(R.string.quickmenu_setfilter)) != 0)
        && (item.compareTo(PoibaseApp.getInstance().getString(R.string.quickmenu_clearfilter)) != 0))
    {
      if (item.compareTo(PoibaseApp.getInstance().getString(R.string.quickmenu_onlineoffline)) == 0)
      {
        // Clicking the offline button reuses that control's own toggle handling.
        View view = (LockableButtonOfflineToggle)MapPoiController.findView(R.id.offline_button, clickListener.owner.activityRef.get());
        if (view != null) {
          view.callOnClick();
        }
      }
      else if (item.compareTo(PoibaseApp.getInstance().getString(R.string.quickmenu_clearroute)) == 0)
      {
        RouteManager.resetSession(clickListener.owner.activityRef.get(), true, true, true, null);
      }
      else if (item.compareTo(PoibaseApp.getInstance().getString(R.string.quickmenu_trafficinfo)) == 0)
      {
        if (!clickListener.owner.mapHolder.map.isTrafficInfoVisible())
        {
          clickListener.owner.mapHolder.map.setTrafficInfoVisible(true);
          // Turning traffic on also limits the traffic layer to high-severity events.
          clickListener.owner.mapHolder.map.getMapTrafficLayer().setDisplayFilter(TrafficEvent.Severity.HIGH);
        }
        else
        {
          clickListener.owner.mapHolder.map.setTrafficInfoVisible(false);
        }
        AppSettings.FlagBit trafficFlag = AppSettings.abstractSecondBit64;
        // The flag stores the visibility read back from the map, and the toast below reports that
        // stored state.
        trafficFlag.setFlag(clickListener.owner.mapHolder.map.isTrafficInfoVisible(), 2);
        String state = trafficFlag.isFlagSet() ? PoibaseApp.getInstance().getString(R.string.str_turn_on)
            : PoibaseApp.getInstance().getString(R.string.str_turn_off);
        Toast.makeText(clickListener.owner.activityRef.get(), PoibaseApp.getInstance().getString(R.string.trafficinfos) + ": " + state, 1).show();
      }
      else if ((item.compareTo(Html.fromHtml(PoibaseApp.getInstance().getString(R.string.btn_plan_refuel)).toString()) != 0)
          && (item.compareTo(Html.fromHtml(PoibaseApp.getInstance().getString(R.string.select_sprit_sort)).toString()) != 0))
      {
        if (item.compareTo(PoibaseApp.getInstance().getString(R.string.report_speedcam)) == 0)
        {
          Location location = PoiwarnerService.lastLocation;
          LatLngBounds bounds = PoiwarnerService.defaultBounds;
          // Opens the report screen at the location last stored by PoiwarnerService.
          ReportActivity.launchWithLocation(clickListener.owner.activityRef.get(), location, false);
        }
        else if (item.compareTo(PoibaseApp.getInstance().getString(R.string.cancelNextWaypointLong)) == 0)
        {
          // Skipping the next waypoint is done by recalculating the route.
          RouteManager2.recalculateRoute(clickListener.owner.activityRef.get());
        }
      }
      else if ((clickListener.owner.activityRef.get() != null) && (!clickListener.owner.activityRef.get().isFinishing())
          && (clickListener.owner.activityRef.get() instanceof BaseActivity))
      {
        ((BaseActivity)clickListener.owner.activityRef.get()).onPetrolButtonClick(null, clickListener.owner,
            (b1_2.d() != 0) && (b1_2.d() != 4));
      }
    }
    else
    {
      MapPoiController.openFilter(clickListener.owner);
    }
  }
}
