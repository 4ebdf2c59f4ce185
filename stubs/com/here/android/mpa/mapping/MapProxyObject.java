// Stand-in for the HERE SDK's MapProxyObject (not served): base of objects the map itself shows (such as traffic events).
package com.here.android.mpa.mapping;

import com.here.android.mpa.common.ViewObject;

public abstract class MapProxyObject extends ViewObject {
    public enum Type {
        TRAFFIC_EVENT
    }

    @Override
    public ViewObject.Type getBaseType() {
        return ViewObject.Type.PROXY_OBJECT;
    }

    public abstract Type getType();
}
