/*
 * Lets the user pick offline map areas, either from a list of countries (group mode) or from the
 * areas of one country, and hands the chosen package ids to the screen that opened it. onCreate
 * reads the mode and the current selection from the intent, wires the list and buttons, and asks a
 * MapUpdateManager for the package tree. The answer arrives in onGetPackagesComplete, which builds
 * the sorted PackageItem rows and the adapter. All handlers share the selectedIds set: each path
 * that leaves the screen first merges the rows' checked states into it, and a null set marks a
 * cancelled or failed selection. A country click opens a nested instance of this activity, and the
 * selection that instance returns replaces the set in onActivityResult.
 */
package de.calrenix.poibase.gui;

import android.content.Intent;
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

import com.here.android.mpa.odml.MapLoader;
import com.here.android.mpa.odml.MapPackage;

import de.calrenix.poibase.R;
import app.routing.AppUtils;
import app.routing.MapUpdateManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;

public class SelectOfflineActivity extends BaseActivity implements MapUpdateManager.MapLoaderCallback
{
  /**
   * Orders rows by title ignoring case, folding ä, ö and ü to a, o and u first so umlaut titles
   * sort beside their plain letters; for example "Über" becomes "uber" and sorts before "ulm".
   * Both arguments must be PackageItem, or the casts throw ClassCastException.
   */
  public static final class TitleComparator implements Comparator
  {

    @Override
    public int compare(Object lhs, Object rhs)
    {
      PackageItem pi1 = (PackageItem) lhs;
      PackageItem pi2 = (PackageItem) rhs;
      String t1 = pi1.title.toLowerCase();
      String t2 = pi2.title.toLowerCase();
      // Only lower-case umlauts need folding because the titles were lowered just above.
      t1 = t1.replaceAll("\u00e4", "a");
      t1 = t1.replaceAll("\u00f6", "o");
      t1 = t1.replaceAll("\u00fc", "u");

      t2 = t2.replaceAll("\u00e4", "a");
      t2 = t2.replaceAll("\u00f6", "o");
      t2 = t2.replaceAll("\u00fc", "u");
      return t1.compareTo(t2);
    }
  }

  /**
   * Ids of the selected area packages. Null means the selection was cancelled or the package
   * request failed; onGetPackagesComplete then stops early and returnToCaller sends no selections
   * extra.
   */
  public HashSet<Integer> selectedIds;
  public OfflineListAdapter adapter = null;
  /**
   * Null until onGetPackagesComplete fills it; finish, Apply and select-all check for null before
   * touching it.
   */
  public ArrayList<PackageItem> items = null;
  public boolean groupSelection;
  /**
   * Inverted into the adapter's selectMode; a child screen gets it only while its country row is
   * not checked.
   */
  public boolean checkboxesEnabled;
  public Class< ? > callingClass;
  public boolean onlySelectOne;
  /**
   * gpsLat and gpsLon are only copied from the incoming intent into the child-screen intent and
   * the finish result.
   */
  public double gpsLat;
  public double gpsLon;
  /**
   * Id of the country whose areas are listed in area mode, parsed from the groupParam extra.
   */
  public int groupId;
  public int requestCode;

  //-----------------------------------------------------------------------------------------------------------------
  public static HashSet readSelections(Intent res, boolean create)
  {
    HashSet selectedIds = null;
    if (res != null)
    {
      selectedIds = (HashSet) res.getSerializableExtra("selections");
    }
    if ((selectedIds == null) && (create))
    {
      selectedIds = new HashSet(40);
    }
    return selectedIds;
  }

  //-----------------------------------------------------------------------------------------------------------------
  @Override
  public void finish()
  {
    // Merges the rows into selectedIds: a true row adds its id, a false row removes it, and a null
    // row leaves the set unchanged, so ids of areas not listed here survive. Example: set {5, 7}
    // with rows 7=false and 9=true gives {5, 9}.
    if ((items != null) && (selectedIds != null))
    {
      Iterator<PackageItem> it = items.iterator();
      PackageItem p;
      while (it.hasNext())
      {
        p = it.next();
        if (p.checked != null)
        {
          if (p.checked)
          {
            selectedIds.add(p.id);
          }
          else
          {
            selectedIds.remove(p.id);
          }
        }
      }
    }
    // The result echoes callingClass, the single-select flag, the GPS position and requestCode;
    // selections is left out when the set is null.
    Intent res = new Intent();
    if (selectedIds != null)
    {
      res.putExtra("selections", selectedIds);
    }
    res.putExtra("callingClass", callingClass);
    res.putExtra("OnlySelectOne", onlySelectOne);
    res.putExtra("gps_lat", gpsLat);
    res.putExtra("gps_lon", gpsLon);
    res.putExtra("requestCode", requestCode);
    setResult(RESULT_OK, res);
    super.finish();
  }

