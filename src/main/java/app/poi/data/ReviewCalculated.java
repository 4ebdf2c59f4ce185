/*
 * Holds the calculated-rating settings of a review: a show value and optional translated labels.
 * ReviewCalculatedParser fills it from the "calc" JSON object that ReviewRatingsParser hands over.
 * Equality and hash use only show, so two objects that differ only in their translations compare
 * equal.
 */
package app.poi.data;

import app.routing.AppUtils;
import graphics.ColorUtils;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.ArraysKt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public final class ReviewCalculated {
    public int show = 0;
    public ArrayTranslation translations;

    public ReviewCalculated() {
        this(0);
    }

    /**
     * The argument is ignored; show starts at 0 from its field initializer.
     */
    public ReviewCalculated(int i) {
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ReviewCalculated)) {
            return false;
        }
        return this.show == ((ReviewCalculated) obj).show;
    }

    public final int hashCode() {
        // The hash is the show value itself, which ReviewRatings.hashCode repeats inline for its
        // calc.
        return this.show;
    }

    public final String toString() {
        return "ReviewCalculated(mShow=" + this.show + ")";
    }

    public static final class ReviewCalculatedParser {
        public static ReviewCalculated parse(JSONObject jsonObject) {
            if (jsonObject == null) {
                return null;
            }
            ReviewCalculated reviewCalculated = new ReviewCalculated(0);
            try {
                // A missing show reads as 0.
                reviewCalculated.show = jsonObject.optInt("show");
                Iterator<String> keys = jsonObject.keys();
                Intrinsics.checkNotNullExpressionValue(keys, "jsonObject.keys()");
                while (keys.hasNext()) {
                    String next = keys.next();
                    AtomicInteger atomicInteger = AppUtils.idCounter;
                    // Keys found in ColorUtils.translationKeys are gathered as Translations, the
                    // first creating the list and later ones appending; other keys are skipped.
                    if (ArraysKt.contains(ColorUtils.translationKeys, next)) {
                        Intrinsics.checkNotNullExpressionValue(next, "key");
                        String string = jsonObject.getString(next);
                        Intrinsics.checkNotNullExpressionValue(string, "jsonObject.getString(key)");
                        Translation translation = new Translation(next, string);
                        ArrayTranslation arrayTranslation = reviewCalculated.translations;
                        if (arrayTranslation == null) {
                            ArrayList arrayList = new ArrayList(1);
                            arrayList.add(translation);
                            reviewCalculated.translations = new ArrayTranslation(arrayList);
                        } else {
                            List<Translation> list = arrayTranslation.translations;
                            if (list != null) {
                                list.add(translation);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception ends the key loop, and the object is still returned with what was
                // read so far, so a non-null input never yields null.
                e.printStackTrace();
                AtomicInteger atomicInteger2 = AppUtils.idCounter;
            }
            return reviewCalculated;
        }
    }
}
