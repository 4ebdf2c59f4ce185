// Stand-in for the HERE SDK's FTCRRouteWarning (not served): a fleet-routing route warning; wraps its internal object.
package com.here.android.mpa.ftcr;

import com.nokia.maps.FTCRRouteWarningImpl;

public class FTCRRouteWarning {
    private final FTCRRouteWarningImpl impl;

    /** Stand-in constructor used by the internal side. */
    public FTCRRouteWarning(FTCRRouteWarningImpl impl) {
        this.impl = impl;
    }
}
