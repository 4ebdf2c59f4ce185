/*
 * Callbacks fired when a fragment is resumed or started.
 */
package app.fragmentcallbacks;

import androidx.fragment.app.Fragment;

public interface FragmentLifecycleListener {
  void onFragmentResumed(Fragment fragment);

  void onFragmentStarted(Fragment fragment);
}
