package de.calrenix.poibase.gui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.CirclePageIndicator;

import app.routing.AppUtils;
import app.ui2.TourProVersionFragment;
import de.calrenix.poibase.R;

/** Eine kurze Tour und der Hinweis darauf, dass das jeweilige Feature eine Profi-Version benötigt.
 */
public class TourProVersion extends FragmentActivity {
  public static int pageCount = 3;
  public ViewPager pager = null;
  public String message = null;

  @Override
  public void onBackPressed() {
    // On the first page Back closes the tour and then opens the options screen with "startBuyPro"
    // set to "false". On any later page it only steps one page back.
    if (pager.getCurrentItem() == 0) {
      // If the user is currently looking at the first step, allow the system to handle the
      // Back button. This calls finish() on this activity and pops the back stack.
      super.onBackPressed();
      Intent myIntent = new Intent(TourProVersion.this.getBaseContext(), OptionsActivity.class);
      myIntent.putExtra("startBuyPro", "false");
      TourProVersion.this.startActivity(myIntent);
    } else {
      // Otherwise, select the previous step.
      pager.setCurrentItem(pager.getCurrentItem() - 1);
    }

  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putSerializable("msg", message);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The camping build shows five tour pages instead of three. pageCount is static, so the new
    // value also holds for later instances in the same process.
    if (AppUtils.isCampingVersion()) {
      pageCount = 5;
    }
    setContentView(R.layout.tour_proversion);

    // A fresh start reads the "msg" extra from the launching intent, and a restore reads the saved
    // "msg" entry. In both cases message may stay null.
    if (savedInstanceState == null) {
      Bundle extras = getIntent().getExtras();
      if (extras == null) {
        message = null;
      } else {
        message = extras.getString("msg");
      }
    } else {
      message = (String) savedInstanceState.getSerializable("msg");
    }

    pager = (ViewPager) findViewById(R.id.pager);
    TourPagerAdapter pagerAdapter = new TourPagerAdapter(getSupportFragmentManager());
    pager.setAdapter(pagerAdapter);
    CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);

    indicator.setViewPager(pager);

    Button butStartTour = (Button) findViewById(R.id.tourButton);
    butStartTour.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        // In the offline version this button does nothing. Otherwise the tour closes and the
        // premium screen opens with "startBuyProPlus" set to "true".
        if (!AppUtils.isOfflineVersion()) {
          TourProVersion.this.finish();
          Intent myIntent =
              new Intent(TourProVersion.this.getBaseContext(), PremiumActivity.class);
          myIntent.putExtra("startBuyProPlus", "true");
          TourProVersion.this.startActivity(myIntent);
        }
      }
    });

    Button butClose = (Button) findViewById(R.id.closeButton);
    butClose.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        TourProVersion.this.finish();
      }
    });

    indicator.setOnPageChangeListener(new TourPageListener());
  }

  /**
   * An adapter that represents each of the tour pages as a fragment that can be displayed
   * in the {@link ViewPager}. With a message, one page more is shown.
   */
  public final class TourPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {
    public TourPagerAdapter(androidx.fragment.app.FragmentManager fm) {
      super(fm);
    }

    @Override
    public androidx.fragment.app.Fragment getItem(int i) {
      String sTitle = Integer.toString(i);
      TourProVersionFragment fragment = new TourProVersionFragment();
      Bundle args = new Bundle();

      // Each page gets its index as text, e.g. "0" for the first page, plus the optional message.
      args.putString("param1", sTitle);
      args.putString("param2", message);
      fragment.setArguments(args);
      return fragment;
    }

    @Override
    public int getCount() {
      int pageCountNew;
      // An empty message counts as no message, so only a non-empty one adds a page; e.g. 3 pages
      // become 4.
      if (message == null || message.length() == 0) {
        pageCountNew = pageCount;
      } else {
        pageCountNew = pageCount + 1;
      }

      return pageCountNew;
    }
  }
}
