package com.here.android.mpa.isoline;

import com.here.android.mpa.routing.Route;
import com.here.android.mpa.routing.RouteOptions;
import com.here.android.mpa.routing.RouteWaypoint;
import com.nokia.maps.IsolinePlanImpl;
import com.nokia.maps.annotation.HybridPlus;
import com.nokia.maps.NativeObjectCache;
import com.nokia.maps.TypeConverter;

import java.util.List;

/**
 * The IsolinePlan class contains the start, destination of the isoline calculation and the ranges
 * that are used for the calculation.
 * The ranges are values for either distance or time.
 * The unit of the ranges can be configured by setRangeType method.
 */

public class IsolinePlan {
    private final IsolinePlanImpl impl;

    static {

        // Registers unwrap and wrap hooks at class load. A null impl converts to null.
        IsolinePlanImpl.setAccessors(new NativeObjectCache<IsolinePlan, IsolinePlanImpl>() {

            @Override
            public IsolinePlanImpl get(IsolinePlan object) {
                return getImpl(object);
            }

        }, new TypeConverter<IsolinePlan, IsolinePlanImpl>() {

            @Override
            public IsolinePlan convert(IsolinePlanImpl object) {
                if (null != object)
                    return new IsolinePlan(object);
                else
                    return null;
            }

        });

    }

    /**
     * Only the converter calls this, and it passes only non-null impls.
     */
    private IsolinePlan(IsolinePlanImpl impl) {
        this.impl = impl;
    }

    public static IsolinePlanImpl getImpl(IsolinePlan obj) {
        return obj.impl;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null )
            return false;
        if (IsolinePlan.class != o.getClass())
        {
            return false;
        }
        IsolinePlan anotherObject  = (IsolinePlan)o;
        // No null-impl branch is needed. The converter wraps only non-null impls, and the public
        // constructors always create one.
        return this.impl.equals(anotherObject.impl);
    }

    /**
     * Construct IsolinePlan object.
     */
    @HybridPlus
    public IsolinePlan() {
        impl = new IsolinePlanImpl();
    }

    /**
     * Construct IsolinePlan object from another IsolinePlan.
     */
    @HybridPlus
    public IsolinePlan(IsolinePlan isolinePlan) {
        // The source plan is passed to the impl as the wrapper. The impl makes the copy.
        impl = new IsolinePlanImpl(isolinePlan);
    }

    /**
     * Gets the destination as RouteWaypoint.
     */
    @HybridPlus
    public RouteWaypoint getDestination() {
        return impl.getDestination();
    }

    /**
     * Gets IsolineOptions
     */
    @HybridPlus
    public IsolineOptions getIsolineOptions() {
        return impl.getIsolineOptions();
    }
    /**
     * Gets Range type.
     */
    @HybridPlus
    public RangeType getRangeType() {
        // Fixes the unit of every entry in getRanges(). DISTANCE ranges are distances, and TIME
        // ranges are times.
        return impl.getRangeType();
    }
    /**
     * Get the isoline ranges where the map isoline will be generated.
     */
    @HybridPlus
    public List<Integer> getRanges() {
        // Returned as the impl provides it. Entries are read in the unit given by getRangeType().
        return impl.getRanges();
    }

    /**
     * Gets the route configuration as RouteOptions.
     *
     * @return RouteOptions object
     */
    @HybridPlus
    public RouteOptions getRouteOptions() {
        return impl.getRouteOptions();
    }

    /**
     * Gets the start as RouteWaypoint.
     */
    @HybridPlus
    public RouteWaypoint getStart() {
        return impl.getStart();
    }

    /**
     * Gets live traffic penalty Mode.
     */
    @HybridPlus
    public Route.TrafficPenaltyMode getTrafficPenaltyMode() {
        return impl.getTrafficPenaltyMode();
    }

    @Override
    public int hashCode() {
        return impl.hashCode();
    }

    /**
     * Sets destination as RouteWaypoint.
     */
    @HybridPlus
    public IsolinePlan setDestination(RouteWaypoint destination) {
        // Setters change this plan in place and return the same object. No copy is made, so a
        // shared plan sees every change.
        impl.setDestination(destination);
        return this;
    }

    /**
     * Sets IsolineOptions
     * @return This object to be able to chain the calls
     */
    @HybridPlus
    public IsolinePlan setIsolineOptions(IsolineOptions isolineOptions) {
        impl.setIsolineOptions(isolineOptions);
        return this;
    }

    /**
     * Sets range type.
     * @param rangeType range unit type
     * @return This object to be able to chain the calls
     */
    @HybridPlus
    public IsolinePlan setRangeType(RangeType rangeType) {
        // Changing the range type reinterprets ranges already set. Nothing here converts them.
        impl.setRangeType(rangeType);
        return this;
    }

    /**
     * Sets set of ranges.
     *
     * @param ranges List of positive values.
     * @return This object to be able to chain the calls
     */
    @HybridPlus
    public IsolinePlan setRanges(List <Integer> ranges) {
        // The javadoc expects positive values. Nothing here checks the list, so any validation
        // happens in the impl.
        impl.setRanges(ranges);
        return this;
    }

    /**
     * Sets the route configuration.
     *
     * @param routeOptions object which contains route configuration
     * @see RouteOptions
     * @return This object to be able to chain the calls
     *
     */
    @HybridPlus
    public IsolinePlan setRouteOptions(RouteOptions routeOptions) {
        // Route configuration is stored through the impl. getRouteOptions() reads it back the same
        // way.
        impl.setRouteOptions(routeOptions);
        return this;
    }
    /**
     * Sets start as RouteWaypoint.
     *
     * @return This object to be able to chain the calls
     */
    @HybridPlus
    public IsolinePlan setStart(RouteWaypoint start) {
        impl.setStart(start);
        return this;
    }

    /**
     * Sets Live traffic Penalty Mode.
     */
    @HybridPlus
    public IsolinePlan setTrafficPenaltyMode(Route.TrafficPenaltyMode trafficPenaltyMode) {
        // Forwarded unchanged. getTrafficPenaltyMode() returns what the impl holds.
        impl.setTrafficPenaltyMode(trafficPenaltyMode);
        return this;
    }

    /**
     * Defines in which unit ranges are defined.
     */
    @HybridPlus
    public enum RangeType {
        /**
         * Unknown undefined case.
         */
        UNDEFINED(0),
        /**
         * The ranges are distances.
         */
        DISTANCE(1),
        /**
         * The ranges are times.
         */
        TIME(2);

        /**
         * Codes are UNDEFINED=0, DISTANCE=1, TIME=2. They happen to match the ordinals, but
         * callers should use value(), since the codes are fixed independently of declaration
         * order.
         */
        private int m_val;

        private RangeType(int val) {
            m_val = val;
        }

        public int value() {
            return m_val;
        }
    }

}
