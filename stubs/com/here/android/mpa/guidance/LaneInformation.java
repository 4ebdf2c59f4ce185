// Stand-in for the HERE SDK's LaneInformation (not served): lane guidance for one lane; the stand-in has no lane data.
package com.here.android.mpa.guidance;

public class LaneInformation {
}
