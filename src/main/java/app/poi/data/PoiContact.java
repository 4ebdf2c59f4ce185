/*
 * Builds a serializable contact record from a JSON object and updates the given POI's status flag
 * bits along the way. Each key is read only when it is present and not JSON null. A link that
 * fails URL parsing is logged and left null. Any other exception ends parsing, and the contact
 * filled so far is returned.
 */
package app.poi.data;

import java.io.Serializable;
import java.net.URL;

import app.routing.AppUtils;

import org.json.JSONObject;

public final class PoiContact implements Serializable {
    public String telephone;
    public String fax;
    public URL website;
    public URL facebook;
    public URL twitter;
    public String email;
    public Integer currentlyOpened;
    public String openingTimes;
    public long statusFillTime;

    public PoiContact() {
    }

    public static PoiContact parseContact(JSONObject jContact, CampingPoi poi) {

        // Null input returns null and leaves poi.flags unchanged.
        if (jContact == null) return null;

        final PoiContact contact = new PoiContact();

        try {

            if (!jContact.isNull("tel"))
                contact.telephone = AppUtils.nullIfNullString(jContact.getString("tel"));

            if (!jContact.isNull("fax"))
                contact.fax = AppUtils.nullIfNullString(jContact.optString("fax"));

            if (!jContact.isNull("website"))
            {
                String url = jContact.optString("website");
                // An empty link string is skipped, so the field stays null.
                if ((url != null) && (url.length() > 0))
                {
                    try {
                        contact.website = new URL(url);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            if (!jContact.isNull("facebook"))
            {
                String url = jContact.optString("facebook");
                if ((url != null) && (url.length() > 0))
                {
                    try {
                        contact.facebook = new URL(url);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            if (!jContact.isNull("twitter"))
            {
                String url = jContact.optString("twitter");
                if ((url != null) && (url.length() > 0))
                {
                    try {
                        contact.twitter = new URL(url);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            if (!jContact.isNull("email"))
                contact.email = AppUtils.nullIfNullString(jContact.optString("email"));

            if (!jContact.isNull("opening_times")){

                final JSONObject times = jContact.optJSONObject("opening_times");
                if (times != null)
                    contact.openingTimes = AppUtils.getLocalizedText(times);

                // Line breaks in the localized opening times are replaced with <br> tags.
                if (contact.openingTimes != null)
                    contact.openingTimes = contact.openingTimes.replace("\n", "<br>");
            }

            if (!jContact.isNull("currently_opened"))
            {
                // optInt falls back to -1 for a value that is not numeric, and -1 is then turned
                // into null. An actual value of -1 also ends up as null.
                contact.currentlyOpened = jContact.optInt("currently_opened", -1);
                if (contact.currentlyOpened == -1) contact.currentlyOpened = null;
            }

            // Clear the old status bits; statusFill sets them again below
            poi.flags &= ~0xF00L;

            // Status bits are set again only when statusFillDate is present. The date arrives in
            // seconds and is stored in milliseconds, so 1700 becomes 1700000.
            if (!jContact.isNull("statusFillDate")) {
                long sfd = jContact.optLong("statusFillDate", 0);
                contact.statusFillTime = sfd * 1000L;

                if (!jContact.isNull("statusFill")) {
                    long sf = jContact.optLong("statusFill", 0);
                    if (sf != 0) {
                        // statusFill n sets bit (n-1) above bit 8. For example, 3 gives 1 << 2 =
                        // 4, shifted to 0x400; values 1 to 4 map onto bits 0x100 to 0x800, the
                        // range cleared above.
                        poi.flags |= (1L << (int)(sf-1)) << 8; // Set status flag bit
                    }
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return contact;
    }

}
