/*
 * Lets the user pick POI categories, showing either a list of category groups or the categories of
 * one group or of a search. Each instance reads its setup from intent extras, then a background
 * LoadCategoriesTask fetches groups or categories, builds CategoryItem rows into items and posts
 * UpdateListAdapterRunnable to the UI thread to install the adapter. The checkbox state lives in
 * each row's selected flag and is copied into the shared CategoryCache selections before every
 * navigation step. Drilling into a group or searching opens a nested instance that carries
 * selections in the "selections" extra and returns it through finish() and onActivityResult. Apply
 * and cancel end in returnToCaller, which starts callingClass with the final cache.
 */
package de.calrenix.poibase.gui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ToggleButton;

import app.camera.CategoryCache;
import iconcache.DiskIconCache;
import iconcache.IconCaches;
import app.markers.ImageHolder;
import app.poi.data.OfflinePoiManager;
import app.poi.data.Poi;
import app.poi.data.PoiApiClient;
import app.poi.data.PoiCategoryGroup;
import app.poi.data.PoiRequest;
import app.routing.AppUtils;
import app.routing.ConfirmDialog;
import app.routing.FeatureAccess;
import app.routing.RouteManager2;
import java.nio.charset.StandardCharsets;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.campinginfo.CampingInfoFilters;
import de.calrenix.poibase.settings.values.connectivity.OnlineOffline;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicInteger;

public class SelectOvActivity extends BaseActivity {
    /**
     * Read from the extras with 0 as default and passed unchanged into every intent this activity
     * builds.
     */
    public double gpsLat, gpsLon;
    /**
     * True while rows are groups, false while rows are categories; it decides whether row flags go
     * to the cache through setCategory or setSelected. The loader can switch it off when only one
     * group remains.
     */
    public boolean isGroupSelection;
    /**
     * Passed inverted to the adapter as selectMode once the list is built.
     */
    public boolean checkboxesEnabled;
    /**
     * Stays null until UpdateListAdapterRunnable runs on the UI thread, so every user of it checks
     * for null first.
     */
    public OvListAdapter adapter = null;
    /**
     * Shared selection cache. onCreate sets it from the extra or to a new empty cache, and a
     * nested instance's result replaces it.
     */
    public CategoryCache selections;
    /**
     * Target that returnToCaller starts. It is forwarded to nested instances so the innermost one
     * can return straight to the original caller.
     */
    public Class<?> callingClass;
    /**
     * Rows currently shown. The loader thread replaces the list through setItems, and it stays
     * null until a load has finished.
     */
    public ArrayList<CategoryItem> items = null;
    /**
     * In single-selection mode rows are built with selected null, and the apply, reset and
     * select-all controls are hidden.
     */
    public boolean onlySelectOne;
    public int requestCode;
    public boolean showSearch;
    /**
     * Non-null only on an instance opened from the search toggle. It switches the loader to its
     * search branch and caps the results at 100.
     */
    public String curSearch;
    /**
     * List of Ids which should not be shown in the view.
     */
    public ArrayList<Integer> filterOut = null;

    /**
     * One list row, for either a group or a category. A null selected means the row has no
     * checkbox state (single-selection mode), and select-all and reset leave such rows alone. A
     * null selectable counts as selectable for select-all.
     */
    public static final class CategoryItem {

        public final int categoryId;
        public final Drawable icon;
        public final String name, displayName;
        public final boolean hasSubItems;
        public final boolean isChild;
        /**
         * The only mutable field. UI listeners and reset write it, and it is flushed into
         * selections before every navigation.
         */
        public Boolean selected;
        public final Boolean selectable;


        public CategoryItem(int categoryId, BitmapDrawable icon, String name, String displayName, boolean hasSubItems, boolean isChild, Boolean selected, Boolean selectable) {
            this.categoryId = categoryId;
            this.icon = icon;
            this.name = name;
            this.displayName = displayName;
            this.hasSubItems = hasSubItems;
            this.isChild = isChild;
            this.selected = selected;
            this.selectable = selectable;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.select_ov_activity);

        // Each extra falls back to its default when absent: group mode on, checkboxes on,
        // multi-select, no search text, search controls shown.
        isGroupSelection = getIntent().getBooleanExtra("IsGroupSel", true);
        checkboxesEnabled = getIntent().getBooleanExtra("CheckboxesEnabled", true);
        onlySelectOne = getIntent().getBooleanExtra("OnlySelectOne", false);
        gpsLat = getIntent().getDoubleExtra("gps_lat", 0);
        gpsLon = getIntent().getDoubleExtra("gps_lon", 0);
        requestCode = getIntent().getIntExtra("requestCode", 0);
        showSearch = getIntent().getBooleanExtra("showSearch", true);
        curSearch = getIntent().getStringExtra("CurSearch");
        String filterOutStr = getIntent().getStringExtra("filterOut");
        final String groupId;
        // In this variant the screen always lists the categories of group "601", with no group
        // level and no search, and any groupParam extra is ignored.
        if (AppUtils.isVariantEight()) {
            isGroupSelection = false;
            showSearch = false;
            groupId = "601";
        } else {
            groupId = getIntent().getStringExtra("groupParam");
        }

