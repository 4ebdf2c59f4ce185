/*
 * Orders price entries by ascending distance, the computed cost that chooseRoute stores there, so
 * flagAndSort puts the cheapest first.
 */
package petrol.routing;

import java.util.Comparator;

import app.poi.data.PriceParser;

public final class PriceComparator implements Comparator<PriceParser.PriceEntry> {

  public int compare(PriceParser.PriceEntry left, PriceParser.PriceEntry right) {
    return Double.compare(left.distance, right.distance);
  }
}
