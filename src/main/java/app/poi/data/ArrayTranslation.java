/*
 * Holds a list of Translation entries and writes them into a JSONObject as language-to-text pairs,
 * the form the review parsers read back. Equality and hash come from the list alone, and a null
 * list hashes to 0.
 */
package app.poi.data;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class ArrayTranslation {
    public final List<Translation> translations;

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ArrayTranslation)) {
            return false;
        }
        return Intrinsics.areEqual(this.translations, ((ArrayTranslation) obj).translations);
    }

    public final int hashCode() {
        List<Translation> list = this.translations;
        if (list == null) {
            return 0;
        }
        return list.hashCode();
    }

    public final void putInto(JSONObject jsonObject) {
        List<Translation> list = this.translations;
        if (list != null) {
            // Each language becomes a key, so a repeated language overwrites the earlier text. A
            // JSONException on one entry is printed and the loop moves on to the next entry.
            for (Translation translation : list) {
                try {
                    jsonObject.put(translation.language, translation.text);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public final String toString() {
        return "ArrayTranslation(mTranslations=" + this.translations + ")";
    }

    public ArrayTranslation(ArrayList arrayList) {
        this.translations = arrayList;
    }
}
