/*
 * Holds a named, labelled request with its login callback. The name, label and callback are fixed,
 * while the enabled flag, summary and detail can be changed later.
 */
package app.poi.data;

public final class PendingRequest {
    public boolean enabled;
    public final String label;
    public final PoiApiClient.LoginCallback listener;
    public final String name;
    public String summary;
    public String detail;

    public PendingRequest(String str, String str2, PoiApiClient.LoginCallback loginCallback, boolean z, String str3, String str4) {
        this.name = str;
        this.label = str2;
        this.listener = loginCallback;
        this.enabled = z;
        this.summary = str3;
        this.detail = str4;
    }
}
