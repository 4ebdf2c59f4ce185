// Stand-in for the HERE SDK's search ErrorCode (not served): result code of a search request.
package com.here.android.mpa.search;

public enum ErrorCode {
    NONE, UNKNOWN, NETWORK_COMMUNICATION, NETWORK_REQUIRED, OPERATION_NOT_ALLOWED
}
