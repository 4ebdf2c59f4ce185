/*
 * A fixed list of three lowercase keywords, in the order added.
 */
package app.routing;

import java.util.ArrayList;

public final class RouteKeywordList extends ArrayList<String>
{
	public RouteKeywordList()
	{
		super(3);
		add("kreuz");
		add("dreieck");
		add("zubringer");
	}
}
