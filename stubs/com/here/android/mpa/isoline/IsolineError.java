// Stand-in for the HERE SDK's IsolineError (not served): result code of an isoline calculation.
package com.here.android.mpa.isoline;

public enum IsolineError {
    NONE, INVALID_PARAMETERS
}
