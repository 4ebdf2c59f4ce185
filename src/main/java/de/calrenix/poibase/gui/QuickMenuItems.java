/*
 * Holds the quick-menu labels and starts with the entries every menu has: find address,
 * street/satellite and day/night. QuickMenuClickListener then inserts or appends the rest.
 */
package de.calrenix.poibase.gui;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;

import java.util.ArrayList;

public final class QuickMenuItems extends ArrayList<String> {
   public QuickMenuItems() {
      this.add(PoibaseApp.getInstance().getString(R.string.quickmenu_findaddress));
      this.add(PoibaseApp.getInstance().getString(R.string.quickmenu_streetsat));
      this.add(PoibaseApp.getInstance().getString(R.string.quickmenu_daynight));
   }
}
