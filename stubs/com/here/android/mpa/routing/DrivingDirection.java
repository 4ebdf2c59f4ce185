// Stand-in for the HERE SDK's DrivingDirection (not served): the direction a road penalty applies to.
package com.here.android.mpa.routing;

public enum DrivingDirection {
    DIR_BOTH
}
