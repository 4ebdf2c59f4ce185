package de.calrenix.poibase.gui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import de.calrenix.poibase.R;

/**
 * The cockpit's instrument panel: speed, unit, speed limit and the announced next limit. The
 * layout cockpit_instruments holds the views CockpitActivity looks up and fills (tacho, kmh,
 * image_speedtacho, image_speedtacho_warning, image_maxspeed, maxspeed_kmh,
 * image_maxspeed_announce, maxspeed_kmh_announce, maxspeed_announce_progress).
 */
public class CockpitInstrumentsFragment extends Fragment
{
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    return inflater.inflate(R.layout.cockpit_instruments, container, false);
  }
}
