/*
 * Shows the warning settings by placing a WarningSettingsFragment into the options details layout,
 * and makes sure the POI API client is logged in when the screen is created. Leaving the screen
 * clears the map holder's target and prunes the disk icon cache.
 */
package de.calrenix.poibase.gui;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.poi.data.PoiApiClient;
import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;
import iconcache.IconCaches;

public class SettingsWarningActivity extends BaseActivity
{

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.options_details_activity);

    FragmentManager fragmentManager = getSupportFragmentManager();
    WarningSettingsFragment warnFragment = new WarningSettingsFragment();
    androidx.fragment.app.FragmentTransaction ft = fragmentManager.beginTransaction();
    // replace swaps out any fragment already in the container instead of stacking a second one on
    // top.
    ft.replace(R.id.list_fragment, warnFragment);
    ft.commit();

    PoibaseApp.getInstance().settings.getClass();
    PoiApiClient.ensureLoggedIn();
  }

  @Override
  public void onNewIntent(Intent intent)
  {
    super.onNewIntent(intent);
    // setIntent makes later getIntent calls return this newest intent instead of the one that
    // launched the activity.
    setIntent(intent);
  }

  @Override
  public void onPause()
  {
    super.onPause();
    // Leaving the screen detaches the map holder target and drops unused memory icons.
    PoibaseApp.getInstance().mapHolder.setTarget(null);
    IconCaches.diskIconCache.removeUnused();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent res)
  {
    super.onActivityResult(requestCode, resultCode, res);
  }

  @Override
  public void onResume()
  {
    super.onResume();
  }

  @Override
  public void onAttachFragment(Fragment fragment)
  {
  }

}
