/*
 * Holds the camping filter state behind the static instance: a list of CampingCategory items, and
 * a FilterState whose level selects the file the items are saved to and loaded from.
 * buildItemViews turns the items of one group into checkbox rows. Type 2 items add a star slider,
 * and type 3 items add two date fields that open DatePickerFragment through FromDateClickListener
 * and UntilDateClickListener. getCategoryIds chooses one of the fixed id lists, and
 * CampingInfoCategories keeps id and level entries in three lists that CampingInfoLoader refreshes
 * in place.
 */
package de.calrenix.poibase.campinginfo;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.outline.b1_2;
import app.outline.j_2;

import app.routing.AppUtils;
import app.ui.CampingCategory;
import app.ui.EditFieldsToggleListener;
import app.ui.EndDateTextWatcher;
import app.ui.SeekBarValueListener;
import app.ui.StartDateTextWatcher;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.custom.CustomActionBar;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public final class CampingInfoFilters {

    /**
     * The single shared instance. The load and save methods of FilterState always work on this
     * instance and its filterState, whichever FilterState they are called on.
     */
    public static final CampingInfoFilters instance = new CampingInfoFilters();
    public final FilterState filterState = new FilterState();

    public static final ArrayList<Integer> categoryIdsA = new ArrayList<Integer>() {
        { add(140820); add(140817); add(140816); } }; // range 1
    public static final ArrayList<Integer> categoryIdsB = new ArrayList<Integer>() {
        { add(140824); add(140826); add(140825); } }; // range 2
    public static final ArrayList<Integer> categoryIdsC = new ArrayList<Integer>() {
        { add(140821); add(140823); add(140822); } }; // range 3
    public static final ArrayList<Integer> categoryIdsD = new ArrayList<Integer>() {
        { add(140473); add(140474); add(140476); add(140477); add(140478); add(140479); add(140480);
            add(140481); add(140482); add(140483); add(140484); add(140485); add(140486); add(140487);
            add(140488); add(140489); add(140490); add(140498); add(140499); add(140500); add(140501);
            add(140502); add(140503); add(140504); add(140505); add(140507); add(140508); add(202509); } };
    public static final ArrayList<Integer> categoryIdsE = new ArrayList<Integer>() {
        { add(167867); add(167895); add(167896); add(167860); add(167861); add(167894); } }; // range n/a

    public static final CampingInfoCategories categoryLists = new CampingInfoCategories();
    /**
     * loadItems replaces this field with the list read from file, so a list obtained from
     * getItems() before a load is no longer the one in use.
     */
    public ArrayList<CampingCategory> items = new ArrayList<>();

    /**
     * Builds an unselected item with every field set except dates. In buildItemViews, type 2 gets
     * a slider, type 3 gets date fields, and any other type shows only the checkbox.
     */
    public static CampingCategory createItem(int group, String name, String key,
                                             int value, int min, int max, int type, String label) {
        CampingCategory item = new CampingCategory();
        item.group = group;
        item.name = name;
        item.key = key;
        item.selected = false;
        item.value = value; item.min = min; item.max = max; item.type = type; // actual value, min, max, value type
        item.label = label;
        return item;
    }

    public static CampingCategory createSimpleItem(String name, String label) {
        // Group 2, key equal to name, and a slider from 1 to 5 that starts at 1, so the item shows
        // as a star slider.
        return createItem(2, name, name, 1, 1, 5, 2, label);
    }

    /**
     * Chooses a list by b1_2.d(). Values 1, 2 and 3 give lists A, B and C in either version. List
     * D is returned for 0 outside the camping version or for 4 inside it. Every other case returns
     * null, so callers must check for null.
     */
    public static ArrayList<Integer> getCategoryIds() {
        if (AppUtils.isCampingVersion() || b1_2.d() != 0) {
            if (b1_2.d() == 1) {
                return CampingInfoFilters.categoryIdsA;
            } else if (b1_2.d() == 2) {
                return CampingInfoFilters.categoryIdsB;
            } else if (b1_2.d() == 3) {
                return CampingInfoFilters.categoryIdsC;
            } else if (!AppUtils.isCampingVersion() || b1_2.d() != 4) {
                return null;
            }
        }
        return CampingInfoFilters.categoryIdsD;
    }

    /**
     * Like createItem, but value, min, max and dates are left unset, so the item keeps whatever
     * values a new CampingCategory starts with.
     */
    public void addItem(final int category, String name, String key, int type, String label) {
        CampingCategory item = new CampingCategory();
        item.group = category;
        item.name = name;
        item.key = key;
        item.selected = false;
        item.type = type;
        item.label = label;
        items.add(item);
    }
    public void addItem(CampingCategory item) {
        items.add(item);
    }

    public void clearItems() {
        items.clear();
    }

    public ArrayList<CampingCategory> getItems() {
        return items;
    }
    /**
     * Returns the first item whose name matches ignoring case, or null. Both the argument and each
     * item's name must be non-null, or compareToIgnoreCase throws.
     */
    public CampingCategory findItem(String name) {
        for (CampingCategory item : items) {
            if (item.name.compareToIgnoreCase(name) == 0) {
                return item;
            }
        }
        return null;
    }
    public CampingCategory getMinCategoryItem() {
        // A selected Mindestkategorie item is returned only at level 1; at any other level it is
        // ignored.
        if (filterState.getLevel() == 1) {
            CampingCategory item = findItem("Mindestkategorie");
            if (item != null && item.selected) {
                return item;
            }
        }
        return null;
    }

    /**
     * Returns the container even when no item belongs to this group, so the caller gets an empty
     * layout rather than null.
     */
    public View buildItemViews(Activity activity, int category) {

        View viewSubEmpty = LayoutInflater.from(activity).inflate(R.layout.campinginfo_sub_empty, null);

        for (final CampingCategory item : items) {

            if (item.group == category) {
                // Inflated without a parent, so the layout params of the XML root are dropped;
                // they are supplied again when the row is added below.
                View view = LayoutInflater.from(activity).inflate(R.layout.campinginfo_sub_empty_item, null);

                CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox_select);
                TextView textLabel = (TextView) view.findViewById(R.id.checkbox_txt);
                DiscreteSeekBar slider = (DiscreteSeekBar) view.findViewById(R.id.slider);
                EditText date1Field = (EditText) view.findViewById(R.id.date_from);
                EditText date2Field = (EditText) view.findViewById(R.id.date_until);

                checkBox.setChecked(item.selected);
                checkBox.setOnCheckedChangeListener(new EditFieldsToggleListener(item, slider, date1Field, date2Field));
                textLabel.setText(item.label);

                if (item.type == 2) { // with slider control
                    slider.setVisibility(View.VISIBLE);
                    slider.setEnabled(item.selected);
                    slider.setMin(item.min);
                    slider.setMax(item.max);
                    slider.setProgress(item.value);
                    // The progress value is formatted into %d, so a value of 3 shows as 3 followed
                    // by the localised stars text.
                    slider.setIndicatorFormatter("%d " + activity.getString(R.string.stars));
                    slider.setOnProgressChangeListener(new SeekBarValueListener(item));
                } else if (item.type == 3)  { // with date control
                    LinearLayout dateLayout = (LinearLayout) view.findViewById(R.id.dateLayout);
                    dateLayout.setVisibility(View.VISIBLE);
                    date1Field.setEnabled(item.selected);
                    date2Field.setEnabled(item.selected);

                    // A new item gets the current time for both dates, because DatePickerFragment
                    // reads these slots and onDateSet writes only into a non-null slot.
                    if (item.dates == null) {
                        item.dates = new Date[2];
                        item.dates[0] = new Date(); // this sets current date time
                        item.dates[1] = new Date(); // this sets current date time
                    }
                    // Same pattern and locale as DatePickerFragment.onDateSet, so picked dates
                    // look like the initial ones.
                    final DateFormat dateFormatter = new SimpleDateFormat("dd.MM.yyyy", Locale.US);
                    date1Field.setText(dateFormatter.format(item.dates[0]));
                    date2Field.setText(dateFormatter.format(item.dates[1]));

                    // With no key listener the field accepts no typed input and changes only
                    // through the picker opened by a click.
                    date1Field.setKeyListener(null);
                    date1Field.setOnClickListener(new FromDateClickListener(item, date1Field, activity));
                    // The watchers are attached after the initial setText, so filling the fields
                    // here does not fire them.
                    date1Field.addTextChangedListener(new EndDateTextWatcher(item, date2Field));

                    date2Field.setKeyListener(null);
                    date2Field.setOnClickListener(new UntilDateClickListener(item, date2Field, activity));
                    date2Field.addTextChangedListener(new StartDateTextWatcher(item, date1Field));
                }

                LinearLayout itemsView = (LinearLayout) viewSubEmpty.findViewById(R.id.emptyLayout);
                // Index -1 appends the row; its width fills the container and its height wraps the
                // row.
                itemsView.addView(view, -1, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
            }
        }
        return viewSubEmpty;
    }

    /**
     * Current filter level (default 4) and whether the stored items have been loaded.
     */
    public static final class FilterState {

        /**
         * The level is 1-based. getFilterLevel maps it to FilterMenuType by ordinal, so level 1 is
         * the first constant and level 0 throws.
         */
        public int level = 4;
        /**
         * Set after the first load so that loadItems(true) on resume does not read the file again.
         */
        public boolean loaded = false;

        /**
         * Returns an empty string outside the camping version. Otherwise it reads the items saved
         * for level and counts the selected ones. With no file or no selected item, it returns the
         * no-filter text when withBr is set, and the upper-cased all text when it is not. With at
         * least one selected item, it builds the active-filter text from the count through j_2,
         * joining parts with <br/> or a space depending on withBr.
         */
        public static String buildSummary(int level, boolean withBr) {
            String summary = "";
            if (AppUtils.isCampingVersion()) {
                summary = withBr ? PoibaseApp.getInstance().getString(R.string.no_filter_active) : PoibaseApp.getInstance().getString(R.string.all).toUpperCase();
                b1_2.r(level);
                // Uses the same file name as saveItems and loadItems: b1_2.r(level) followed by
                // .db.
                ArrayList<CampingCategory> items = (ArrayList<CampingCategory>) AppUtils.readObjectFromFile(PoibaseApp.getInstance(), b1_2.r(level).concat(".db"));
                int selected = 0;
                if (items != null && !items.isEmpty()) {
                    for (CampingCategory item : items) {
                        if (item.selected) selected++;
                    }
                }
                if (selected > 0) {
                    summary = j_2.d(R.string.filter, b1_2.j(" ", selected, " "));
                    summary = withBr ? j_2.j(summary, "<br/>") : j_2.j(summary, " ");
                    summary = j_2.d(R.string.active, j_2.k(summary));
                }
            }
            return summary;
        }

        /**
         * Writes the items under the file of the current level, so they must be saved before the
         * level changes. Because setLevel(4) clears the items, saving after it writes an empty
         * list.
         */
        public static void saveItems() {
            if (AppUtils.isCampingVersion()) {
                AppUtils.writeObjectToFile(PoibaseApp.getInstance(), CampingInfoFilters.instance.getItems(), b1_2.r(CampingInfoFilters.instance.filterState.getLevel()).concat(".db"));
                b1_2.r(CampingInfoFilters.instance.filterState.getLevel());
            }
        }
        /**
         * Skips only when resuming after a load has already happened. Items are cleared first, so
         * a missing or empty file leaves an empty list, and loaded is set in either case.
         */
        public void loadItems(boolean isOnResume) {
            if (AppUtils.isCampingVersion() && !(isOnResume && loaded)) {
                CampingInfoFilters.instance.clearItems();
                b1_2.r(CampingInfoFilters.instance.filterState.getLevel());
                ArrayList<CampingCategory> items = (ArrayList<CampingCategory>) AppUtils.readObjectFromFile(PoibaseApp.getInstance(), b1_2.r(CampingInfoFilters.instance.filterState.getLevel()).concat(".db"));
                if (items != null && !items.isEmpty()) {
                    CampingInfoFilters.instance.items = items;
                    items.size();
                }
                loaded = true;
            }
        }
        public void setLevel(int level) {
            this.level = level;
            // Level 4 drops all items in memory; the saved file is left untouched here.
            if (level == 4) {
                CampingInfoFilters.instance.clearItems();
            }
        }
        public int getLevel() {
            return level;
        }
        public void setFilterLevel(CustomActionBar.FilterMenuType type) {
            // The inverse of getFilterLevel: ordinal 0 becomes level 1.
            setLevel(type.ordinal() + 1);
        }
        public CustomActionBar.FilterMenuType getFilterLevel() {
            return CustomActionBar.FilterMenuType.values()[level - 1];
        }
    }

    /**
     * Date picker for one of the two dates of an item.
     */
    public static final class DatePickerFragment extends DialogFragment implements
        DatePickerDialog.OnDateSetListener {

        /**
         * The click listeners set item and dateIndex before show. onCreateDialog reads
         * item.dates[dateIndex], so item.dates must already hold two dates, which buildItemViews
         * ensures.
         */
        public CampingCategory item = null;
        public int dateIndex = -1;
        public EditText dateField = null;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the item's stored date as the default date in the picker
            final Calendar c = new GregorianCalendar();
            c.setTime(item.dates[dateIndex]);
            final int year = c.get(Calendar.YEAR);
            final int month = c.get(Calendar.MONTH);
            // Calendar months are zero-based, and DatePickerDialog takes them the same way, so
            // month is passed on unchanged.
            final int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), R.style.MyDatePickerDialogTheme, this, year, month, day);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            if (item.dates[dateIndex] != null) {
                // The new date is midnight in the default time zone, unlike the current time of
                // day that buildItemViews sets.
                Calendar calendar = new GregorianCalendar(year, month, dayOfMonth);
                item.dates[dateIndex] = calendar.getTime();
                if (dateField != null) {
                    SimpleDateFormat dateFormatter = new SimpleDateFormat("dd.MM.yyyy", Locale.US);
                    String dateFormatted = dateFormatter.format(item.dates[dateIndex]);
                    // setText fires the text watchers that buildItemViews attached to this field.
                    dateField.setText(dateFormatted);
                }
            }
        }
    }

    /**
     * Category id and level entries for three kinds of place. The lists start with built-in
     * defaults, which CampingInfoLoader overwrites and saves to camping.db, stellplaetze.db and
     * markt.db.
     */
    public static final class CampingInfoCategories implements Serializable {
        /**
         * Serialized item.
         */
        public static final class CategoryEntry implements Serializable {
            public final Integer id;
            public final Integer level;

            public CategoryEntry(int id, int level) {
                this.id = id;
                this.level = level;
            }
        }

        public final CopyOnWriteArrayList<CategoryEntry> campingList = new CopyOnWriteArrayList<>(Arrays.asList(
                new CategoryEntry(116626, 1), new CategoryEntry(116627, 2),
                new CategoryEntry(116628, 3), new CategoryEntry(116629, 4),
                new CategoryEntry(116630, 5), new CategoryEntry(116631, 0)));

        public final CopyOnWriteArrayList<CategoryEntry> stellplatzList = new CopyOnWriteArrayList<>(Collections.singletonList(
                new CategoryEntry(116633, 0)));

        public final CopyOnWriteArrayList<CategoryEntry> marktList = new CopyOnWriteArrayList<>(Collections.singletonList(
                new CategoryEntry(116632, 0)));

        /**
         * Holds the same three list objects, and the loader clears and refills those lists in
         * place, so getAllIds and containsId see the loaded entries.
         */
        public final ArrayList<CopyOnWriteArrayList<CategoryEntry>> allLists = new ArrayList<>(Arrays.asList(campingList, stellplatzList, marktList));

        public ArrayList<Integer> getAllIds() {
            // Ids come in list order: camping, then stellplatz, then markt. With the defaults this
            // gives eight ids.
            ArrayList<Integer> list = new ArrayList<>(10);
            for (CopyOnWriteArrayList<CategoryEntry> anAllLists : allLists) {
                for (CategoryEntry anAList : anAllLists) {
                    list.add(anAList.id);
                }
            }
            return list;
        }

        public boolean containsId(int parentCategoryId) {
            boolean result = false;
            for (CopyOnWriteArrayList<CategoryEntry> list : allLists) {
                for (CategoryEntry entry : list) {
                    // Comparing the Integer with an int unboxes it, so values are compared rather
                    // than references.
                    if (entry.id == parentCategoryId) {
                        result = true;
                        break;
                    }
                }
                if (result) break;
            }
            return result;
        }

        /**
         * Returns ids only.
         *
         * @return Ids
         */
        public ArrayList<Integer> getCampingIds() {
            return toIds(campingList);
        }

        public ArrayList<Integer> getMarktIds() {
            return toIds(marktList);
        }

        public ArrayList<Integer> getStellplatzIds() {
            return toIds(stellplatzList);
        }

        /**
         * Keeps only the ids, in list order, and drops the levels; an empty list gives an empty
         * result.
         */
        public static ArrayList<Integer> toIds(CopyOnWriteArrayList<CategoryEntry> list) {
            ArrayList<Integer> result = new ArrayList<>(10);
            for (CategoryEntry e : list) {
                result.add(e.id);
            }
            return result;
        }
    }

}
