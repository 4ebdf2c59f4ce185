/*
 * Describes one rating column of a review setup: its numeric key, its position, show, request and
 * calc settings, and optional translated labels. RatingFieldParser builds one from a "colN" key
 * and its JSON object, the reverse of the form bindCategory writes. Equality, hash and text use
 * only the five numbers, not the translations.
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

public final class RatingField {
    public int mCalc;
    public final int mKey;
    public int mPos;
    public int mRequest;
    public int mShow;
    public ArrayTranslation translations;

    public RatingField() {
        this(0, 31);
    }

    /**
     * When bit 0 of the second argument is set, the key is replaced by -1. The no-argument
     * constructor passes 31 and gets key -1, while the parser passes 30 and keeps the parsed key.
     */
    public RatingField(int key, int i) {
        key = (i & 1) != 0 ? -1 : key;
        this.mKey = key;
        this.mPos = 0;
        this.mShow = 0;
        this.mRequest = 0;
        this.mCalc = 0;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RatingField)) {
            return false;
        }
        RatingField ratingField = (RatingField) obj;
        if (this.mKey != ratingField.mKey) {
            return false;
        }
        if (this.mPos != ratingField.mPos) {
            return false;
        }
        if (this.mShow != ratingField.mShow) {
            return false;
        }
        if (this.mRequest != ratingField.mRequest) {
            return false;
        }
        return this.mCalc == ratingField.mCalc;
    }

    public final int hashCode() {
        // Standard 31-multiplier combination; for example, key 2 with all other values 0 gives 2 *
        // 31^4 = 1847042.
        return (((((((this.mKey * 31) + this.mPos) * 31) + this.mShow) * 31) + this.mRequest) * 31) + this.mCalc;
    }

    public final String toString() {
        int key = this.mKey;
        int pos = this.mPos;
        int show = this.mShow;
        int request = this.mRequest;
        int calc = this.mCalc;
        StringBuilder sb = new StringBuilder("RatingField(mKey=");
        sb.append(key);
        sb.append(", mPos=");
        sb.append(pos);
        sb.append(", mShow=");
        sb.append(show);
        sb.append(", mRequest=");
        sb.append(request);
        sb.append(", mCalc=");
        sb.append(calc);
        sb.append(")");
        return sb.toString();
    }

    public static final class RatingFieldParser {
        public static RatingField parse(String str, JSONObject jsonObject) {
            if (jsonObject == null) {
                return null;
            }
            // For "col12" the prefix is dropped and 12 is parsed. A key that is not a number makes
            // parseInt throw NumberFormatException out of parse, because this happens before the
            // try.
            if (str.startsWith("col")) {
                str = str.substring(3);
                Intrinsics.checkNotNullExpressionValue(str, "this as java.lang.String).substring(startIndex)");
            }
            RatingField ratingField = new RatingField(Integer.parseInt(str), 30);
            try {
                // Missing settings read as 0 through optInt.
                ratingField.mPos = jsonObject.optInt("pos");
                ratingField.mShow = jsonObject.optInt("show");
                ratingField.mRequest = jsonObject.optInt("request");
                ratingField.mCalc = jsonObject.optInt("calc");
                Iterator<String> keys = jsonObject.keys();
                Intrinsics.checkNotNullExpressionValue(keys, "jsonObject.keys()");
                while (keys.hasNext()) {
                    String next = keys.next();
                    AtomicInteger atomicInteger = AppUtils.idCounter;
                    // Any key listed in ColorUtils.translationKeys becomes a Translation for that
                    // language; the first one creates the list and later ones append to it.
                    if (ArraysKt.contains(ColorUtils.translationKeys, next)) {
                        Intrinsics.checkNotNullExpressionValue(next, "key");
                        String string = jsonObject.getString(next);
                        Intrinsics.checkNotNullExpressionValue(string, "jsonObject.getString(key)");
                        Translation translation = new Translation(next, string);
                        ArrayTranslation arrayTranslation = ratingField.translations;
                        if (arrayTranslation == null) {
                            ArrayList arrayList = new ArrayList(1);
                            arrayList.add(translation);
                            ratingField.translations = new ArrayTranslation(arrayList);
                        } else {
                            List<Translation> list = arrayTranslation.translations;
                            if (list != null) {
                                list.add(translation);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // An exception inside the loop is printed, and the field is returned with whatever
                // was read up to that point.
                e.printStackTrace();
                AtomicInteger atomicInteger2 = AppUtils.idCounter;
            }
            return ratingField;
        }
    }
}
