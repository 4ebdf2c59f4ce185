// Stand-in for the HERE SDK's internal FTCRLaneInformationImpl (not served): lane information as native code hands it over.
package com.nokia.maps;

import java.util.ArrayList;
import java.util.List;

public class FTCRLaneInformationImpl extends BaseNativeObject {
    public FTCRLaneInformationImpl(long nativeptr) {
        this.nativeptr = nativeptr;
    }

    /** A list of the lanes for the listeners (null stays an empty list). */
    public static List<FTCRLaneInformationImpl> create(List<FTCRLaneInformationImpl> impls) {
        return impls != null ? new ArrayList<>(impls) : new ArrayList<FTCRLaneInformationImpl>();
    }
}
