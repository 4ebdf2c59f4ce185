/*
 * A list that starts with two empty favorite slots, so that get(0) and get(1) work without adding
 * entries.
 */
package app.poi.data;

import java.util.ArrayList;

@SuppressWarnings("serial")
public final class FavoriteSlots extends ArrayList<FavoriteStore.FavoriteSlot> {

    public FavoriteSlots() {
        super(2);
        add(new FavoriteStore.FavoriteSlot());
        add(new FavoriteStore.FavoriteSlot());
    }

}
