/*
 * Builds the quick menu on click and shows it in a choice dialog. QuickMenuItems supplies three
 * fixed labels, and this method adds more depending on build variant, feature access and route
 * state. The chosen label is handled by QuickMenuDialogListener, which matches it by text, so each
 * label added here must equal a string that listener compares against.
 */
package de.calrenix.poibase.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.Html;
import android.view.View;

import app.outline.b1_2;

import app.camera.CategoryCache;
import app.routing.AppUtils;
import app.routing.ChoiceDialogBuilder;
import app.routing.FeatureAccess;
import app.routing.RouteManager;
import app.routing.RouteManager2;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;

import iconcache.IconCaches;

public final class QuickMenuClickListener implements View.OnClickListener {
   public final MapPoiController owner;

   public QuickMenuClickListener(MapPoiController owner) {
      this.owner = owner;
   }

   @Override
   public void onClick(View View) {
      boolean filterMode = false;
      CategoryCache categoryCache = PoibaseApp.getInstance().mapHolder.getCampingInfo();
      String filterModeBtnLabel;
      // The filter entry shows "clear" when the category cache reports unsynced camping data, and
      // "set" otherwise. Both open the filter in the dialog listener.
      if(categoryCache != null && categoryCache.hasUnsyncedCamping()) {
         filterModeBtnLabel = PoibaseApp.getInstance().getString(R.string.quickmenu_clearfilter);
      } else {
         filterModeBtnLabel = PoibaseApp.getInstance().getString(R.string.quickmenu_setfilter);
      }

      AlertDialog.Builder adb = new ChoiceDialogBuilder((Activity)this.owner.activityRef.get());
      QuickMenuItems items2 = new QuickMenuItems();
      // b1_2.d() values 0 or 4 pick the fuel-sort label, and any other value picks plan-refuel.
      // The dialog listener applies the same test when it calls onPetrolButtonClick.
      if(b1_2.d() == 0 || b1_2.d() == 4) {
         // The Integer is unboxed to the index of ArrayList.add(int, E), so this label goes
         // second, after find-address. Html.fromHtml(...).toString() strips markup, and the
         // listener compares against the same conversion.
         items2.add(Integer.valueOf(1), Html.fromHtml(PoibaseApp.getInstance().getString(R.string.select_sprit_sort)).toString());
      } else {
         items2.add(Integer.valueOf(1), Html.fromHtml(PoibaseApp.getInstance().getString(R.string.btn_plan_refuel)).toString());
      }

      if(FeatureAccess.isSimpleMode()) {
         items2.add(filterModeBtnLabel);
      }

      if(AppUtils.isCampingVersion() || AppUtils.isVariantEight()) {
         filterMode = true;
      }

      // The online/offline entry is hidden only in camping or variant-eight builds that have
      // neither premium online nor pro access.
      if(!filterMode || FeatureAccess.isPremiumOnline() || AppUtils.hasProAccess()) {
         items2.add(PoibaseApp.getInstance().getString(R.string.quickmenu_onlineoffline));
      }

      if(RouteManager.getCurrentRoute() != null) {
         items2.add(PoibaseApp.getInstance().getString(R.string.quickmenu_clearroute));
      }

      if(AppUtils.hasProAccess()) {
         items2.add(PoibaseApp.getInstance().getString(R.string.quickmenu_trafficinfo));
      }

      // Offered only with an active map route that has a leg in RouteManager2 and more than 2
      // entries in IconCaches.retryCache.
      if(RouteManager.getActiveMapRoute() != null && RouteManager2.findLegForRoute(RouteManager.getActiveMapRoute().getRoute()) != null && IconCaches.retryCache.size() > 2) {
         items2.add(PoibaseApp.getInstance().getString(R.string.cancelNextWaypointLong));
      }

      // The array keeps list order, so the index the dialog reports addresses the same
      // QuickMenuItems list handed to the listener.
      adb.setTitle(PoibaseApp.getInstance().getString(R.string.quickmenu)).setItems((CharSequence[])items2.toArray(new String[items2.size()]), new QuickMenuDialogListener(this, items2));
      // The dialog is shown only while the activity is still referenced and not finishing.
      if(this.owner.activityRef.get() != null && !((Activity)this.owner.activityRef.get()).isFinishing()) {
         adb.create();
         adb.show();
      }

   }
}
