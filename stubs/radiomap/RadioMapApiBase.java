// Stand-in for the HERE positioning SDK's internal RadioMapApiBase (not served; in package radiomap after R8): base of the radio map API,
// with the SDK's check whether the app's licence covers a positioning feature.
package radiomap;

public abstract class RadioMapApiBase {
    /**
     * Whether the licence covers the feature (36: indoor radio maps, 60: outdoor radio maps). The stand-in holds no licence data and
     * validates no key, so the check refuses every feature.
     */
    public static boolean isFeatureLicensed(int feature) {
        return false;
    }
}
