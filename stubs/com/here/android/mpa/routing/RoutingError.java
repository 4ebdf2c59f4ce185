// Stand-in for the HERE SDK's RoutingError (not served): result code of a route calculation.
package com.here.android.mpa.routing;

public enum RoutingError {
    NONE, INVALID_PARAMETERS, INVALID_OPERATION, GRAPH_DISCONNECTED, GRAPH_DISCONNECTED_CHECK_OPTIONS, NETWORK_COMMUNICATION,
    VIOLATES_OPTIONS
}
