/*
 * Integer setting from 13 to 17, with a default of 15. It is shown as a bare number and has no end
 * texts.
 */
package de.calrenix.poibase.settings.values.petrol;

import de.calrenix.poibase.R;
import de.calrenix.poibase.settings.NumericRange.SettingsIntRange;

public class LevelDetail extends SettingsIntRange
{
	private LevelDetail()
	{
		super(15, 13, 17);
		this.setInfo(R.string.LevelDetailTitle, R.string.LevelDetailDescr, null, null,
		             "%d");
	}

	public static LevelDetail getInstance()
	{
		return LevelDetail.InstanceHolder.instance;
	}

	public static final class InstanceHolder
	{
		public static final LevelDetail instance = new LevelDetail();
	}
}
