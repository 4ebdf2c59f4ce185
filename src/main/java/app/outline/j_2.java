package app.outline;

import android.content.Context;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import de.calrenix.poibase.app.PoibaseApp;

/**
 * String-building helpers the app's shrunk build had factored out of many methods (and placed in a
 * library package, androidx.car.app.model), plus setting a text colour from a resource. The
 * callers know it by this name.
 */
public final class j_2 {

    private j_2() {
    }

    /** Appends the app string resId to sb and returns the text. */
    public static String d(int resId, StringBuilder sb) {
        return sb.append(PoibaseApp.getInstance().getString(resId)).toString();
    }

    /** Appends the fragment's string resId to sb and returns the text. */
    public static String e(androidx.fragment.app.Fragment fragment, int resId, StringBuilder sb) {
        return sb.append(fragment.getString(resId)).toString();
    }

    public static String e(android.app.Fragment fragment, int resId, StringBuilder sb) {
        return sb.append(fragment.getString(resId)).toString();
    }

    public static String e(Context context, int resId, StringBuilder sb) {
        return sb.append(context.getString(resId)).toString();
    }

    /** Same as e, for the other callers. */
    public static String f(androidx.fragment.app.Fragment fragment, int resId, StringBuilder sb) {
        return e(fragment, resId, sb);
    }

    public static String f(android.app.Fragment fragment, int resId, StringBuilder sb) {
        return e(fragment, resId, sb);
    }

    public static String f(Context context, int resId, StringBuilder sb) {
        return e(context, resId, sb);
    }

    /** text + number. */
    public static String g(String text, int number) {
        return text + number;
    }

    /** a + b. */
    public static String j(String a, String b) {
        return a + b;
    }

    /** A builder starting with text. */
    public static StringBuilder k(String text) {
        return new StringBuilder(text);
    }

    /** A builder holding a + b. */
    public static StringBuilder l(String a, String b) {
        return new StringBuilder(a).append(b);
    }

    /** Colours the view's text with the colour resource colorRes. */
    public static void m(Context context, int colorRes, TextView view) {
        view.setTextColor(ContextCompat.getColor(context, colorRes));
    }

    /** The value as text. */
    public static String p(int value) {
        return String.valueOf(value);
    }
}
