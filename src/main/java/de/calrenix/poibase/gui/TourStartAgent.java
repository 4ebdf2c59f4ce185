package de.calrenix.poibase.gui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.CirclePageIndicator;

import app.ui2.TourStartAgentFragment;
import de.calrenix.poibase.R;

/** Tour zum StartAgent.
 */
public class TourStartAgent extends FragmentActivity {

  /**
   * Static, so it holds no reference to the activity. Each of the three pages receives its index
   * through "param1".
   */
  public static class StartAgentPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {
    public StartAgentPagerAdapter(androidx.fragment.app.FragmentManager fm) {
      super(fm);
    }

    @Override
    public androidx.fragment.app.Fragment getItem(int i) {
      String sTitle = Integer.toString(i);
      TourStartAgentFragment fragment = new TourStartAgentFragment();
      Bundle args = new Bundle();

      args.putString("param1", sTitle);
      fragment.setArguments(args);
      return fragment;
    }

    @Override
    public int getCount() {
      // Must stay in step with the index 2 check in the page listener below, which treats index 2
      // as the last page.
      return 3;
    }
  }

  /**
   * The pager widget, which handles animation and allows swiping horizontally to access previous
   * and next wizard steps.
   */
  public ViewPager pager = null;

  @Override
  public void onBackPressed() {


    if (pager.getCurrentItem() == 0) {
      // If the user is currently looking at the first step, allow the system to handle the
      // Back button. This calls finish() on this activity and pops the back stack.
      super.onBackPressed();
    } else {
      // Otherwise, select the previous step.
      pager.setCurrentItem(pager.getCurrentItem() - 1);
    }

  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.tour_startagent);

    pager = (ViewPager) findViewById(R.id.pager);
    StartAgentPagerAdapter pagerAdapter = new StartAgentPagerAdapter(getSupportFragmentManager());
    pager.setAdapter(pagerAdapter);
    CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);

    indicator.setViewPager(pager);

    Button butStartTour = (Button) findViewById(R.id.tourButton);
    butStartTour.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        TourStartAgent.this.finish();
      }
    });

    indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int arg2, float arg0, int arg1) {

      }

      @Override
      public void onPageScrollStateChanged(int arg0) {

      }

      // Relabels the button whenever a page is selected. The last page (index 2) shows the "next"
      // text and every other page shows the "don't show tour" text. Either way, tapping the button
      // only finishes the activity.
      @Override
      public void onPageSelected(int arg0) {

        Button butStartTour = (Button) findViewById(R.id.tourButton);
        if (arg0 == 2) {
          butStartTour.setText(getString(R.string.str_tour_next));
        } else {
          butStartTour.setText(getString(R.string.str_tour_dontshowtour));
        }

      }
    });
  }

  @Override
  public void onAttachFragment(Fragment fragment) {
  }
}
