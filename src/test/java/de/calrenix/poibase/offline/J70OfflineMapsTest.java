package de.calrenix.poibase.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;


import de.calrenix.poibase.R;
import de.calrenix.poibase.TestApp;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.gui.MoreFragment2;
import de.calrenix.poibase.gui.OptionsDetailsActivity;
import de.calrenix.poibase.gui.SelectOfflineActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/**
 * J70: offline-data page, item 307 (with a purchase) lists the map loader's packages by country; a
 * country opens its areas; the ticked area goes back to the page, which installs it and shows when it is
 * done; unticked again, it is removed.
 */
@RunWith(RobolectricTestRunner.class)
public class J70OfflineMapsTest {
    static boolean await(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            // the map loader answers a while later
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
        return done.getAsBoolean();
    }

    static void clickRow(ListView list, int sortOrder) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((MoreFragment2.MoreItem) adapter.getItem(i)).sortOrder == sortOrder) {
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no row " + sortOrder);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void chosenAreaIsInstalledAndRemovedAgain() throws Exception {
        // the map SDK's state as a new process finds it (its statics outlive one test here)
        com.here.android.mpa.odml.MapLoader.getInstance().cancelCurrentOperation();
        com.here.android.mpa.common.MapEngine.setOnline(true);
        TestApp.acceptTerms();
        TestApp.grantLocation();
        TestApp.bindWarnerService();
        PoibaseApp.getInstance().tertiaryGate.setUnlocked(true);
        // the app is started (the launcher starts the map engine), then its offline-data settings page
        Intent launch = TestApp.app().getPackageManager().getLaunchIntentForPackage(TestApp.app().getPackageName());
        Robolectric.buildActivity((Class<? extends android.app.Activity>) Class.forName(launch.getComponent().getClassName()), launch).setup();
        OptionsDetailsActivity page = Robolectric.buildActivity(OptionsDetailsActivity.class,
                new Intent(TestApp.app(), OptionsDetailsActivity.class).putExtra("ITEM", 3)).setup().get();
        assertTrue(await(() -> de.calrenix.poibase.gui.OptionsFragment2.mapLoader != null));

        // the driver ticks the first area of the first country and applies: the reopened page installs it
        SelectOfflineActivity areas = openAreas(page);
        assertFalse(areas.items.get(0).checked);
        int area = areas.items.get(0).id;
        Intent back = tickAndApply(areas);
        assertTrue(SelectOfflineActivity.readSelections(back, false).contains(area));
        page = reopenAndAwaitDone(back);

        // the installed area is ticked when the list is opened again; unticking it removes it
        areas = openAreas(page);
        assertTrue(areas.items.get(0).checked);
        back = tickAndApply(areas);
        assertFalse(SelectOfflineActivity.readSelections(back, false).contains(area));
        page = reopenAndAwaitDone(back);
        assertFalse(openAreas(page).items.get(0).checked);
    }

    /** Item 307 opens the country list; its first country opens the list of its areas. */
    static SelectOfflineActivity openAreas(OptionsDetailsActivity page) throws InterruptedException {
        ListView list = ((ListFragment) page.getSupportFragmentManager().findFragmentById(R.id.list_fragment)).getListView();
        clickRow(list, 307);
        ShadowActivity.IntentForResult started = Shadows.shadowOf(page).getNextStartedActivityForResult();
        assertEquals(SelectOfflineActivity.class.getName(), started.intent.getComponent().getClassName());
        SelectOfflineActivity countries = open(started.intent, OptionsDetailsActivity.class);
        assertTrue(await(() -> countries.items != null));
        assertTrue(countries.items.get(0).title.length() > 0);
        ExpandableListView groups = countries.findViewById(R.id.list);
        groups.performItemClick(groups.getAdapter().getView(0, null, groups), 0, groups.getAdapter().getItemId(0));
        ShadowActivity.IntentForResult sub = Shadows.shadowOf(countries).getNextStartedActivityForResult();
        SelectOfflineActivity areas = open(sub.intent, SelectOfflineActivity.class);
        assertTrue(await(() -> areas.items != null));
        return areas;
    }

    /** Toggles the first area's tick and applies: the intent back to the offline-data page. */
    static Intent tickAndApply(SelectOfflineActivity areas) {
        ExpandableListView areaList = areas.findViewById(R.id.list);
        find(areaList.getExpandableListAdapter().getGroupView(0, false, null, areaList), CheckBox.class).performClick();
        areas.findViewById(R.id.btnApply).performClick();
        Intent back = Shadows.shadowOf(areas).getNextStartedActivity();
        assertEquals(OptionsDetailsActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(back.getBooleanExtra("applyChanges", false));
        assertEquals(202, back.getIntExtra("requestCode", 0));
        return back;
    }

    /**
     * The page reopened with the selection: its engine start binds the shared loader to it while the loader
     * works; the header shows the progress, then its plain summary and icon again when the loader is done.
     */
    static OptionsDetailsActivity reopenAndAwaitDone(Intent back) throws InterruptedException {
        OptionsDetailsActivity page = Robolectric.buildActivity(OptionsDetailsActivity.class, back).setup().get();
        Object fragment = page.getSupportFragmentManager().findFragmentById(R.id.list_fragment);
        for (int i = 0; i < 100 && de.calrenix.poibase.gui.OptionsFragment2.mapLoader.callback != fragment; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        TextView detail = page.findViewById(R.id.detail);
        ImageView icon = page.findViewById(R.id.icon);
        assertTrue(await(() -> detail.getText().toString().endsWith(" 0%")));
        assertTrue(await(() -> Boolean.FALSE.equals(icon.getTag())));
        assertEquals(TestApp.app().getString(R.string.str_optionsfragment_downloadoffline), detail.getText().toString());
        return page;
    }

    static SelectOfflineActivity open(Intent intent, Class<?> caller) {
        org.robolectric.android.controller.ActivityController<SelectOfflineActivity> c =
                Robolectric.buildActivity(SelectOfflineActivity.class, intent);
        Shadows.shadowOf(c.get()).setCallingActivity(new ComponentName(TestApp.app(), caller));
        c.setup();
        ShadowLooper.idleMainLooper();
        return c.get();
    }

    static <T> T find(android.view.View v, Class<T> cls) {
        if (cls.isInstance(v)) return cls.cast(v);
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                T t = find(((android.view.ViewGroup) v).getChildAt(i), cls);
                if (t != null) return t;
            }
        }
        return null;
    }
}
