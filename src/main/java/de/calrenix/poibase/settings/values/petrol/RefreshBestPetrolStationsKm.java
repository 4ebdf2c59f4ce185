/*
 * Singleton integer setting shown with a "km" suffix. Its range is fixed when the holder builds
 * the one instance on the first getInstance call.
 */
package de.calrenix.poibase.settings.values.petrol;

import de.calrenix.poibase.R;
import de.calrenix.poibase.settings.NumericRange.SettingsIntRange;

public class RefreshBestPetrolStationsKm extends SettingsIntRange
{
	private RefreshBestPetrolStationsKm()
	{
		super(1, 0, 20);
		this.setInfo(R.string.RefreshBestPetrolStationsKmTitle, R.string.RefreshBestPetrolStationsKmDescr, null, null, "%dkm");
	}

	public static RefreshBestPetrolStationsKm getInstance()
	{
		return RefreshBestPetrolStationsKm.InstanceHolder.instance;
	}

	public static final class InstanceHolder
	{
		/**
		 * JVM class initialization runs this exactly once, on first access from getInstance, which
		 * makes the lazy creation thread-safe.
		 */
		public static final RefreshBestPetrolStationsKm instance = new RefreshBestPetrolStationsKm();
	}
}
