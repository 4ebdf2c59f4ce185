/*
 * Hooks a host exposes for registering fragment lifecycle callbacks and configuration change
 * listeners.
 */
package app.fragmentcallbacks;

import android.content.res.Configuration;

import androidx.core.util.Consumer;
import androidx.fragment.app.FragmentManager;

public interface HostCallbacks {
  void registerFragmentCallbacks(FragmentManager.FragmentLifecycleCallbacks fragmentCallbacks);

  void addConfigurationListener(Consumer<Configuration> listener);
}
