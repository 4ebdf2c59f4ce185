/*
 * Builds a camping search menu in onCreate: a back entry first, then entries chosen by
 * AppUtils.isCampingVersion(). In the camping version every further entry starts a search through
 * the inherited startCampingSearch or startSearch with fixed arguments. Otherwise the entries
 * either run such searches or open SearchActivity with one boolean extra that presets a campsite,
 * pitch or caravan filter. Before opening SearchActivity they clear the shared static
 * SearchActivity.searchPosition. Entries are registered in the order of the addMenuItem calls.
 */
package de.calrenix.poibase.gui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.ui2.SearchActivityBase;
import app.routing.AppUtils;

import de.calrenix.poibase.R;

/**
 * Camping/campsite/caravan Activity.
 */
public class SearchMenuCampingActivity extends SearchActivityBase {

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Base class setup runs before any menu entry is added, as Android requires for onCreate
        // overrides.
        super.onCreate(savedInstanceState);

        // The back entry only calls finish(), so the screen that opened this menu shows again.
        addMenuItem(this.getString(R.string.back), R.drawable.ic_menu_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Camping version: five radius-search entries. The four startCampingSearch calls differ
        // only in their first argument (7, 4, 5, 6); the remaining arguments are always 1, 20000,
        // false, false.
        if (AppUtils.isCampingVersion()) {
            // Camping Filter
            addMenuItem(this.getString(R.string.searchRadius) + " " + this.getString(R.string.filter), R.drawable.ic_menu_camping_search_filter, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The filter label is built from two strings joined by a space, like the other
                    // radius labels here.
                    startCampingSearch(7, 1, 20000, false, false);
                }
            });
            // camping
            addMenuItem(this.getString(R.string.searchRadius) + " " + AppUtils.capitalizeFirst(this.getString(R.string.camping)), R.drawable.ic_menu_camping_search_camping, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startCampingSearch(4, 1, 20000, false, false);
                }
            });
            // pitches
            addMenuItem(this.getString(R.string.searchRadius) + " " + this.getString(R.string.pitches), R.drawable.ic_menu_camping_search_pitches, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startCampingSearch(5, 1, 20000, false, false);
                }
            });
            // caravan
            addMenuItem(this.getString(R.string.searchRadius) + " " + this.getString(R.string.caravan), R.drawable.ic_menu_camping_search_caravan, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startCampingSearch(6, 1, 20000, false, false);
                }
            });
            // all
            addMenuItem(this.getString(R.string.searchRadius) + " " + AppUtils.capitalizeWord(this.getString(R.string.str_all)), R.drawable.ic_menu_camping_searchall, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The "all" entry calls startSearch with the string "512" instead of using
                    // startCampingSearch with a numeric first argument.
                    startSearch("512", 1, false);
                }
            });
        } else {
            // favs
            addMenuItem(this.getString(R.string.searchFavorites), R.drawable.ic_menu_camping_favoriten, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the same "512" string as the radius "all" entry, but with 3 and true
                    // as the last two arguments.
                    startSearch("512", 3, true);
                }
            });
            // camping sites
            addMenuItem(this.getString(R.string.campingplaces), R.drawable.ic_menu_camping_sites, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each filter entry opens SearchActivity with one boolean extra that selects
                    // the filter. The static searchPosition is cleared before startActivity, so the
                    // new screen does not get the previous search through that field.
                    Intent intent = new Intent(SearchMenuCampingActivity.this, SearchActivity.class);
                    intent.putExtra("openCampingFilterCampsites", true);
                    SearchActivity.searchPosition = null;
                    startActivity(intent);
                }
            });
            // pitches
            addMenuItem(this.getString(R.string.pitches), R.drawable.ic_menu_camping_pitches, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SearchMenuCampingActivity.this, SearchActivity.class);
                    // Here searchPosition is cleared before the extra is put. Both steps only need
                    // to happen before startActivity, so their order between each other does not
                    // matter.
                    SearchActivity.searchPosition = null;
                    intent.putExtra("openCampingFilterPitches", true);
                    startActivity(intent);
                }
            });
            // caravan
            addMenuItem(this.getString(R.string.caravan_markets), R.drawable.ic_menu_camping_caravan, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SearchMenuCampingActivity.this, SearchActivity.class);
                    SearchActivity.searchPosition = null;
                    intent.putExtra("openCampingFilterCaravan", true);
                    startActivity(intent);
                }
            });
            if (AppUtils.isCampingVersion()) {
                // expert
                addMenuItem(this.getString(R.string.expertSearch), R.drawable.ic_menu_advsearch, new View.OnClickListener() {
                    public void onClick(View v) {
                        // No extra is put, so SearchActivity starts without a preset filter;
                        // searchPosition is still cleared first.
                        Intent intent = new Intent(SearchMenuCampingActivity.this, SearchActivity.class);
                        SearchActivity.searchPosition = null;
                        startActivity(intent);
                    }
                });
            } else {
                // These three entries repeat the camping-version radius entries for campsites (4),
                // pitches (5) and all ("512"), with the same arguments.
                addMenuItem(this.getString(R.string.searchRadius) + " " + AppUtils.capitalizeFirst(this.getString(R.string.camping)), R.drawable.ic_menu_camping_search_camping, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startCampingSearch(4, 1, 20000, false, false);
                    }
                });
                addMenuItem(this.getString(R.string.searchRadius) + " " + this.getString(R.string.pitches), R.drawable.ic_menu_camping_search_pitches, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startCampingSearch(5, 1, 20000, false, false);
                    }
                });
                addMenuItem(this.getString(R.string.searchRadius) + " " + AppUtils.capitalizeWord(this.getString(R.string.str_all)), R.drawable.ic_menu_camping_searchall, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startSearch("512", 1, false);
                    }
                });
            }
        }
    }

    @Override
    public void onResume() {
        // onResume only passes through to the base class.
        super.onResume();
    }
}
