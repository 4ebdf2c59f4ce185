// Stand-in for the HERE radio map services' RadioMapManagerListener (not served): progress and results of radio map operations.
package com.here.services.radiomap.manager;

public interface RadioMapManagerListener {
    enum Status {
        Ok, Error, Cancelled
    }

    void onProgress(int progress);

    void onQueryCompleted(Status status, long version);

    void onUpdateCompleted(Status status);
}
