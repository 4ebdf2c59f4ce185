package app.alerts;

import com.google.android.gms.tasks.OnSuccessListener;

/**
 * For callers that must pass a success listener but need no result.
 */
public final class IgnoreResultCallback implements OnSuccessListener<Void>  {

  @Override
  public final void onSuccess(final Void ignored) {
    // Ignore result.
  }
}
