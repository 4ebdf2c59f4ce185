package de.calrenix.poibase.options;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import de.calrenix.poibase.TestApp;
import de.calrenix.poibase.gui.MoreFragment2;
import de.calrenix.poibase.gui.POIbaseMainActivity;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Test helper: starts the app from its launcher and follows the screens it opens. */
public final class AppStart {
    private AppStart() {
    }

    /** The launcher as Android starts it, with the terms accepted and location granted. */
    public static POIbaseMainActivity launcher() {
        TestApp.acceptTerms();
        TestApp.grantLocation();
        TestApp.bindWarnerService();
        Context context = TestApp.app();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        POIbaseMainActivity main = Robolectric.buildActivity(POIbaseMainActivity.class, launch).setup().get();
        ShadowLooper.idleMainLooper();
        return main;
    }

    /** Builds the activity of class cls that the app started last (skipping others started before it). */
    public static <T extends Activity> T open(Class<T> cls) {
        Intent intent = started(cls);
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** The next intent the app started for cls; fails when there is none. */
    public static Intent started(Class<? extends Activity> cls) {
        Intent next;
        while ((next = Shadows.shadowOf(TestApp.app()).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(cls.getName())) {
                return next;
            }
        }
        throw new AssertionError("the app started no " + cls.getSimpleName());
    }

    /** Forgets the activities started so far. */
    public static void clearStarted() {
        while (Shadows.shadowOf(TestApp.app()).getNextStartedActivity() != null) {
        }
    }

    /** Clicks the row of a settings/more list whose item has the given sortOrder, as a user taps it. */
    public static void clickRow(ListView list, int sortOrder) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((MoreFragment2.MoreItem) adapter.getItem(i)).sortOrder == sortOrder) {
                tap(list, i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no row " + sortOrder);
    }

    /** A tap on row i (scrolled into view): the list hands its row view to the click listener. */
    public static void tap(ListView list, int i) {
        list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
    }

    /** All texts a dialog shows, one string. */
    public static String texts(Dialog dialog) {
        StringBuilder out = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), out);
        return out.toString();
    }

    /** Texts of the latest dialog shown, or "" when none. */
    public static String latestDialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null ? "" : texts(d);
    }

    private static void collect(View v, StringBuilder out) {
        if (v instanceof TextView) {
            out.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** Polls up to 30 s (idling the main looper) until the condition holds. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return true;
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
        return condition.getAsBoolean();
    }
}
