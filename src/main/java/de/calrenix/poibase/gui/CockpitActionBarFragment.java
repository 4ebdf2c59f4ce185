/*
 * Fragment that inflates the cockpit action bar and hands the inflated view back to its host. It
 * picks the speed-camera layout when the host reports speedcam mode and the regular layout
 * otherwise.
 */
package de.calrenix.poibase.gui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import de.calrenix.poibase.R;

import ui.CockpitViewRunnable;

public class CockpitActionBarFragment extends Fragment
{
  /**
   * Callbacks interface that all activities using this fragment must implement.
   */
  public interface CockpitActionBarCallbacks
  {
    public boolean isSpeedcamMode();

    public void onCockpitFragmentViewCreated(View actionbarView);
  }

  public CockpitActionBarCallbacks callbacks;

  @Override
  public final void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);
  }

  @Override
  public final void onAttach(Activity activity)
  {
    super.onAttach(activity);
    // The host must implement CockpitActionBarCallbacks. Any other activity fails here with a
    // ClassCastException rather than later in onCreateView.
    if(!(activity instanceof CockpitActionBarCallbacks))
    {
      throw new ClassCastException(activity.toString() + " must implemenet CockpitActionBar.CockpitActionBarFragmentCallbacks");
    }
    this.callbacks = (CockpitActionBarCallbacks)activity;
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View actionbarView = null;

    // With no callbacks attached, speedcam mode counts as off and the regular layout is used. Only
    // that layout gets CockpitViewRunnable posted to the UI thread, and only while the fragment
    // has an activity.
    if(!(callbacks != null && callbacks.isSpeedcamMode()))
    {
      actionbarView = inflater.inflate(R.layout.cockpit_actionbar, container, false);

      Activity activity = getActivity();
      if(activity != null)
      {
        activity.runOnUiThread(new CockpitViewRunnable(actionbarView));
      }
    }
    else
    {
      actionbarView = inflater.inflate(R.layout.cockpitactionbar_speedcam, container, false);
    }

    if (this.callbacks != null)
    {
      this.callbacks.onCockpitFragmentViewCreated(actionbarView);
    }
    return(actionbarView);
  }

  @Override
  public final void onDetach()
  {
    super.onDetach();
  }

  @Override
  public final void onResume()
  {
    super.onResume();
  }
}
