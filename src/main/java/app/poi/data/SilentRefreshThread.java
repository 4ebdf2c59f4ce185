/*
 * Thread that runs the client's ensureAuthenticated(false), the same call RefreshThread makes with
 * true.
 */
package app.poi.data;

public final class SilentRefreshThread extends Thread {
    public final PoiApiClient client;

    public SilentRefreshThread(PoiApiClient client) {
        this.client = client;
    }

    @Override
    public final void run() {
        this.client.ensureAuthenticated(false);
    }
}
