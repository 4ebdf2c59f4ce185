/*
 * Singleton integer setting for a result count, shown as a bare number and built lazily by the
 * holder on the first getInstance call.
 */
package de.calrenix.poibase.settings.values.petrol;

import de.calrenix.poibase.R;
import de.calrenix.poibase.settings.NumericRange.SettingsIntRange;

public class SizeResultSet extends SettingsIntRange
{
	private SizeResultSet()
	{
		super(3, 3, 8);
		this.setInfo(R.string.SizeResultSetTitle, R.string.SizeResultSetDescr, null, null, "%d");
	}

	public static SizeResultSet getInstance()
	{
		return SizeResultSet.InstanceHolder.instance;
	}

	public static final class InstanceHolder
	{
		public static final SizeResultSet instance = new SizeResultSet();
	}
}
