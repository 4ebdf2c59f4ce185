package app.fragmentcallbacks;

import androidx.fragment.app.p_2;

/**
 * Notified when a fragment is started and when it is resumed.
 */
public interface FragmentLifecycleListener {
  void onFragmentResumed(p_2 fragment);

  void onFragmentStarted(p_2 fragment);
}