        filterOut = null;
        // Each comma-separated token must parse as an integer, so "12,34" gives [12, 34].
        // Integer.valueOf throws on anything else, including an empty token.
        if (filterOutStr != null) {
            filterOut = new ArrayList<Integer>(10);
            for (String id : filterOutStr.split(",")) {
                filterOut.add(Integer.valueOf(id));
            }
        } else {
            // With no extra, the default filter hides id 557 from the group rows.
            filterOut = new ArrayList<Integer>(10);
            filterOut.add(557);
        }

        // save calling activity to return back to it later
        callingClass = (Class<?>) getIntent().getSerializableExtra("callingClass");
        // A nested instance gets the caller from the extra. A first instance must have been
        // started with startActivityForResult, otherwise getCallingActivity is null and the screen
        // closes at once, since returnToCaller would have no target. At that point selections and
        // items are still null, so finish() skips its flush.
        if (callingClass == null) {
            if (getCallingActivity() == null) {
                finish();
                return;
            }
            try {
                // If the class lookup throws, callingClass stays null.
                callingClass = Class.forName(getCallingActivity().getClassName());
            } catch (Exception e) {
                e.toString();
            }
        }

        // Extra first, otherwise a new empty cache, so selections is never null after this line.
        selections = readSelections(null, getIntent(), true);

