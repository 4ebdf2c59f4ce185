/*
 * Integer list prefilled with three fixed category ids on construction.
 */
package app.routing;

import java.util.ArrayList;

public final class PoiCategoryList extends ArrayList<Integer> {
	public PoiCategoryList() {
		this.add(141511);
		this.add(195367);
		this.add(223805);
	}
}
