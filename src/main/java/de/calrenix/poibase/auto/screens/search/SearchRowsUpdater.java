/*
 * Sorts the screen's route groups with DistanceComparator, rebuilds its item list as numbered rows
 * up to pageSize, marks the first shown group as selected, then redraws on the main thread. It
 * writes results, selected and itemList of the SearchResultsScreen2 directly.
 */
package de.calrenix.poibase.auto.screens.search;

import androidx.car.app.model.ItemList;
import androidx.car.app.model.Row;

import app.routing.AppUtils;

import de.calrenix.poibase.gui.RouteListAdapter;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Sorts the results, builds the result list and selects the first route.
 *
 */
public final class SearchRowsUpdater implements Runnable {

    public final SearchResultsScreen2 screen;

    public SearchRowsUpdater(SearchResultsScreen2 screen) {
        this.screen = screen;
    }

    @Override
    public void run() {

        // Cleared first so the first group added below becomes the selection; it stays null if no
        // group is added.
        screen.selected = null;

        // sort results
        ArrayList<RouteListAdapter.RouteGroup> list = new ArrayList<>(screen.results);
        Collections.sort(list, new DistanceComparator());
        // The sorted copy is written back into the same results collection, so the screen keeps
        // its own list object.
        screen.results.clear();
        screen.results.addAll(list);

        final ItemList.Builder builder = new ItemList.Builder();

        int n = 1;
        for (RouteListAdapter.RouteGroup group : screen.results) {
            if (n > screen.pageSize) break;
            String line = n + ". " + group.text;

            Row row = null;
            if (line.length() > 0) {
                Row.Builder rowBuilder = new Row.Builder();
                rowBuilder.setTitle(line);
                rowBuilder.setOnClickListener(new OpenRouteScreenAction(screen, line, group));
                row = rowBuilder.build();
            }
            if (row != null) {
                n++;
                // Groups with routeId 0 still use a number and count toward pageSize, but they get
                // no row. With pageSize 3 and the second group at 0, the list shows rows 1. and 3.
                if (group.routeId != 0) {
                    builder.addItem(row);
                    if (screen.selected == null) screen.selected = group;
                }
            }
        }
        screen.itemList = builder.build();
        AppUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {

                screen.invalidate();
            }
        });

    }
}