  //-----------------------------------------------------------------------------------------------------------------
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent res)
  {
    super.onActivityResult(requestCode, resultCode, res);
    // A child screen's result replaces the whole set; if the child sent none, the set becomes
    // empty rather than null, so later merges still work.
    selectedIds = readSelections(res, true);
  }

  //-----------------------------------------------------------------------------------------------------------------
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.select_ov_activity);

    // groupParam must hold a decimal integer; a missing or non-numeric value makes parseInt throw
    // NumberFormatException.
    String groupParam = getIntent().getStringExtra("groupParam");
    groupId = Integer.parseInt(groupParam);
    // Group mode is the default when IsGroupSel is absent.
    groupSelection = getIntent().getBooleanExtra("IsGroupSel", true);
    checkboxesEnabled = getIntent().getBooleanExtra("CheckboxesEnabled", true);
    onlySelectOne = getIntent().getBooleanExtra("OnlySelectOne", false);
    gpsLat = getIntent().getDoubleExtra("gps_lat", 0);
    gpsLon = getIntent().getDoubleExtra("gps_lon", 0);
    requestCode = getIntent().getIntExtra("requestCode", 0);
    String curSearch = getIntent().getStringExtra("CurSearch");
    callingClass = (Class< ? >) getIntent().getSerializableExtra("callingClass");
    // Without a callingClass extra, the class of the activity that started this one for a result
    // is used. With no such caller the screen finishes at once, before selectedIds is read, so its
    // result carries no selections.
    if (callingClass == null)
    {
      if (getCallingActivity() != null)
      {
        String className = getCallingActivity().getClassName();
        try
        {
          callingClass = Class.forName(getCallingActivity().getClassName());
        }
        catch (Exception e)
        {
          e.toString();
        }
      }
      else
      {
        finish();
        return;
      }
    }
    assert (callingClass != null);

    // Never null here because create is true.
    selectedIds = readSelections(getIntent(), true);

    ExpandableListView listView = (ExpandableListView) findViewById(R.id.list);
    // In group mode a click on a group opens the list of its sub packages
    listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
    {
      @Override
      public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
      {
        // Only group mode opens a child screen; the current checks are merged first so the child
        // starts from the up-to-date set.
        if (groupSelection && (selectedIds != null))
        {
          Intent intent = new Intent(SelectOfflineActivity.this, SelectOfflineActivity.class);
          intent.putExtra("groupParam", Integer.toString(items.get(groupPosition).id));
          // The constructor sets hasChildren true for every PackageItem, so the child opens in
          // area mode (IsGroupSel false) for the clicked country.
          intent.putExtra("IsGroupSel", !items.get(groupPosition).hasChildren);
          Iterator<PackageItem> it = items.iterator();
          PackageItem p;
          while (it.hasNext())
          {
            p = it.next();
            if (p.checked != null)
            {
              if (p.checked)
              {
                selectedIds.add(p.id);
              }
              else
              {
                selectedIds.remove(p.id);
              }
            }
          }
          intent.putExtra("selections", selectedIds);
          intent.putExtra("callingClass", callingClass);
          // Group rows are built with checked null, so in group mode this forwards
          // checkboxesEnabled unchanged.
          intent.putExtra("CheckboxesEnabled", ((items.get(groupPosition).checked == null) || (!items.get(groupPosition).checked))
              && checkboxesEnabled);
          intent.putExtra("OnlySelectOne", onlySelectOne);
          intent.putExtra("requestCode", requestCode);
          intent.putExtra("gps_lat", gpsLat);
          intent.putExtra("gps_lon", gpsLon);
          startActivityForResult(intent, 144);
        }
        // Returning false leaves the default expand handling to the list; onResume collapses all
        // groups again.
        return false;
      }
    });

    final CheckBox chkboxSelAll = (CheckBox) findViewById(R.id.checkbox_selectall);
    if (chkboxSelAll != null)
    {
      chkboxSelAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
      {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
          if (items != null)
          {
            Iterator<PackageItem> it = items.iterator();
            PackageItem item;
            while (it.hasNext())
            {
              item = it.next();
              // Rows with a null checked value carry no checkbox state and are left alone, so in
              // single-select mode select-all changes nothing.
              if (item.checked != null)
              {
                item.checked = isChecked;
              }
            }
            SelectOfflineActivity.this.adapter.notifyDataSetChanged();
          }
        }
      });
      if (onlySelectOne)
      {
        // INVISIBLE hides the box but keeps its space in the layout.
        chkboxSelAll.setVisibility(View.INVISIBLE);
      }
    }

    ImageButton btnReset = (ImageButton) findViewById(R.id.btnResetSelection);
    // Group mode hides reset and select-all, but only when the reset button exists in the layout.
    if ((groupSelection) && (btnReset != null))
    {
      btnReset.setVisibility(View.GONE);
      if (chkboxSelAll != null)
      {
        chkboxSelAll.setVisibility(View.GONE);
      }
    }

    Button btnApply = (Button) findViewById(R.id.btnApply);

    Button btnCancel = (Button) findViewById(R.id.btnCancel);
    // Single-select offers no Apply, and the reset button keeps its space. Otherwise reset opens a
    // confirmation through ResetSelectionListener, and Apply gets a listener only when the reset
    // button exists as well.
    if ((onlySelectOne) && (btnReset != null) && (btnApply != null))
    {
      btnReset.setVisibility(View.INVISIBLE);
      btnApply.setVisibility(View.GONE);
    }
    else
    {
      if (btnReset != null)
      {
        btnReset.setOnClickListener(new ResetSelectionListener(this, chkboxSelAll));
        if (btnApply != null)
        {
          btnApply.setOnClickListener(new View.OnClickListener()
          {
            @Override
            public void onClick(View v)
            {
              // Apply does nothing while the package list has not arrived yet or the selection was
              // dropped.
              if ((items != null) && (selectedIds != null))
              {
                Iterator<PackageItem> it = items.iterator();
                PackageItem p;
                while (it.hasNext())
                {
                  p = it.next();
                  if (p.checked != null)
                  {
                    if (p.checked)
                    {
                      selectedIds.add(p.id);
                    }
                    else
                    {
                      selectedIds.remove(p.id);
                    }
                  }
                }
                // Apply is the one path that reports applyChanges true.
                returnToCaller(true);
              }
            }
          });
        }
      }
    }
    // Clearing and nulling the set makes returnToCaller send no selections and applyChanges false,
    // and stops a later onGetPackagesComplete at its early return.
    btnCancel.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        if (SelectOfflineActivity.this.selectedIds != null)
        {
          SelectOfflineActivity.this.selectedIds.clear();
        }
        SelectOfflineActivity.this.selectedIds = null;
        returnToCaller(false);
      }
    });

    EditText editSearch = (EditText) findViewById(R.id.edit_search_cat);
    ToggleButton btnSearchCategory = (ToggleButton) findViewById(R.id.btn_search_category);
    // Category search is not offered on this screen.
    editSearch.setVisibility(View.GONE);
    btnSearchCategory.setVisibility(View.GONE);

    MapUpdateManager m = new MapUpdateManager(this);
    // On success the packages arrive later in onGetPackagesComplete, and the progress indicator
    // stays until then. On failure the screen returns to the caller with no selection.
    boolean success = m.mapLoader.getMapPackages();
    if (success)
    {
      showProgress(true);
    }
    else
    {
      m.release();
      AppUtils.showInfoDialogOnMain(getString(R.string.map_is_on_progress));
      // Nulling the set makes onGetPackagesComplete return at once if it is still called.
      selectedIds.clear();
      selectedIds = null;      
      returnToCaller(false);
    }
  }

  //-----------------------------------------------------------------------------------------------------------------
  @Override
  public void onPause()
  {
    super.onPause();
  }

  //-----------------------------------------------------------------------------------------------------------------
  @Override
  public void onResume()
  {
    super.onResume();
    // Each return to this screen, for example from a child screen, shows all groups collapsed;
    // nothing happens before the adapter exists.
    if (adapter != null)
    {
      ExpandableListView listView = (ExpandableListView) findViewById(R.id.list);
      for (int i = 0; i < adapter.getGroupCount(); i++)
      {
        listView.collapseGroup(i);
      }
    }
  }

  @Override
  public void onStart()
  {
    super.onStart();
  }

  //-----------------------------------------------------------------------------------------------------------------
  public void returnToCaller(boolean hasSelectionsChanged)
  {
    // Starts callingClass anew rather than finishing with a result, so this screen stays in the
    // task unless FLAG_ACTIVITY_CLEAR_TOP removes it when the options activity is already below
    // it. callingClass must be non-null, since getName is called on it.
    Intent returnIntent = new Intent(this, callingClass);
    String lp = callingClass.getName();
    if (callingClass == OptionsDetailsActivity.class)
    {
      // Return to the existing options activity instead of stacking a new one
      returnIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }
    if (selectedIds != null)
    {
      returnIntent.putExtra("selections", selectedIds);
    }
    returnIntent.putExtra("requestCode", requestCode);
    returnIntent.putExtra("showApp", true);
    returnIntent.putExtra("applyChanges", hasSelectionsChanged);

    if (selectedIds != null)
    {
      selectedIds.size();
    }
    // A result is set only in single-select mode.
    if (onlySelectOne)
    {
      setResult(RESULT_OK, returnIntent);
    }

    startActivity(returnIntent);
  }

  //-----------------------------------------------------------------------------------------------------------------
  @Override
  public void onGetPackagesComplete(MapUpdateManager m, MapPackage p, MapLoader.ResultCode resultCode)
  {
    resultCode.name();
    // The manager is released as soon as the answer arrives, before any early return.
    m.release();

    if (selectedIds == null)
    {
      return;
    }
    // This runs only when no selection came in. Areas are the grandchildren of the root package,
    // and the installed or partially installed ones are added; for example, country A with areas
    // 11 (installed) and 12 (not installed) gives {11}.
    if ((selectedIds.isEmpty()) && (p != null))
    {
      // Preselect all installed areas
      MapPackage rootPackage = p;
      Iterator<MapPackage> countryPkgIter = rootPackage.getChildren().iterator();
      while (countryPkgIter.hasNext())
      {
        MapPackage countryPkg = countryPkgIter.next();
        Iterator<MapPackage> areaPkgIter = countryPkg.getChildren().iterator();
        while (areaPkgIter.hasNext())
        {
          MapPackage areaPkg = areaPkgIter.next();
          if ((areaPkg.getInstallationState() == MapPackage.InstallationState.INSTALLED)
              || (areaPkg.getInstallationState() == MapPackage.InstallationState.PARTIALLY_INSTALLED))
          {
            selectedIds.add(areaPkg.getId());
          }
        }
      }
    }

    ExpandableListView listView = (ExpandableListView) findViewById(R.id.list);
    final boolean showSelectAllCcb;
    // Group mode lists one row per country with its total size, and the select-all box stays
    // hidden.
    if (groupSelection)
    {
      // Show the countries of the root package
      showSelectAllCcb = false;
      if (p != null)
      {
        MapPackage rootPackage = p;
        items = new ArrayList<PackageItem>(rootPackage.getChildren().size());
        Iterator<MapPackage> countryPkgIter = rootPackage.getChildren().iterator();
        while (countryPkgIter.hasNext())
        {
          MapPackage countryPkg = countryPkgIter.next();
          String title = countryPkg.getTitle();
          String size = countryPkg.getInstallationState().toString();
          try
          {
            // The size text is the package size divided by 1024, formatted with DecimalFormat and
            // followed by MB; a country whose text throws gets no row.
            String sSize =
                getString(R.string.needed_space_total) + ": " + (new DecimalFormat()).format(countryPkg.getSize() / 1024)
                    + "MB";
            // checked null gives the row no checkbox state, and isChild false marks it as a group
            // row.
            items.add(new PackageItem(countryPkg.getId(), countryPkg.getTitle(), sSize, false, null));
          }
          catch (Exception e)
          {
            e.toString();
          }
        }
      }
    }
    else
    {
      // Select-all is offered only for multi-select area lists.
      showSelectAllCcb = !onlySelectOne;
      listView.setItemsCanFocus(true);
      // Show subcountries in second element list
      if (p != null)
      {
        MapPackage rootPackage = p;
        Iterator<MapPackage> countryPkgIter = rootPackage.getChildren().iterator();
        while (countryPkgIter.hasNext())
        {
          MapPackage countryPkg = countryPkgIter.next();
          String title = countryPkg.getTitle();
          String size = countryPkg.getInstallationState().toString();
          // Only the country whose id equals groupId becomes rows. If none matches, items keeps
          // its previous value, and a null value leads to the failed-download path below.
          if (countryPkg.getId() == groupId)
          {
            items = new ArrayList<PackageItem>(countryPkg.getChildren().size());
            Iterator<MapPackage> areaPkgIter = countryPkg.getChildren().iterator();
            while (areaPkgIter.hasNext())
            {
              MapPackage childPkg = areaPkgIter.next();
              String childTitle = childPkg.getTitle();
              String childSize = childPkg.getInstallationState().toString();
              // Fill sub items data of current group
              String needSpace = getString(R.string.needed_space) + ": "
                  + (new DecimalFormat()).format(childPkg.getSize() / 1024) + "MB";
              // In single-select mode rows get null; otherwise a row starts checked when its id is
              // already in selectedIds.
              Boolean isChecked =
                  onlySelectOne ? (Boolean) null : (Boolean) (selectedIds.contains(childPkg.getId()) ? true : false);
              items.add(new PackageItem(childPkg.getId(), childPkg.getTitle(), needSpace, true, isChecked));
            }
            // No further groups to fill with data
            break;
          }
        }
      }
    }
    if (items != null)
    {
      int s = items.size();
      // Rows are sorted by folded title before the adapter sees them.
      Collections.sort(items, new TitleComparator());
      // runOnUiThread runs the block at once when already on the UI thread and posts it otherwise.
      runOnUiThread(new Runnable()
      {
        @Override
        public void run()
        {
          adapter = new OfflineListAdapter(SelectOfflineActivity.this, items);
          adapter.selectMode = !checkboxesEnabled;
          listView.setAdapter(adapter);

          CheckBox chkboxSelAll = (CheckBox) findViewById(R.id.checkbox_selectall);
          if (chkboxSelAll != null)
          {
            if (showSelectAllCcb)
            {
              chkboxSelAll.setVisibility(View.VISIBLE);
            }
            else
            {
              chkboxSelAll.setVisibility(View.GONE);
            }
          }
        }
      });
    }
    else
    {
      // With no rows (no package tree, or no matching country), an info dialog is shown and the
      // screen finishes with its current selection.
      AppUtils.showInfoDialogOnMain(getString(R.string.map_download_failed));

      finish();
    }
    // Progress is hidden in both outcomes.
    showProgress(false);
  }

  //-----------------------------------------------------------------------------------------------------------------
  public static final class PackageItem
  {
    /**
     * One list row; id is the map package id stored in selectedIds.
     */
    public final int id;
    /**
     * The constructor fixes icon to null and hasChildren to true for every row.
     */
    public final Drawable icon;
    public final String title;
    public final String sizeText;
    // has children
    public final boolean hasChildren;
    public final boolean isChild;
    /**
     * Tri-state: true and false are merged into selectedIds, while null means no checkbox state
     * and is skipped by merges and select-all.
     */
    public Boolean checked;

    public PackageItem(int i, String title, String sizeText, boolean isChild, Boolean isChecked)
    {
      this.id = i;
      this.icon = null;
      this.title = title;
      this.sizeText = sizeText;
      this.hasChildren = true;
      this.isChild = isChild;
      this.checked = isChecked;
    }
  }

  //-----------------------------------------------------------------------------------------------------------------
  @Override
  public void onProgress(int percent) {
    
  }

  @Override
  public void onCheckComplete(MapUpdateManager manager, boolean updatesExist, String versionInstalled, String versionInstallable, MapLoader.ResultCode resultCode) {
    
  }

  @Override
  public void onUninstallComplete(MapUpdateManager manager, MapPackage p, MapLoader.ResultCode resultCode) {
    
  }

  @Override
  public void onInstallComplete(MapLoader.ResultCode resultCode) {
    
  }

}
