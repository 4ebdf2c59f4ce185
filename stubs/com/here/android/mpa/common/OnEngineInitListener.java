// Stand-in for the HERE SDK's OnEngineInitListener (not served): the engine's init result callback.
package com.here.android.mpa.common;

public interface OnEngineInitListener {
    enum Error {
        NONE, UNKNOWN
    }

    void onEngineInitializationCompleted(Error error);
}
