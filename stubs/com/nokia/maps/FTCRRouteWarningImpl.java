// Stand-in for the HERE SDK's internal FTCRRouteWarningImpl (not served): a fleet-routing route warning as native code hands it over.
package com.nokia.maps;

import com.here.android.mpa.ftcr.FTCRRouteWarning;

import java.util.ArrayList;
import java.util.List;

public class FTCRRouteWarningImpl extends BaseNativeObject {
    public FTCRRouteWarningImpl(long nativeptr) {
        this.nativeptr = nativeptr;
    }

    public static List<FTCRRouteWarning> create(List<FTCRRouteWarningImpl> impls) {
        List<FTCRRouteWarning> list = new ArrayList<>(impls.size());
        for (FTCRRouteWarningImpl impl : impls) {
            list.add(new FTCRRouteWarning(impl));
        }
        return list;
    }
}
