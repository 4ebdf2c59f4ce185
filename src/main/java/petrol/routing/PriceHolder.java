/*
 * Holds one price entry in a static slot; getCurrentPrice returns null until current is set.
 */
package petrol.routing;

import app.poi.data.PriceParser;

public final class PriceHolder {
    public static PriceHolder current;
    public final PriceParser.PriceEntry price;

    public PriceHolder(PriceParser.PriceEntry price) {
        this.price = price;
    }

    public static PriceParser.PriceEntry getCurrentPrice() {
        PriceHolder holder = current;
        return holder != null ? holder.price : null;
    }
}
