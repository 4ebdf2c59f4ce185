// Stand-in for the HERE SDK's internal NativeObjectCache (not served): gets the internal object behind a public wrapper.
package com.nokia.maps;

public interface NativeObjectCache<P, I> {
    I get(P object);
}
