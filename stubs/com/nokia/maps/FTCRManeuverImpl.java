// Stand-in for the HERE SDK's internal FTCRManeuverImpl (not served): a fleet-routing maneuver as native code hands it over.
package com.nokia.maps;

import com.here.android.mpa.ftcr.FTCRManeuver;

public class FTCRManeuverImpl extends BaseNativeObject {
    static TypeConverter<FTCRManeuver, FTCRManeuverImpl> maneuverConverter = new TypeConverter<FTCRManeuver, FTCRManeuverImpl>() {
        @Override
        public FTCRManeuver convert(FTCRManeuverImpl object) {
            return new FTCRManeuver(object);
        }
    };

    public FTCRManeuverImpl(long nativeptr) {
        this.nativeptr = nativeptr;
    }

    /** The public maneuver, or null for null. */
    public static FTCRManeuver wrapManeuver(FTCRManeuverImpl impl) {
        return impl != null ? maneuverConverter.convert(impl) : null;
    }
}
