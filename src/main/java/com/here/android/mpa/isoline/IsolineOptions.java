package com.here.android.mpa.isoline;

import com.nokia.maps.IsolineOptionsImpl;
import com.nokia.maps.annotation.HybridPlus;
import com.nokia.maps.NativeObjectCache;
import com.nokia.maps.TypeConverter;

/**
 * Allows to configure options for isoline calculation.
 */

public class IsolineOptions {
    private final IsolineOptionsImpl impl;

    static {

        // Registers unwrap and wrap hooks with the impl layer at class load. The converter returns
        // null for a null impl.
        IsolineOptionsImpl.setAccessors(new NativeObjectCache<IsolineOptions, IsolineOptionsImpl>() {

            @Override
            public IsolineOptionsImpl get(IsolineOptions object) {
                return getImpl(object);
            }

        }, new TypeConverter<IsolineOptions, IsolineOptionsImpl>() {

            @Override
            public IsolineOptions convert(IsolineOptionsImpl object) {
                if (null != object)
                    return new IsolineOptions(object);
                else
                    return null;
            }

        });

    }

    /**
     * Used only by the converter. The public constructors below create a fresh impl instead.
     */
    private IsolineOptions(IsolineOptionsImpl impl) {
        this.impl = impl;
    }

    public static IsolineOptionsImpl getImpl(IsolineOptions obj) {
        return obj.impl;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null )
            return false;
        if (IsolineOptions.class != o.getClass())
        {
            return false;
        }
        IsolineOptions anotherObject  = (IsolineOptions)o;
        // Two wrappers with null impls are equal. Otherwise equality and hashCode both follow the
        // impl.
        if (this.impl == null){
            return anotherObject.impl == null;
        }

        return this.impl.equals(anotherObject.impl);
    }

    /**
     * Constructs IsolineOptions
     */
    @HybridPlus
    public IsolineOptions() {
        impl = new IsolineOptionsImpl();
    }

    /**
     * Construct IsolineOptions object from another IsolineOptions.
     */
    @HybridPlus
    public IsolineOptions(IsolineOptions options) {
        // The source wrapper is handed to the impl constructor as is. The copy happens in the
        // impl.
        impl = new IsolineOptionsImpl(options);
    }

    /**
     * Whether the isoline calculation should return the union of all relevant components
     * or separate components.
     */
    @HybridPlus
    public boolean getComputeSingleComponent() {
        return impl.getComputeSingleComponent();
    }

    /**
     * Gets isolineQuality
     */
    @HybridPlus
    public IsolineQuality getIsolineQuality() {
        return impl.getIsolineQuality();
    }
    /**
     * Gets the view resolution.
     */
    @HybridPlus
    public int getViewResolution() {
        return impl.getViewResolution();
    }

    @Override
    public int hashCode() {
        return impl.hashCode();
    }

    /**
     * Setting to true returns the union of all relevant areas.
     */
    @HybridPlus
    public IsolineOptions setComputeSingleComponent(boolean computeSingleComponent) {
        // Each setter changes this object in place and returns it, e.g. new
        // IsolineOptions().setComputeSingleComponent(true).setViewResolution(1).
        impl.setComputeSingleComponent(computeSingleComponent);
        return this;
    }

    /**
     * Sets trade-off mode between accuracy and algorithm's execution speed.
     */

    @HybridPlus
    public IsolineOptions setIsolineQuality(IsolineQuality isolineQuality) {
        impl.setIsolineQuality(isolineQuality);
        return this;
    }
    /**
     * Sets router's view resolution.
     *
     */
    @HybridPlus
    public IsolineOptions setViewResolution(int viewResolution){
        impl.setViewResolution(viewResolution);
        return this;
    }

    /**
     * Defines trade-off mode between accuracy and algorithm's execution speed.
     */
    @HybridPlus
    public enum IsolineQuality {
        /**
         * Favours accuracy of the isolines.
         */
        BEST_QUALITY(0),

        /**
         * Favours execution speed over accuracy.
         */
        BEST_PERFORMANCE(1),

        /**
         * Balances between BEST_PERFORMANCE and BEST_QUALITY.
         */
        BALANCED(3);

        /**
         * Codes are not contiguous: BALANCED is 3 while its ordinal is 2. Pass value() to the
         * impl, never ordinal().
         */
        private int m_val;

        private IsolineQuality(int val) {
            m_val = val;
        }

        public int value() {
            return m_val;
        }
    }

}
