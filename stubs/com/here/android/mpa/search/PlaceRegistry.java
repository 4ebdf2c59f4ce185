// Stand-in only (no counterpart in the HERE SDK): the places the search stand-in answers from; code or tests add places here.
package com.here.android.mpa.search;

import com.here.android.mpa.common.GeoCoordinate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PlaceRegistry {
    static final class Entry {
        final String title;
        final GeoCoordinate position;
        final Address address;

        Entry(String title, GeoCoordinate position, Address address) {
            this.title = title;
            this.position = new GeoCoordinate(position);
            this.address = address;
        }

        String text() {
            return (title + " " + address.getStreet() + " " + address.getHouseNumber() + " " + address.getPostalCode() + " "
                    + address.getCity() + " " + address.getCountryName() + " " + address.getCountryCode()).toLowerCase(Locale.ROOT);
        }
    }

    private static final List<Entry> PLACES = new CopyOnWriteArrayList<>();

    private PlaceRegistry() {
    }

    public static void add(String title, GeoCoordinate position, Address address) {
        PLACES.add(new Entry(title, position, address));
    }

    public static void clear() {
        PLACES.clear();
    }

    static List<PlaceLink> search(String query, final GeoCoordinate center, String countryCode, int limit) {
        // Coordinates "longitude,latitude" (as SearchLocationActivity sends them) answer the place at that point.
        if (query != null && query.matches("\\s*-?[0-9.]+\\s*,\\s*-?[0-9.]+\\s*")) {
            String[] lonLat = query.split(",");
            Entry at = nearest(new GeoCoordinate(Double.parseDouble(lonLat[1].trim()), Double.parseDouble(lonLat[0].trim())), 100);
            return at == null ? new ArrayList<PlaceLink>() : new ArrayList<PlaceLink>(Collections.singletonList(new PlaceLink(at)));
        }
        // Unlike the HERE SDK search, hits come only from entries added here, and an entry matches
        // when each query word occurs in its lowercased text. A null query finds nothing. An empty
        // query splits into one empty word, so it matches every entry in the country.
        String[] words = query == null ? new String[0] : query.toLowerCase(Locale.ROOT).split("[\\s,]+");
        List<Entry> hits = new ArrayList<>();
        for (Entry e : PLACES) {
            if (countryCode != null && !countryCode.equalsIgnoreCase(e.address.getCountryCode())) {
                continue;
            }
            String text = e.text();
            boolean all = true;
            for (String w : words) {
                all &= w.isEmpty() || text.contains(w);
            }
            if (all && words.length > 0) {
                hits.add(e);
            }
        }
        if (center != null && center.isValid()) {
            Collections.sort(hits, new Comparator<Entry>() {
                @Override
                public int compare(Entry a, Entry b) {
                    return Double.compare(a.position.distanceTo(center), b.position.distanceTo(center));
                }
            });
        }
        List<PlaceLink> links = new ArrayList<>();
        for (Entry e : hits.subList(0, Math.min(Math.max(0, limit), hits.size()))) {
            links.add(new PlaceLink(e));
        }
        return links;
    }

    static Entry nearest(GeoCoordinate c, double maxDistance) {
        Entry best = null;
        double bestDistance = maxDistance;
        for (Entry e : PLACES) {
            double d = e.position.distanceTo(c);
            if (d <= bestDistance) {
                bestDistance = d;
                best = e;
            }
        }
        return best;
    }
}
