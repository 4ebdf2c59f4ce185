// Stand-in for the HERE SDK's FTCRManeuver (not served): a fleet-routing maneuver; wraps its internal object.
package com.here.android.mpa.ftcr;

import com.nokia.maps.FTCRManeuverImpl;

public class FTCRManeuver {
    private final FTCRManeuverImpl impl;

    /** Stand-in constructor used by the internal side. */
    public FTCRManeuver(FTCRManeuverImpl impl) {
        this.impl = impl;
    }
}
