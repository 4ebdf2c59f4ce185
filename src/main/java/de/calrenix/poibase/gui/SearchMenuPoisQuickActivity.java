/*
 * Builds a quick POI category menu: a back entry, then seven entries that each call the inherited
 * startSearch with a fixed string, 1 and false. No state is kept, and the entries differ only in
 * their label, icon and the string they pass.
 */
package de.calrenix.poibase.gui;

import android.os.Bundle;
import android.view.View;

import app.ui2.SearchActivityBase;
import app.routing.AppUtils;

import de.calrenix.poibase.R;

public class SearchMenuPoisQuickActivity extends SearchActivityBase {

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addMenuItem(this.getString(R.string.back), R.drawable.ic_menu_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Park + Pause
        addMenuItem(this.getString(R.string.parkAndPause), R.drawable.ic_menu_park, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each category entry passes its string unchanged; none of them checks the app
                // version or mode.
                startSearch("57", 1, false);
            }
        });

        // Car + Service
        addMenuItem(this.getString(R.string.carAndService), R.drawable.ic_menu_pois_car, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The only entry whose string holds two comma-separated values, "55" and "56", in
                // one search.
                startSearch("55,56", 1, false);
            }
        });

        // Food + Drink
        addMenuItem(this.getString(R.string.eatAndDrink), R.drawable.ic_menu_food, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSearch("20", 1, false);
            }
        });

        // Hotels and sleep
        addMenuItem(this.getString(R.string.stayForNight), R.drawable.ic_menu_hotels, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSearch("51", 1, false);
            }
        });

        // leisure
        addMenuItem(AppUtils.capitalizeWord(this.getString(R.string.leisure)), R.drawable.ic_menu_pois_leisure, new View.OnClickListener() {
            // The leisure label above is the only one here passed through AppUtils.capitalizeWord;
            // the other labels are used as getString returns them.
            @Override
            public void onClick(View v) {
                startSearch("16", 1, false);
            }
        });

        // Outdoor + Nature
        addMenuItem(this.getString(R.string.outdoorAndNature), R.drawable.ic_menu_pois_nature, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSearch("431", 1, false);
            }
        });

        // shopping
        addMenuItem(this.getString(R.string.shopping), R.drawable.ic_menu_pois_shops, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSearch("17", 1, false);
            }
        });
    }
}
