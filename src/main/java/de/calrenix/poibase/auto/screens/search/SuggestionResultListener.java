/*
 * Receives the place details for one suggestion, turns its address into a row through
 * SearchScreen.createRow, and adds that row to an ItemList builder shared with the other listeners
 * of the same round. Every completion decrements the shared pending counter, whether or not a
 * place arrived. The listener that brings the counter to zero builds the list into the screen's
 * results and invalidates the screen, so rows appear in the order the lookups complete.
 */
package de.calrenix.poibase.auto.screens.search;

import androidx.car.app.model.ItemList;
import androidx.car.app.model.Row;

import com.here.android.mpa.search.Address;
import com.here.android.mpa.search.AutoSuggest;
import com.here.android.mpa.search.ErrorCode;
import com.here.android.mpa.search.Place;
import com.here.android.mpa.search.ResultListener;

import java.util.concurrent.atomic.AtomicInteger;

public final class SuggestionResultListener implements ResultListener<Place> {
        public final SuggestResultListener owner;
        public final AutoSuggest suggest;
        public final ItemList.Builder builder;
        public final AtomicInteger pending;

        public SuggestionResultListener(SuggestResultListener owner, AutoSuggest suggest, ItemList.Builder builder, AtomicInteger pending) {
            this.owner = owner;
            this.suggest = suggest;
            this.builder = builder;
            this.pending = pending;
        }

        @Override
        public void onCompleted(Place o, ErrorCode errorCode) {
            if (o != null && o.getLocation() != null && o.getLocation().getAddress() != null) {
                SearchScreen screen = owner.screen;
                Address address = o.getLocation().getAddress();
                // "city, street housenumber"
                String text = address.getCity();
                // A city, street and number of Berlin, Hauptstr and 5 give "Berlin, Hauptstr 5";
                // with no city the text is "Hauptstr 5". An empty street leaves only the city and
                // drops the house number, and an empty city and street give no row.
                if (address.getStreet().length() > 0) {
                    if (text.length() > 0) {
                        text = text.concat(", ");
                    }
                    text = new StringBuilder(text).append(address.getStreet()).toString();
                    if (address.getHouseNumber().length() > 0) {
                        text = new StringBuilder(text).append(" ").append(address.getHouseNumber()).toString();
                    }
                }
                Row row = screen.createRow(text, suggest);
                if (row != null) {
                    builder.addItem(row);
                }
            }
            // Decremented even for a null place or a missing address, so the round still finishes
            // when some lookups fail.
            if (pending.decrementAndGet() == 0) {
                owner.screen.results = builder.build();
                owner.screen.invalidate();
            }
        }
    }
