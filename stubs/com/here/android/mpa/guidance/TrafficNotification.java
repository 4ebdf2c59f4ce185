// Stand-in for the HERE SDK's TrafficNotification (not served): a notice of traffic on the route; the stand-in has no traffic data.
package com.here.android.mpa.guidance;

public class TrafficNotification {
}
