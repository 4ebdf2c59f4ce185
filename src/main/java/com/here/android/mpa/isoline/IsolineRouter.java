package com.here.android.mpa.isoline;

import com.nokia.maps.IsolineRouterImpl;
import com.nokia.maps.annotation.HybridPlus;
import com.nokia.maps.NativeObjectCache;
import com.nokia.maps.TypeConverter;

import java.util.List;

/**
 * Provides isoline calculation functions.
 *
 * Calculates the area that can be reached within given times or distances from
 * a given position along the street network.
 */

@HybridPlus
public class IsolineRouter {
    private final IsolineRouterImpl impl;

    static {

        // Registers unwrap and wrap hooks at class load. A null impl converts to null instead of
        // producing an empty router.
        IsolineRouterImpl.setAccessors(new NativeObjectCache<IsolineRouter, IsolineRouterImpl>() {

            @Override
            public IsolineRouterImpl get(IsolineRouter object) {
                return getImpl(object);
            }

        }, new TypeConverter<IsolineRouter, IsolineRouterImpl>() {

            @Override
            public IsolineRouter convert(IsolineRouterImpl object) {
                if (null != object)
                    return new IsolineRouter(object);
                else
                    return null;
            }

        });

    }

    /**
     * Only the converter uses this. The public constructor creates its own impl.
     */
    private IsolineRouter(IsolineRouterImpl impl) {
        this.impl = impl;
    }

    /**
     * Constructs IsolineRouter for calculating isolines
     */
    @HybridPlus
    public IsolineRouter() {
        impl = new IsolineRouterImpl();
    }

    public static IsolineRouterImpl getImpl(IsolineRouter obj) {
        return obj.impl;
    }

    /**
     * Calculates isolines from the given isolinePlan and reports them to the listener.
     */


    @HybridPlus
    public void calculateIsoline(IsolinePlan isolinePlan, Listener listener) {
        // Results are not returned. They arrive through listener.onCalculateIsolineFinished as a
        // list plus an IsolineError.
        impl.calculateIsoline(isolinePlan, listener);
    }

    /**
     * Cancel the isoline calculation if one is running.
     */

    @HybridPlus
    public void cancel() {
        // Forwarded to the impl, which decides what happens when no calculation is running.
        impl.cancel();
    }

    /**
     * Gets Connectivity.
     */

    @HybridPlus
    public Connectivity getConnectivity() {
        return impl.getConnectivity();
    }

    /**
     * Checks if an isoline calculation is busy.
     */
    @HybridPlus
    public boolean isBusy() {
        // Reports the impl's state. Use it to avoid starting a second calculation on the same
        // router.
        return impl.isBusy();
    }

    /**
     * Sets whether the calculation uses online data, offline data or the default choice.
     *
     * @param connectivity to use for Isoline calculation.
     * @return This object to be able to chain the calls
     */
    @HybridPlus
    public IsolineRouter setConnectivity(Connectivity connectivity) {
        // Returns this router so configuration calls can be chained before calculateIsoline.
        impl.setConnectivity(connectivity);
        return this;
    }
    /**
     * Implemented by classes interested to be notified by the calculateIsoline function.
     */

    @HybridPlus
    public interface Listener {

        /**
         * Called when the isoline calculation has finished.
         *
         * @param isolineResults a list of type Isoline objects.
         * @param error indicates any error status.
         */
        void onCalculateIsolineFinished(List <Isoline> isolineResults, IsolineError error);
    }

    /**
     * Defines which map data the calculation uses.
     */
    @HybridPlus
    public enum Connectivity {
        /**
         * Default map data choice.
         */
        DEFAULT(0),
        /**
         * Only offline map data.
         */
        OFFLINE(1),
        /**
         * Online map data.
         */
        ONLINE(2);

        /**
         * Codes are DEFAULT=0, OFFLINE=1, ONLINE=2. This enum exposes getValue(), while the
         * isoline enums use value().
         */
        private final int m_val;

        private Connectivity(int val) {
            m_val = val;
        }

        public int getValue() {
            return m_val;
        }

    }
}
