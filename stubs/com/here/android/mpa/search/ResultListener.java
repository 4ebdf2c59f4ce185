// Stand-in for the HERE SDK's search ResultListener (not served): receives a search request's result.
package com.here.android.mpa.search;

public interface ResultListener<T> {
    void onCompleted(T data, ErrorCode error);
}
