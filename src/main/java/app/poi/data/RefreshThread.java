/*
 * Thread that runs the client's ensureAuthenticated(true) away from the calling thread.
 */
package app.poi.data;

public final class RefreshThread extends Thread {
    public final PoiApiClient client;

    public RefreshThread(PoiApiClient client) {
        this.client = client;
    }

    @Override
    public final void run() {
        client.ensureAuthenticated(true);
    }
}
