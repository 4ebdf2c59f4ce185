package de.calrenix.poibase.app;

import java.util.ArrayList;

/**
 * Category ids shown by the second route overlay.
 */

class ExtendedCategoryIds extends ArrayList<Integer> {
    ExtendedCategoryIds() {
        // Used by the overlay that all users see, which has no date filter.
        this.add(127662);
        this.add(127663);
        this.add(127665);
        this.add(141845);
        this.add(141510);
        this.add(141511);
        this.add(195367);
        this.add(223805);
    }
}
