/*
 * Runnable that hands its URL and the fixed name allgroups.set to AppUtils.downloadToFilesDir when
 * run.
 */
package app.poi.data;

import app.routing.AppUtils;

public final class GroupSaveTask implements Runnable {
    public final String url;

    public GroupSaveTask(String url) {
        this.url = url;
    }

    @Override
    public final void run() {
        AppUtils.downloadToFilesDir(url, "allgroups.set");
    }
}
