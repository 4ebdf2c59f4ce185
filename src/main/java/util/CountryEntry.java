package util;

/**
 * One row of the country table: the iso code (also the language for speech input) and the
 * localized name, which the country spinner shows.
 */
public final class CountryEntry {
    public final String iso;
    public final String name;

    public CountryEntry(String iso, String name) {
        this.iso = iso;
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
