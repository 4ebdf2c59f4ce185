/*
 * A text setting with one shared instance. It adds nothing to Text except the getInstance
 * accessor.
 */
package de.calrenix.poibase.settings.values.license;

import de.calrenix.poibase.settings.Text;

public class ComputerBildGiveawayCode extends Text
{
	public static ComputerBildGiveawayCode getInstance()
	{
		return InstanceHolder.instance;
	}

	public final static class InstanceHolder
	{
		public final static ComputerBildGiveawayCode instance = new ComputerBildGiveawayCode();
	}
}
