package app.routing;

import java.text.Normalizer;
import java.util.Locale;

/**
 * Normalizes text (e.g. recognized speech) before it is compared with command phrases. mode is a
 * bit mask: 1 lower-cases, 2 strips accents and other diacritics, 4 drops everything but letters
 * and digits (spaces and punctuation).
 */
public final class TextNormalizer {
    public static final int LOWER_CASE = 1;
    public static final int STRIP_DIACRITICS = 2;
    public static final int LETTERS_AND_DIGITS = 4;

    public int mode = LOWER_CASE;

    /** The normalized text, or null for null. */
    public String normalize(final String text) {
        if (text == null) {
            return null;
        }
        String result = text.trim();
        if ((mode & LOWER_CASE) != 0) {
            result = result.toLowerCase(Locale.ROOT);
        }
        if ((mode & STRIP_DIACRITICS) != 0) {
            result = Normalizer.normalize(result.replace("ß", "ss"), Normalizer.Form.NFD)
                    .replaceAll("\\p{M}+", "");
        }
        if ((mode & LETTERS_AND_DIGITS) != 0) {
            result = result.replaceAll("[^\\p{L}\\p{N}]+", "");
        }
        return result;
    }
}
