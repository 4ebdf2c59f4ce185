/*
 * Runs a swipeable tour about diesel bans: a ViewPager with a circle indicator shows
 * TourProFragment pages, three without a message and four with one. The message comes from the
 * intent on first start and from saved state after recreation, and each page receives it along
 * with its index. The main button depends on ownership: owners are sent to the diesel settings
 * while euroDiesel is 0 and otherwise see no button, and non-owners are sent to PremiumActivity
 * unless this is the offline version. Back steps through the pages and, on the first page, leaves
 * for the options screen.
 */
package de.calrenix.poibase.gui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.CirclePageIndicator;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.services.AppSettings;
import app.routing.AppUtils;
import app.ui2.TourProFragment;

public class TourDiesel extends FragmentActivity
{

  public ViewPager pager;
  public String message = null;

  @Override
  public void onBackPressed()
  {
    if (pager.getCurrentItem() == 0)
    {
      // If the user is currently looking at the pager, allow the system
      // to handle the Back button - this calls finish() on this activity and pops the back stack
      super.onBackPressed();
      // After the default back handling finishes this activity, the options screen is started with
      // startBuyPro "false".
      Intent intent = new Intent(getBaseContext(), OptionsActivity.class);
      intent.putExtra("startBuyPro", "false");
      startActivity(intent);
    }
    else
    {
      // Otherwise, select the previous step.
      pager.setCurrentItem(pager.getCurrentItem() - 1);
    }

  }

  /**
   * Called when the activity is first created.
   */
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.tour_proversion);

    if (savedInstanceState == null)
    {
      Bundle extras = getIntent().getExtras();
      if (extras == null)
      {
        message = null;
      }
      else
      {
        message = extras.getString("msg");
      }
    }
    else
    {
      message = (String) savedInstanceState.getSerializable("msg");
    }

    pager = (ViewPager) findViewById(R.id.pager);
    TourPagerAdapter tourPagerAdapter = new TourPagerAdapter(getSupportFragmentManager());
    pager.setAdapter(tourPagerAdapter);

    CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
    indicator.setViewPager(pager);

    final Button button = (Button) findViewById(R.id.tourButton);
    boolean ownsDiesel = AppUtils.isVariantSix() || PoibaseApp.getInstance().hasActiveMonitoring();
    if (ownsDiesel)
    {
      // Owners get a settings button only while AppSettings.euroDiesel is 0; any other value hides
      // the button.
      if(AppSettings.euroDiesel == 0){
        button.setText( R.string.diesel_activate_setting_now );
        button.setOnClickListener(new View.OnClickListener()
        {
          public void onClick(View v)
          {
            // The tour finishes before the settings screen starts, so back does not return here.
            finish();
            Intent intent = new Intent(getBaseContext(), OptionsDetailsActivity.class);
            intent.putExtra("ITEM", 13);
            intent.putExtra("startDieselSettings", "true");
            startActivity(intent);
          }
        });
      }else {
        button.setVisibility( View.GONE );
      }
    }
    else
    {
      // In the offline version a non-owner's button keeps its layout text and gets no listener.
      if (!AppUtils.isOfflineVersion())
      {
        button.setOnClickListener(new View.OnClickListener()
        {
          public void onClick(View v)
          {
            finish();
            Intent intent = new Intent(getBaseContext(), PremiumActivity.class);
            intent.putExtra("startBuyPro", "true");
            startActivity(intent);
          }
        });
      }
    }

    final Button buttonC = (Button) findViewById(R.id.closeButton);
    buttonC.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        finish();
      }
    });

    TextView titleTour = (TextView) findViewById(R.id.titleTour);
    titleTour.setText(R.string.diesel_bans);

    // The listener set here has empty callbacks, so page changes trigger nothing beyond the
    // indicator's own handling.
    indicator.setOnPageChangeListener(new PageChangeListener());

  }

  public class TourPagerAdapter extends FragmentStatePagerAdapter
  {
    public TourPagerAdapter(FragmentManager fm)
    {
      super(fm);
    }

    @Override
    public Fragment getItem(int position)
    {
      // Each page gets its index as the string param1 and the tour message as param2; position 2
      // gives "2".
      String countString = Integer.toString(position);
      Fragment fragment = new TourProFragment();
      Bundle args = new Bundle();
      args.putString("param1", countString);
      args.putString("param2", message);
      fragment.setArguments(args);
      return fragment;
    }

    @Override
    public int getCount()
    {
      int count;
      // A null or empty message gives 3 pages and any other text gives 4; for example, "" yields
      // 3.
      if (message == null || message.length() == 0)
      {
        count = 3;
      }
      else
      {
        count = 4;
      }
      return count;
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    // Saved with putString and read back in onCreate with getSerializable, which returns the same
    // String.
    outState.putString("msg", message);
  }

  @Override
  public void onAttachFragment(Fragment fragment)
  {
  }

}
