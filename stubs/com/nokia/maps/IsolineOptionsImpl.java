// Stand-in for the HERE SDK's internal IsolineOptionsImpl (not served): keeps the isoline options.
package com.nokia.maps;

import com.here.android.mpa.isoline.IsolineOptions;

import java.util.Objects;

public class IsolineOptionsImpl {
    static NativeObjectCache<IsolineOptions, IsolineOptionsImpl> cache;
    static TypeConverter<IsolineOptions, IsolineOptionsImpl> converter;

    private boolean computeSingleComponent;
    private IsolineOptions.IsolineQuality isolineQuality = IsolineOptions.IsolineQuality.BALANCED;
    private int viewResolution;

    public IsolineOptionsImpl() {
    }

    public IsolineOptionsImpl(IsolineOptions source) {
        IsolineOptionsImpl other = cache.get(source);
        computeSingleComponent = other.computeSingleComponent;
        isolineQuality = other.isolineQuality;
        viewResolution = other.viewResolution;
    }

    public static void setAccessors(NativeObjectCache<IsolineOptions, IsolineOptionsImpl> c, TypeConverter<IsolineOptions, IsolineOptionsImpl> t) {
        cache = c;
        converter = t;
    }

    public boolean getComputeSingleComponent() { return computeSingleComponent; }
    public void setComputeSingleComponent(boolean value) { computeSingleComponent = value; }
    public IsolineOptions.IsolineQuality getIsolineQuality() { return isolineQuality; }
    public void setIsolineQuality(IsolineOptions.IsolineQuality quality) { isolineQuality = quality; }
    public int getViewResolution() { return viewResolution; }
    public void setViewResolution(int resolution) { viewResolution = resolution; }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof IsolineOptionsImpl)) return false;
        IsolineOptionsImpl other = (IsolineOptionsImpl) o;
        return computeSingleComponent == other.computeSingleComponent && isolineQuality == other.isolineQuality
                && viewResolution == other.viewResolution;
    }

    @Override
    public int hashCode() {
        return Objects.hash(computeSingleComponent, isolineQuality, viewResolution);
    }
}
