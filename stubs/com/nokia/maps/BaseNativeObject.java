// Stand-in for the HERE SDK's internal BaseNativeObject (not served): base of objects with a native peer; keeps the peer pointer.
package com.nokia.maps;

public abstract class BaseNativeObject {
    protected long nativeptr;

    @Override
    @SuppressWarnings("deprecation")
    protected void finalize() throws Throwable {
        super.finalize();
    }
}
