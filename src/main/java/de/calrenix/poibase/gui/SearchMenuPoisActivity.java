/*
 * Builds the main POI search menu. After a back entry it adds a favorites entry, a petrol entry
 * and, depending on FeatureAccess.isSimpleMode() and AppUtils.isCampingVersion(), private-POI,
 * camping, category and expert entries. Entries either start a search through the inherited
 * startSearch, startCampingSearch or onPetrolButtonClick, or open another screen:
 * SearchMenuPetrolsQuickActivity, SearchMenuCampingActivity, SearchMenuPoisQuickActivity or
 * SearchActivity. Handlers that open SearchActivity clear the shared static
 * SearchActivity.searchPosition just before starting it and pass at most one camping filter extra.
 * Which entries appear is decided once, in onCreate.
 */
package de.calrenix.poibase.gui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.outline.b1_2;

import app.poi.data.FavoriteStore;
import app.ui2.SearchActivityBase;
import app.routing.AppUtils;
import app.routing.FeatureAccess;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.settings.ui.SettingsEnumRadio;
import de.calrenix.poibase.settings.values.petrol.SpritSort;

public class SearchMenuPoisActivity extends SearchActivityBase {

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

        // show favorites
        addMenuItem(this.getString(R.string.searchFavorites), R.drawable.ic_menu_pois_favorites, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty favorites set shows the errEmptyFavorites info dialog instead of
                // searching, so startCampingSearch is only reached with at least one favorite id.
                if (FavoriteStore.getFavoritePoiIds().size() == 0) {
                    AppUtils.showInfoDialogOnMain(getString(R.string.errEmptyFavorites));
                } else {
                    // Unlike the radius searches, this call passes 0, true and true as its last
                    // three arguments.
                    startCampingSearch(3, 3, 0, true, true);
                }
            }
        });

        // Search my pois name
        if (FeatureAccess.isSimpleMode()) {
            // Shown only in simple mode; it starts a search with the fixed string "146".
            addMenuItem(this.getString(R.string.myPois), R.drawable.ic_menu_pois_private, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startSearch("146", 1, false);
                }
            });
        }

        // Petrols + Prices
        addMenuItem(this.getString(R.string.petrolAndPrices), R.drawable.ic_menu_petrols, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The condition is true whenever isCampingVersion() returns false. In that case
                // the petrol sub-menu opens and the handler returns, so the code below only runs
                // in the camping version.
                if (!(AppUtils.isCampingVersion() && AppUtils.isCampingVersion())) {
                    startActivity(new Intent(SearchMenuPoisActivity.this, SearchMenuPetrolsQuickActivity.class));
                    return;
                }

                if (AppUtils.isCampingVersion()) {
                    // Same call as in SearchMenuPetrolsQuickActivity: the third argument is true
                    // only when b1_2.d() is neither 0 nor 4.
                    onPetrolButtonClick(null, PoibaseApp.getInstance().mapHolder.getCurrentPoi(), b1_2.d() != 0 && b1_2.d() != 4);
                } else {
                    if (b1_2.d() == 0) {
                        SpritSort.getInstance().showDialog(SearchMenuPoisActivity.this, new SettingsEnumRadio.RadioEvents() {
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

        // Camping version: a radius entry that opens the camping sub-menu, three filter entries
        // that open SearchActivity with a campsite, pitch or caravan extra, and an expert entry
        // with no extra.
        if (AppUtils.isCampingVersion()) {
            // menuitem: radius search
            addMenuItem(
                    this.getString(R.string.searchRadius) + " " + AppUtils.capitalizeWord(this.getString(R.string.strSearch)),
                    R.drawable.ic_menu_radius,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(SearchMenuPoisActivity.this, SearchMenuCampingActivity.class));
                        }
                    });
            // campsites
            addMenuItem(this.getString(R.string.campingplaces), R.drawable.ic_menu_camping_sites, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Matches the campsite entry in SearchMenuCampingActivity: clear searchPosition,
                    // set the filter extra, then start.
                    Intent intent = new Intent(SearchMenuPoisActivity.this, SearchActivity.class);
                    SearchActivity.searchPosition = null;
                    intent.putExtra("openCampingFilterCampsites", true);
                    startActivity(intent);
                }
            });
            // pitches
            addMenuItem(this.getString(R.string.pitches), R.drawable.ic_menu_camping_pitches, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // searchPosition is set to null before the extra is added; either order works
                    // as long as both come before startActivity.
                    Intent intent = new Intent(SearchMenuPoisActivity.this, SearchActivity.class);
                    SearchActivity.searchPosition = null;
                    intent.putExtra("openCampingFilterPitches", true);
                    startActivity(intent);
                }
            });
            // caravan
            addMenuItem(this.getString(R.string.caravan_markets), R.drawable.ic_menu_camping_caravan, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SearchMenuPoisActivity.this, SearchActivity.class);
                    SearchActivity.searchPosition = null;
                    intent.putExtra("openCampingFilterCaravan", true);
                    startActivity(intent);
                }
            });
            // expert
            addMenuItem(this.getString(R.string.expertSearch), R.drawable.ic_menu_advsearch, new View.OnClickListener() {
                public void onClick(View v) {
                    // Expert entry: searchPosition is cleared but no filter extra is added.
                    Intent intent = new Intent(SearchMenuPoisActivity.this, SearchActivity.class);
                    SearchActivity.searchPosition = null;
                    startActivity(intent);
                }
            });
        } else {
            // simple campings
            if (FeatureAccess.isSimpleMode()) {
                // Non-camping versions in simple mode get two sub-menu links, one to the camping
                // menu and one to further POI categories; the two checks read the same flag.
                addMenuItem(this.getString(R.string.camping) + "/" + AppUtils.capitalizeWord(this.getString(R.string.pitch)), R.drawable.ic_menu_camping, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(SearchMenuPoisActivity.this, SearchMenuCampingActivity.class));
                    }
                });
            }

            // more categories
            if (FeatureAccess.isSimpleMode()) {
                addMenuItem(this.getString(R.string.searchMorePois), R.drawable.ic_menu_more_pois, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(SearchMenuPoisActivity.this, SearchMenuPoisQuickActivity.class));
                    }
                });
            }

            // The expert search entry is added here whether or not simple mode is on.
            if (!AppUtils.isCampingVersion()) {
                // expert search
                addMenuItem(this.getString(R.string.expertSearch), R.drawable.ic_menu_advsearch, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(SearchMenuPoisActivity.this, SearchActivity.class);
                        // searchPosition is cleared without any filter extra, so SearchActivity opens
                        // with no camping filter preset.
                        SearchActivity.searchPosition = null;
                        startActivity(intent);
                    }
                });
            }
        }
    }
}
