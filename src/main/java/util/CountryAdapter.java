package util;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Spinner adapter over the country entries, shown by name.
 */
public final class CountryAdapter extends ArrayAdapter<CountryEntry> {
    public final CountryEntry[] countries;

    public CountryAdapter(Context context, int layoutId, CountryEntry[] countries) {
        super(context, layoutId, countries);
        this.countries = countries;
    }

    /**
     * Position of the country with this iso code (case ignored), or -1 if there is none.
     */
    public int findPositionByIso(String iso) {
        for (int i = 0; i < countries.length; i++) {
            if (countries[i].iso != null && countries[i].iso.equalsIgnoreCase(iso)) {
                return i;
            }
        }
        return -1;
    }
}
