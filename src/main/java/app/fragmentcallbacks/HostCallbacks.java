package app.fragmentcallbacks;

import android.content.res.Configuration;

import androidx.fragment.app.z_2;

import util.Callback;

/**
 * Lets a host accept fragment callbacks and configuration change listeners.
 */
public interface HostCallbacks {
  void registerFragmentCallbacks(z_2 fragmentCallbacks);

  void addConfigurationListener(Callback<Configuration> listener);
}
