// Stand-in for the HERE positioning SDK's internal LocationTracker (not served; R8 placed it in package radiomap): the connection to
// the positioning services; available while it has a service.
package radiomap;

import com.here.services.radiomap.RadioMapServices;

public class LocationTracker {
    public final RadioMapServices service;

    public LocationTracker(RadioMapServices service) {
        this.service = service;
    }

    public boolean isAvailable() {
        return service != null;
    }
}
