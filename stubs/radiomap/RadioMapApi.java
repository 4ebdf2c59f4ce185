// Stand-in for the HERE positioning SDK's internal RadioMapApi (not served; in package radiomap after R8): the radio map API over a
// location tracker.
package radiomap;

public class RadioMapApi extends RadioMapApiBase {
    public final LocationTracker tracker;

    public RadioMapApi(LocationTracker tracker) {
        this.tracker = tracker;
    }
}
