/*
 * A sorted set of fixed codes filled in the constructor; TreeSet orders strings lexicographically,
 * so "A10" comes before "A2".
 */
package app.routing;

import java.util.TreeSet;

public final class AirportCodeSet extends TreeSet<String>
{
	public AirportCodeSet()
	{
		add("A1");
		add("A2");
		add("A3");
		add("A5");
		add("A6");
		add("A7");
		add("A8");
		add("A9");
		add("A10");
		add("A45");
		add("A61");
		add("A81");
		add("A92");
		add("A93");
		add("A99");
		add("A215");
		add("A831");
		add("A980");
		add("A995");
		add("B31");
		add("B96");
		add("E45");
	}
}
