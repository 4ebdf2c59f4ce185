// Stand-in for the HERE SDK's internal TypeConverter (not served): turns an internal object into its public wrapper.
package com.nokia.maps;

public interface TypeConverter<P, I> {
    P convert(I object);
}
