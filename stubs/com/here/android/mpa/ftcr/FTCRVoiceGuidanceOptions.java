// Stand-in for the HERE SDK's FTCRVoiceGuidanceOptions (not served): voice prompt options of fleet guidance, with its range type.
package com.here.android.mpa.ftcr;

public class FTCRVoiceGuidanceOptions {
    public static class Range {
    }
}
