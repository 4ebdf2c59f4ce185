/*
 * Builds a fuel search menu: a back entry, a petrol-and-prices entry, and, in non-camping builds,
 * two more entries that start searches with first argument 8 or 9. What the petrol entry does
 * depends on AppUtils.isCampingVersion() and on the value of b1_2.d(). In every non-camping path,
 * SpritSort.updateOnlineState() runs right before startCampingSearch.
 */
package de.calrenix.poibase.gui;

import android.os.Bundle;
import android.view.View;

import app.outline.b1_2;

import app.ui2.SearchActivityBase;
import app.routing.AppUtils;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.settings.ui.SettingsEnumRadio;
import de.calrenix.poibase.settings.values.petrol.SpritSort;

public class SearchMenuPetrolsQuickActivity extends SearchActivityBase {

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

        // Petrols + Prices
        addMenuItem(this.getString(R.string.petrolAndPrices), R.drawable.ic_menu_petrols, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isCampingVersion()) {
                    // The third argument is true only when b1_2.d() is neither 0 nor 4; for
                    // example 2 gives true, while 0 or 4 give false. The POI passed comes from the
                    // app's map holder.
                    onPetrolButtonClick(null, PoibaseApp.getInstance().mapHolder.getCurrentPoi(), b1_2.d() != 0 && b1_2.d() != 4);
                } else {
                    if (b1_2.d() == 0) {
                        // When b1_2.d() is 0, the SpritSort dialog is shown and the search starts
                        // only from onConfirm. Any other value starts the same search at once.
                        SpritSort.getInstance().showDialog(SearchMenuPetrolsQuickActivity.this, new SettingsEnumRadio.RadioEvents() {
                            @Override
                            public void onConfirm() {
                                SpritSort.updateOnlineState();
                                startCampingSearch(1, 2, 20000, false, false);
                            }
                        });
                    } else {
                        SpritSort.updateOnlineState();
                        startCampingSearch(1, 2, 20000, false, false);
                    }
                }
            }
        });

        // online petrol sorting :: RYD
        if (!AppUtils.isCampingVersion()) {
            // Differs from the main petrol search only in the first argument, 8 instead of 1; the
            // PACE entry below uses 9.
            addMenuItem(this.getString(R.string.searchRyd), R.drawable.ic_aa_search_ryd, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SpritSort.updateOnlineState();
                    startCampingSearch(8, 2, 20000, false, false);
                }
            });
        }

        // online petrol sorting :: PACE
        if (!AppUtils.isCampingVersion()) {
            addMenuItem(this.getString(R.string.searchPace), R.drawable.ic_aa_search_pace, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SpritSort.updateOnlineState();
                    startCampingSearch(9, 2, 20000, false, false);
                }
            });
        }
    }

}
