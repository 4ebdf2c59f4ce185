/*
 * Fills the address fields of a PoiInfoFragment from a location search result. onCompleted walks
 * the children of the poiInfoTextContent layout. It writes address parts into EditText views
 * according to the ReviewAttribute id in their tag, and it selects the country in the Spinner
 * tagged with id 3. After the walk it counts down the fragment's addressLatch, also when the
 * location or address is null, so anything waiting on that latch is released.
 */
package app.ui2;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.here.android.mpa.search.Address;
import com.here.android.mpa.search.ErrorCode;
import com.here.android.mpa.search.Location;
import com.here.android.mpa.search.ResultListener;

import app.poi.data.ReviewAttribute;
import app.routing.ItemAdapter;
import de.calrenix.poibase.R;
import de.calrenix.poibase.gui.PoiInfoFragment;

import java.util.HashMap;
import java.util.Locale;

public final class AddressFillListener implements ResultListener {

    public final PoiInfoFragment fragment;

    public AddressFillListener(PoiInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCompleted(Object data, ErrorCode error) {
        // A null result skips the form entirely and goes straight to the latch countdown.
        Location location = (Location) data;
        if (location != null) {
            Address address = location.getAddress();
            if (address != null) {
                ViewGroup layoutContainer = (LinearLayout) fragment.rootView.findViewById(R.id.poiInfoTextContent);
                int childCount = layoutContainer.getChildCount();
                // Only direct children are scanned, so fields nested in inner layouts are not
                // filled.
                for (int index = 0; index < childCount; index++) {
                    View child = layoutContainer.getChildAt(index);
                    if (child instanceof EditText) {
                        EditText edit = (EditText) child;
                        ReviewAttribute attribute = (ReviewAttribute) edit.getTag();
                        // Untagged EditText views are left alone: 4 is postal code, 5 street, 6
                        // house number, 7 city, and any other id is ignored.
                        if (attribute != null) {
                            int id = attribute.id;
                            if (id == 6) {
                                edit.setText(address.getHouseNumber());
                            } else if (id == 5) {
                                edit.setText(address.getStreet());
                            } else if (id == 7) {
                                edit.setText(address.getCity());
                            } else if (id == 4) {
                                edit.setText(address.getPostalCode());
                            }
                        }
                    } else if (child instanceof Spinner) {
                        // The map is keyed by uppercase three-letter ISO codes, because that is
                        // how address.getCountryCode() is looked up. For example, new Locale("",
                        // "DE") is stored under "DEU", so "DEU" yields "DE"; an unknown code falls
                        // back to "de".
                        String[] isoCountries = Locale.getISOCountries();
                        HashMap<String, Locale> localeMap = new HashMap<>(isoCountries.length);
                        for (String isoCountry : isoCountries) {
                            Locale locale = new Locale("", isoCountry);
                            localeMap.put(locale.getISO3Country().toUpperCase(), locale);
                        }
                        Locale loc = localeMap.get(address.getCountryCode());
                        String country = loc != null ? loc.getCountry() : "de";
                        Spinner spinner = (Spinner) child;
                        // The ItemAdapter supplies the spinner position of the matching country
                        // name.
                        if (((ReviewAttribute) spinner.getTag()).id == 3) {
                            spinner.setSelection(((ItemAdapter) spinner.getAdapter()).indexOfName(country));
                        }
                    }
                }
            }
        }
        fragment.addressLatch.countDown();
    }
}
