package app.alerts;

import callbacks.ResultCallback;

/**
 * For callers that must pass a ResultCallback but need no result.
 */
public final class IgnoreResultCallback implements ResultCallback<Void>  {

  @Override
  public final void onResult(final Void ignored) {
    // Ignore result.
  }
}
