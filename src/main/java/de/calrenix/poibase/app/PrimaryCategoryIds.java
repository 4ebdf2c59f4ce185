package de.calrenix.poibase.app;

import java.util.ArrayList;

/**
 * Category ids shown by the first route overlay.
 */

class PrimaryCategoryIds extends ArrayList<Integer> {
    PrimaryCategoryIds() {
        // Used by the dated overlay that only logged-in users see.
        this.add(116930);
    }
}
