// Stand-in for the HERE SDK's ViewObject (not served): base of everything shown on a map; tells user objects from proxy objects.
package com.here.android.mpa.common;

public abstract class ViewObject {
    public enum Type {
        USER_OBJECT, PROXY_OBJECT
    }

    public abstract Type getBaseType();
}