        ExpandableListView list = findViewById(R.id.list);
        // In group mode a tap opens a nested instance for that group instead of selecting it.
        // Returning false leaves the list's default expand handling in place.
        list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
                                        long id) {
                if (isGroupSelection) {
                    Intent intent = new Intent(SelectOvActivity.this, SelectOvActivity.class);
                    intent.putExtra("groupParam", !items.get(groupPosition).hasSubItems ? Integer.toString(items.get(groupPosition).categoryId) : Integer.toString(items.get(groupPosition).categoryId));
                    // A group that has categories opens as a category list. One without categories
                    // opens as another group level under its own id.
                    intent.putExtra("IsGroupSel", !items.get(groupPosition).hasSubItems);
                    // The current row flags are written into the cache first, so the nested
                    // instance starts with them and passes them back in its result.
                    for (CategoryItem c : items) {
                        if (!isGroupSelection) {
                            selections.setSelected(c.categoryId, c.selected);
                        } else {
                            selections.setCategory(c.categoryId, c.selected);
                        }
                    }
                    intent.putExtra("selections", selections);
                    intent.putExtra("callingClass", callingClass);
                    // If the tapped group is already selected as a whole, the nested list gets
                    // checkboxes disabled. Otherwise it inherits this instance's setting.
                    intent.putExtra("CheckboxesEnabled", items.get(groupPosition).selected != null && items.get(groupPosition).selected == true ? false : checkboxesEnabled);
                    intent.putExtra("OnlySelectOne", onlySelectOne);
                    intent.putExtra("requestCode", requestCode);
                    putFilterOut(intent);
                    intent.putExtra("showSearch", showSearch);
                    intent.putExtra("gps_lat", gpsLat);
                    intent.putExtra("gps_lon", gpsLon);
                    // Both nested launches use code 144, and onActivityResult does not check the
                    // code.
                    startActivityForResult(intent, 144);
                }
                return false;
            }
        });

        final CheckBox box = (CheckBox) findViewById(R.id.checkbox_selectall);
        if (box != null) {
            box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    // Sets the flag of each row that has sub items, a non-null flag and a
                    // selectable of null or true. Group rows without categories are skipped, and
                    // single-mode rows are skipped because their flag is null.
                    if (items != null) {
                        for (CategoryItem c : items) {
                            if (c.hasSubItems && c.selected != null && (c.selectable == null || c.selectable == true)) {
                                c.selected = isChecked;
                            }
                        }
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            });
            // INVISIBLE hides the box but keeps its space. UpdateListAdapterRunnable sets its
            // visibility again once the list loads.
            if (onlySelectOne || isGroupSelection) {
                box.setVisibility(View.INVISIBLE);
            }
        }

        ImageButton reset = (ImageButton) findViewById(R.id.btnResetSelection);
        Button apply = (Button) findViewById(R.id.btnApply);
        Button cancel = (Button) findViewById(R.id.btnCancel);
        // Single-selection mode has nothing to apply or reset. Apply is removed with GONE, while
        // reset keeps its slot as INVISIBLE.
        if (onlySelectOne) {
            reset.setVisibility(View.INVISIBLE);
            apply.setVisibility(View.GONE);
        } else {

            // The reset listener gets the select-all box so it can uncheck it after clearing.
            reset.setOnClickListener(new ResetSelectionListener(this, box));

            apply.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Until the loader has produced rows, items is null and apply does nothing.
                    if (items != null) {
                        for (CategoryItem c : items) {
                            if (!isGroupSelection) {
                                selections.setSelected(c.categoryId, c.selected);
                            } else {
                                selections.setCategory(c.categoryId, c.selected);
                            }
                        }

                        // An empty cache needs confirmation first: the positive button returns
                        // with applyChanges true, and the negative button keeps the user on this
                        // screen.
                        if (selections.isEmpty()) {
                            ConfirmDialog dlg = new ConfirmDialog(SelectOvActivity.this, getString(R.string.no_categories_selected), 2);
                            dlg.listener = new ConfirmDialog.ConfirmListener() {
                                @Override
                                public void onPositive(Boolean state) {
                                    returnToCaller(true);
                                }

                                @Override
                                public void onNegative(Boolean state) {
                                }
                            };
                            dlg.show();
                        } else {
                            returnToCaller(true);
                        }
                    }
                }
            });
        }

        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clears the whole shared cache, including choices made on earlier screens, so the
                // caller receives empty selections with applyChanges false.
                selections.clearAll();
                returnToCaller(false);
            }
        });

        final EditText search = (EditText) findViewById(R.id.edit_search_cat);
        final ToggleButton toggle = (ToggleButton) findViewById(R.id.btn_search_category);
        View view = findViewById(R.id.searchDivider);

        if (this.showSearch == false) {
            toggle.setVisibility(View.GONE);
            search.setVisibility(View.GONE);
            view.setVisibility(View.GONE);
        } else {
            toggle.setVisibility(View.VISIBLE);
            search.setVisibility(View.VISIBLE);
            view.setVisibility(View.VISIBLE);
        }

        // On a search-results instance the field shows the query. Focusing it finishes this
        // instance and goes back to the screen that started the search, where a new query can be
        // typed.
        if (curSearch != null) {
            search.setText(curSearch);
            search.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus) {
                        finish();
                    }
                }
            });
            toggle.setChecked(true);

        } else {
            // A fresh screen starts with an empty, editable field and an unchecked toggle.
            search.setText("");
            search.setEnabled(true);
            search.setFocusable(true);
            search.setClickable(true);
            toggle.setChecked(false);
        }

        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Checking the toggle searches with the trimmed field text. Unchecking it, as on a
            // results instance where it starts checked, closes this instance.
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    toggle.setChecked(false);

                    String text = null;
                    if (search.getText() != null && search.getText().length() > 0) {
                        text = search.getText().toString().trim();
                    }
                    if (text != null && text.length() > 0) {
                        Intent i = new Intent(SelectOvActivity.this, SelectOvActivity.class);

                        String escapedSearch = null;
                        try {
                            // The query becomes a "search[value]=" parameter passed as groupParam,
                            // so the nested loader receives it in place of a group id; for
                            // example, "camp site" becomes "search[value]=camp+site". UTF-8 is
                            // always supported, so the catch does not run in practice.
                            escapedSearch = "search[value]=" + URLEncoder.encode(text, StandardCharsets.UTF_8.name());
                        } catch (UnsupportedEncodingException e) {
                        }
                        i.putExtra("groupParam", escapedSearch);
                        i.putExtra("showSearch", showSearch);
                        i.putExtra("CurSearch", text);
                        // Search results are always shown as categories, never as groups.
                        i.putExtra("IsGroupSel", false);
                        if (items != null) {
                            for (CategoryItem c : items) {
                                if (!isGroupSelection) {
                                    selections.setSelected(c.categoryId, c.selected);
                                } else {
                                    selections.setCategory(c.categoryId, c.selected);
                                }
                            }
                        }
                        i.putExtra("selections", selections);
                        i.putExtra("callingClass", callingClass);
                        i.putExtra("CheckboxesEnabled", checkboxesEnabled);
                        i.putExtra("OnlySelectOne", onlySelectOne);
                        i.putExtra("requestCode", requestCode);
                        putFilterOut(i);
                        i.putExtra("gps_lat", gpsLat);
                        i.putExtra("gps_lon", gpsLon);
                        startActivityForResult(i, 144);
                    } else {
                        AppUtils.showInfoDialogOnMain(getString(R.string.fill_in_search_text));
                    }
                } else {
                    finish();
                }
            }
        });

        (new Thread(new LoadCategoriesTask(this, groupId, list, box))).start();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // After returning from a nested instance, every group is collapsed again.
        super.onResume();

        if (adapter != null) {
            ExpandableListView list = (ExpandableListView) findViewById(R.id.list);

            for (int i = 0; i < adapter.getGroupCount(); i++) {
                list.collapseGroup(i);
            }
        }
    }

    /**
     * Sends the result to callingClass by starting it as a new activity, without finishing this
     * one. In single-selection mode, category flags are flushed here, since there is no apply
     * button to do it.
     */
    public void returnToCaller(boolean applyChanges) {

        if (onlySelectOne && items != null) {
            for (CategoryItem c : items) {
                if (!isGroupSelection) {
                    selections.setSelected(c.categoryId, c.selected);
                }
            }
        }

        Intent intent = new Intent(this, callingClass);
        // CLEAR_TOP brings an existing OptionsDetailsActivity forward and removes the activities
        // above it, including the stacked selection screens.
        if (callingClass == OptionsDetailsActivity.class) {
            intent.setFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        intent.putExtra("selections", selections);
        intent.putExtra("requestCode", requestCode);
        putFilterOut(intent);
        intent.putExtra("showSearch", showSearch);
        intent.putExtra("showApp", true);
        intent.putExtra("applyChanges", applyChanges);
        intent.putExtra("gps_lat", gpsLat);
        intent.putExtra("gps_lon", gpsLon);
        // syncPremium runs before startActivity, which sends the intent carrying the cache.
        if (selections != null) {
            selections.syncPremium();
        }
        // The result is set only in single-selection mode. It reaches a caller that used
        // startActivityForResult once this activity finishes.
        if (onlySelectOne)
            setResult(RESULT_OK, intent);
        startActivity(intent);
    }

    /**
     * Each id gets a leading comma and the first character is cut off, so [557, 12] gives
     * ",557,12" and then "557,12", which is the form onCreate parses. The list must not be empty,
     * since substring(1) of "" throws; onCreate never leaves it empty.
     */
    public void putFilterOut(Intent intent) {
        if (filterOut != null) {
            String out = "";
            for (int id : filterOut) {
                out += "," + id;
            }
            intent.putExtra("filterOut", out.substring(1));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent i) {
        super.onActivityResult(requestCode, resultCode, i);

        // The result of a nested instance's finish() replaces the cache. A null result intent
        // makes readSelections return a new empty cache, so earlier choices are dropped.
        selections = readSelections(null, i, true);
    }

    /**
     * Every close that goes through finish() flushes the row flags and returns RESULT_OK with the
     * cache and settings, which the parent instance picks up in onActivityResult.
     */
    @Override
    public void finish() {

        // store checkbox state into cache models
        if (items != null && selections != null) {
            for (CategoryItem c : items) {
                if (!isGroupSelection) {
                    selections.setSelected(c.categoryId, c.selected);
                } else {
                    selections.setCategory(c.categoryId, c.selected);
                }
            }
        }

        Intent intent = new Intent();
        intent.putExtra("selections", selections);
        intent.putExtra("callingClass", callingClass);
        intent.putExtra("OnlySelectOne", onlySelectOne);
        putFilterOut(intent);
        intent.putExtra("showSearch", showSearch);
        intent.putExtra("gps_lat", gpsLat);
        intent.putExtra("gps_lon", gpsLon);
        intent.putExtra("requestCode", requestCode);
        setResult(RESULT_OK, intent);
        super.finish();
    }

    /**
     * Precedence is the "selections" extra, then defaultCat, then a new empty cache when
     * createIfEmpty is set. For example, with a null intent, null defaultCat and createIfEmpty
     * true, the result is an empty cache; with createIfEmpty false it is null.
     */
    public static CategoryCache readSelections(CategoryCache defaultCat, Intent i, boolean createIfEmpty) {
        CategoryCache selections = defaultCat;
        if (i != null) {
            CategoryCache c = (CategoryCache) i.getSerializableExtra("selections");
            if (c != null) {
                selections = c;
            }
        }

        if (createIfEmpty && selections == null) {
            selections = new CategoryCache();
        }
        return selections;
    }

    /**
     * Static accessors used by the nested task classes. setItems is also called from the loader's
     * background thread.
     */
    public static String getCurSearch(SelectOvActivity a) {
        return a.curSearch;
    }

    public static ArrayList getItems(SelectOvActivity a) {
        return a.items;
    }

    public static ArrayList getFilterOut(SelectOvActivity a) {
        return a.filterOut;
    }

    public static boolean isGroupSel(SelectOvActivity a) {
        return a.isGroupSelection;
    }

    public static boolean isOnlySelectOne(SelectOvActivity a) {
        return a.onlySelectOne;
    }

    public static CategoryCache getSelections(SelectOvActivity a) {
        return a.selections;
    }

    public static void setItems(SelectOvActivity a, ArrayList list) {
        a.items = list;
    }

    public static void disableGroupSelection(SelectOvActivity a) {
        a.isGroupSelection = false;
    }

    /**
     * Orders rows by name, not displayName, so the " (n POIs)" suffix does not affect the order.
     * Names are lowercased and ä, ö, ü are folded to a, o, u before a plain compareTo, so
     * "Ölmühle" compares as "olmuhle" among the o's. Other characters are left unchanged, and a
     * null name throws.
     */
    public static final class CategoryNameComparator implements Comparator<CategoryItem> {
        @Override
        public int compare(CategoryItem c1, CategoryItem c2) {

            String s1 = c1.name.toLowerCase();
            String s2 = c2.name.toLowerCase();

            s1 = s1.replaceAll("ä", "a").replaceAll("ö", "o").replaceAll("ü", "u");
            s2 = s2.replaceAll("ä", "a").replaceAll("ö", "o").replaceAll("ü", "u");

            int r = s1.compareTo(s2);
            return r;
        }
    }

    public static void sortItems(SelectOvActivity a) {
        Collections.sort(a.items, new CategoryNameComparator());
    }

    /**
     * Caches each group icon as files/cache-groups/<id>.png and uses the file's mtime as a version
     * stamp: it downloads again when the file is missing or its mtime differs from the group's
     * parsed modified time. It does network I/O on the calling thread, which is the loader thread
     * here.
     */
    public static Bitmap loadGroupIcon(PoiCategoryGroup group) {

        String cacheDir = PoibaseApp.getInstance().getFilesDir() + "/cache-groups/";

        File f = new File(cacheDir);
        if (!f.exists())
            f.mkdirs();

        String file = cacheDir + group.id + ".png";
        File groupFile = new File(file);
        long lastModifiedRemote = AppUtils.timeOrDefault(AppUtils.parseIsoDate(group.modified), System.currentTimeMillis());

        boolean ok = false;
        if (!groupFile.exists() || groupFile.lastModified() != lastModifiedRemote) {
            String address = group.iconUrl;
            try {
                URL url = new URL(address);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                try {
                    // Only a 200 response is written to disk. Any exception is caught and leaves
                    // ok false, so the stamp is not set and the next call tries again.
                    if (urlConnection.getResponseCode() == 200) {
                        urlConnection.connect();
                        try (InputStream inputStream = urlConnection.getInputStream();
                             FileOutputStream fileOutput = new FileOutputStream(file)) {

                            byte[] buffer = new byte[8192];
                            int bufferLength = 0;

                            while ((bufferLength = inputStream.read(buffer)) != -1) {
                                fileOutput.write(buffer, 0, bufferLength);
                            }
                            ok = true;
                        }
                    }
                } finally {
                    urlConnection.disconnect();
                }
            } catch (Exception e) {
                AtomicInteger counter = AppUtils.idCounter;
            }
            if (ok)
                new File(file).setLastModified(lastModifiedRemote);
        }
        // A stale file left by a failed download is still decoded. decodeFile returns null when
        // there is no file or it cannot be decoded.
        Bitmap image = BitmapFactory.decodeFile(file);

        return image;

    }

    /**
     * Background loader. It prepares the offline id set, builds group rows or category rows,
     * publishes them through setItems and then posts the adapter update to the UI thread.
     */
    public static final class LoadCategoriesTask implements Runnable {
        public final SelectOvActivity activity;
        public final String groupParam;
        public final ExpandableListView listView;
        public final CheckBox box;

        public LoadCategoriesTask(SelectOvActivity parent, String groupParam, ExpandableListView listView, CheckBox box) {
            this.activity = parent;
            this.groupParam = groupParam;
            this.listView = listView;
            this.box = box;
        }

        public void run() {
            activity.showProgress(true);
            try {
                // load online categories if online and activated
                CategoryCache offlinePois = null;
                if ((FeatureAccess.isPremiumOnline() || FeatureAccess.isConnectedOrTrial()) && OnlineOffline.getInstance().isOfflinePois()) {
                    offlinePois = CategoryCache.load("offlinePOIs");
                    if (OfflinePoiManager.hasDownloadedData(3)) {
                        for (Integer i : CampingInfoFilters.categoryLists.getAllIds()) {
                            offlinePois.setSelected(i, true);
                        }
                    }
                    if (OfflinePoiManager.hasDownloadedData(1)) {
                        int idx = 0;
                        // Walks the key list by index and skips keys whose entry get returns as
                        // null.
                        for (ArrayList<Integer> p = IconCaches.poiIconCache.keys(); idx < p.size(); idx++) {
                            Poi poi = IconCaches.poiIconCache.get(p.get(idx));
                            if (poi == null)
                                continue;
                            if (poi.isSpeedCams()) {
                                offlinePois.setSelected(poi.poiId, true);
                            }
                        }
                    }
                    if (OfflinePoiManager.hasDownloadedData(7)) {
                        for (Integer i : RouteManager2.getInstance().findFirstUnloadedGroup().getIds()) {
                            offlinePois.setSelected(i, true);
                        }
                    }

                    offlinePois.syncPremium();
                }

                String groupId = this.groupParam;
                boolean showButtons = false;
                if (SelectOvActivity.isGroupSel(activity)) {

                    ArrayList<PoiCategoryGroup> groups = PoiApiClient.getInstance().loadGroups(groupId, false, OnlineOffline.getInstance().isOfflinePois());
                    // If loading fails, the task returns without posting an adapter; the finally
                    // block still hides the progress indicator.
                    if (groups == null) {
                        return;
                    }
                    if ((FeatureAccess.isPremiumOnline() || FeatureAccess.isConnectedOrTrial()) && OnlineOffline.getInstance().isOfflinePois() && offlinePois != null) {
                        // If flattening leaves exactly one group, the activity switches to
                        // category mode and that group's id is used, so the category branch below
                        // runs in this same pass.
                        groups = PoiApiClient.getInstance().flattenGroups(groups, offlinePois.getPremiumIds());
                        if (groups.size() == 1) {
                            // only one group to select, show its categories instead
                            SelectOvActivity.disableGroupSelection(activity);
                            groupId = groups.get(0).id;
                        }
                    }

                    if (SelectOvActivity.isGroupSel(activity)) {
                        ArrayList<CategoryItem> groupItems = new ArrayList<CategoryItem>(groups.size());

                        for (PoiCategoryGroup group : groups) {

                            if (SelectOvActivity.getFilterOut(activity) != null && SelectOvActivity.getFilterOut(activity).contains(Integer.valueOf(group.id))) {
                                continue;
                            }

                            try {
                                // a group is selectable only if all of its categories are readable
                                boolean allCatsReadable = true;
                                if (group.categories != null) {
                                    for (PoiCategoryGroup.CategorySetting catH : group.categories) {
                                        if (!catH.readable) {
                                            allCatsReadable = false;
                                            break;
                                        }
                                    }
                                }

                                // Group name in the app's language is used for both name and
                                // displayName. hasSubItems is true when the group has categories.
                                // selected is null in single mode, otherwise whether the cache
                                // holds the group as a category. selectable is allCatsReadable.
                                // The icon is downloaded here, and an exception drops only this
                                // group.
                                groupItems.add(new CategoryItem(
                                        Integer.parseInt(group.id),
                                        new BitmapDrawable(PoibaseApp.getInstance().getResources(), SelectOvActivity.loadGroupIcon(group)),
                                        (String) group.names.get(AppUtils.getLanguageCode()),
                                        (String) group.names.get(AppUtils.getLanguageCode())
                                        , group.categories != null && group.categories.size() > 0,
                                        false, SelectOvActivity.isOnlySelectOne(activity) ? null : SelectOvActivity.getSelections(activity).containsCategory(Integer.parseInt(group.id)), allCatsReadable));
                                // In multi-select mode this becomes true once any group has
                                // categories. In single mode only the last group decides. In group
                                // mode UpdateListAdapterRunnable hides the box either way.
                                showButtons = (!SelectOvActivity.isOnlySelectOne(activity) && showButtons)
                                        || (group.categories != null && group.categories.size() > 0);
                            } catch (Exception e) {
                                e.toString();
                            }
                        }
                        SelectOvActivity.setItems(activity, groupItems);
                    }
                }

                if (!SelectOvActivity.isGroupSel(activity)) {
                    showButtons = !SelectOvActivity.isOnlySelectOne(activity);
                    listView.setItemsCanFocus(true);
                    ArrayList<Poi> pois = null;

                    // Offline path: the categories of the group, or the cached categories whose
                    // groups match the search, limited to premium ids; search hits missing from
                    // poiIconCache are left out. Online path: the API is called with groupId,
                    // which on a search instance holds the encoded "search[value]=..." string.
                    if ((FeatureAccess.isPremiumOnline() || FeatureAccess.isConnectedOrTrial()) && OnlineOffline.getInstance().isOfflinePois() && offlinePois != null) {
                        ArrayList<PoiCategoryGroup> groups = PoiApiClient.getInstance().loadGroups("", false, true);
                        if (SelectOvActivity.getCurSearch(activity) == null) {
                            pois = PoiApiClient.getInstance().getCategoriesInSet(groupId, groups, offlinePois.getPremiumIds());
                        } else {
                            HashSet<Integer> groupIds = PoiApiClient.getInstance().findMatchingGroupIds(SelectOvActivity.getCurSearch(activity), groups, offlinePois.getPremiumIds());
                            pois = new ArrayList<Poi>(groupIds.size());
                            for (Integer id : groupIds) {
                                Poi p = IconCaches.poiIconCache.get(id);
                                if (p != null) {
                                    pois.add(p);
                                }
                            }
                        }
                    } else {
                        if (SelectOvActivity.getCurSearch(activity) == null) {
                            pois = PoiApiClient.getInstance().fetchGroupCategories(groupId);
                        } else {
                            pois = PoiApiClient.getInstance().fetchFilteredCategories(groupId);
                        }
                    }

                    // Null gives an empty list with no message. An empty result shows a dialog
                    // that closes the screen.
                    if (pois == null) {
                        return;
                    }
                    if (pois.isEmpty()) {
                        activity.runOnUiThread(new NoCategoriesFoundRunnable(this));
                        return;
                    }

                    // Removes index 100 until 100 remain; for example, 130 hits lead to 30
                    // removals. The first 100 in returned order are kept, and only they are sorted
                    // below.
                    if (SelectOvActivity.getCurSearch(activity) != null && pois.size() > 100) {
                        for (int i = pois.size(); pois.size() > 100; ) {
                            pois.remove(100);
                        }
                        pois.trimToSize();
                        activity.runOnUiThread(new TooManyResultsRunnable(this));
                    }

                    ArrayList<CategoryItem> loadedItems = new ArrayList<CategoryItem>(pois.size());

                    ArrayList<Integer> unknownPois = new ArrayList<>();
                    // Cached categories get their read and edit rights refreshed and their disk
                    // icon loaded. Uncached ones are collected for one batched request.
                    for (Poi poi : pois) {
                        if (!IconCaches.poiIconCache.contains(poi.poiId)) {
                            unknownPois.add(poi.poiId);
                        } else {
                            Poi cachedPoi = IconCaches.poiIconCache.get(poi.poiId);
                            if (cachedPoi != null) {
                                if (cachedPoi.isReadable != poi.isReadable || cachedPoi.isEditable != poi.isEditable)
                                    cachedPoi.saveRights(poi.isReadable, poi.isEditable);
                            }
                            IconCaches.diskIconCache.load(poi.poiId, 1);
                        }
                    }

                    if (unknownPois.size() > 0) {
                        // request the categories not yet in the cache
                        PoiRequest request = new PoiRequest();
                        // The ids are compacted into ranges, and selectAll and resetLimit are set
                        // before the categories are synced; the callback stores each returned
                        // category in both icon caches.
                        request.setCatId(AppUtils.formatIntRanges(new ArrayList<Integer>(unknownPois)));
                        request.selectAll();
                        request.resetLimit();
                        PoibaseApp.getInstance().getSettings().syncCategories(request, new CategorySyncCallback());
                    }

                    for (Poi poi : pois) {
                        try {
                            // totalPois of -1 means unknown and adds no suffix; 42 gives "Name (42
                            // POIs)".
                            String totalPois = poi.totalPois != -1 ? " (" + poi.totalPois + " POIs)" : "";
                            ImageHolder value = IconCaches.diskIconCache.get(poi.poiId);
                            // Category rows always have hasSubItems and isChild set and selectable
                            // null. selected is null in single mode, otherwise whether the id is
                            // in selectedIds. If the icon holder is missing, value.image throws
                            // and the catch drops only that row.
                            CategoryItem dummy = new CategoryItem(
                                    poi.poiId,
                                    new BitmapDrawable(PoibaseApp.getInstance().getResources(),
                                            DiskIconCache.flipImage(poi, value.image).getBitmap()),
                                    poi.getName(),
                                    poi.getName() + totalPois,
                                    true, true, SelectOvActivity.isOnlySelectOne(activity) ? null : SelectOvActivity.getSelections(activity).selectedIds.contains(poi.poiId),
                                    null);

                            loadedItems.add(dummy);
                        } catch (Exception e) {
                            e.toString();
                        }
                    }
                    Collections.sort(loadedItems, new CategoryNameComparator());
                    // Published from this background thread. The adapter is built from items only
                    // afterwards, on the UI thread.
                    SelectOvActivity.setItems(activity, loadedItems);
                }
                // Posted after items is set so the adapter sees the full list. The finally block
                // hides progress on every exit, including the early returns.
                activity.runOnUiThread(new UpdateListAdapterRunnable(this, showButtons));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                activity.showProgress(false);
            }
        }
    }

    /**
     * Shows the "no categories found" info and attaches a listener that closes the activity.
     */
    public static final class NoCategoriesFoundRunnable implements Runnable {
        public final LoadCategoriesTask loader;

        public NoCategoriesFoundRunnable(LoadCategoriesTask loader) {
            this.loader = loader;
        }

        public void run() {
            ConfirmDialog dlg = AppUtils.showInfoDialog(loader.activity.getString(R.string.no_categories_found));
            dlg.listener = new NoCategoriesFoundDismissListener(this);
        }
    }

    /**
     * Either button finishes the activity, which returns its current selections to the parent
     * instance.
     */
    public static final class NoCategoriesFoundDismissListener implements ConfirmDialog.ConfirmListener {
        public final NoCategoriesFoundRunnable owner;

        public NoCategoriesFoundDismissListener(NoCategoriesFoundRunnable owner) {
            this.owner = owner;
        }

        @Override
        public void onPositive(Boolean state) {
            owner.loader.activity.finish();
        }

        @Override
        public void onNegative(Boolean state) {
            owner.loader.activity.finish();
        }
    }

    public static final class TooManyResultsRunnable implements Runnable {
        public final LoadCategoriesTask loader;

        public TooManyResultsRunnable(LoadCategoriesTask loader) {
            this.loader = loader;
        }

        public void run() {
            // The literal 100 in the message matches the cap the loader applies.
            AppUtils.showInfoDialogOnMain(loader.activity.getString(R.string.too_much_results) + " " + 100 + " " + loader.activity.getString(R.string.too_much_results_only_x_categories_shown));
        }
    }

    public static final class UpdateListAdapterRunnable implements Runnable {
        public final LoadCategoriesTask loader;
        public final boolean showButtons;

        public UpdateListAdapterRunnable(LoadCategoriesTask loader, boolean showButtons) {
            this.loader = loader;
            this.showButtons = showButtons;
        }

        /**
         * A new adapter is created on every load. Select-all is visible only in category mode with
         * showButtons set, which the loader sets only when not in single-selection mode.
         */
        public void run() {
            loader.activity.adapter = new OvListAdapter(loader.activity, loader.activity.items);
            loader.activity.adapter.selectMode = !loader.activity.checkboxesEnabled;
            loader.listView.setAdapter(loader.activity.adapter);

            if (loader.box != null) {
                if (this.showButtons && !isGroupSel(loader.activity)) {
                    loader.box.setVisibility(View.VISIBLE);
                } else {
                    loader.box.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Receives the categories synced for uncached ids. Each one is stored in the memory cache, and
     * its disk icon is loaded if it is not there yet. The total count is ignored.
     */
    public static final class CategorySyncCallback implements PoiApiClient.CategoryVisitor {
        @Override
        public void onCategory(Poi poi) {
            IconCaches.poiIconCache.put(poi);
            DiskIconCache diskCache = IconCaches.diskIconCache;
            if (!diskCache.contains(poi.poiId)) {
                diskCache.load(poi.poiId, 1);
            }
        }

        @Override
        public void onTotal(int total, String unusedNames) {
        }
    }


    /**
     * Asks for confirmation before clearing all selections.
     */
    public static final class ResetSelectionListener implements View.OnClickListener {
        public final SelectOvActivity activity;
        public final CheckBox checkBox;

        public ResetSelectionListener(SelectOvActivity activity, CheckBox checkBox) {
            this.activity = activity;
            this.checkBox = checkBox;
        }

        @Override
        public void onClick(View view) {
            ConfirmDialog dialog = new ConfirmDialog(activity, activity.getString(R.string.reset_selection), 2);
            dialog.listener = new ResetConfirmListener(this);
            dialog.show();
        }
    }

    public static final class ResetConfirmListener implements ConfirmDialog.ConfirmListener {
        public final ResetSelectionListener owner;

        public ResetConfirmListener(ResetSelectionListener owner) {
            this.owner = owner;
        }

        @Override
        public void onPositive(Boolean state) {
            // Clears the whole shared cache, including choices from earlier screens. Each row flag
            // that is not null becomes false, so single-mode rows stay null.
            CategoryCache selections = owner.activity.selections;
            if (selections != null) {
                selections.clearAll();
            }
            if (owner.activity.items != null) {
                for (CategoryItem c : owner.activity.items) {
                    if (c.selected != null) {
                        c.selected = false;
                    }
                }
            }
            // If the box was checked, unchecking it fires the select-all listener, which clears
            // every eligible item. The item flags are cleared above either way.
            if (owner.checkBox != null) {
                owner.checkBox.setChecked(false);
            }
            if (owner.activity.adapter != null) {
                owner.activity.adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onNegative(Boolean state) {
        }
    }
}
