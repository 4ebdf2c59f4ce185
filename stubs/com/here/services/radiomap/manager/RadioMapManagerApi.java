// Stand-in for the HERE radio map services' RadioMapManagerApi (not served): the options saying which kinds of radio map data a refresh
// or delete covers.
package com.here.services.radiomap.manager;

public interface RadioMapManagerApi {
    class Options {
        private boolean gsm, wcdma, lte, wifiCoarse, wifiDetailed, highAccuracy;

        public Options setIncludeGsm(boolean include) { gsm = include; return this; }
        public Options setIncludeWcdma(boolean include) { wcdma = include; return this; }
        public Options setIncludeLte(boolean include) { lte = include; return this; }
        public Options setIncludeWifiCoarse(boolean include) { wifiCoarse = include; return this; }
        public Options setIncludeWifiDetailed(boolean include) { wifiDetailed = include; return this; }
        public Options setIncludeHighAccuracy(boolean include) { highAccuracy = include; return this; }

        public boolean isIncludeGsm() { return gsm; }
        public boolean isIncludeWcdma() { return wcdma; }
        public boolean isIncludeLte() { return lte; }
        public boolean isIncludeWifiCoarse() { return wifiCoarse; }
        public boolean isIncludeWifiDetailed() { return wifiDetailed; }
        public boolean isIncludeHighAccuracy() { return highAccuracy; }
    }
}
