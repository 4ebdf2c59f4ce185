// Stand-in for the HERE SDK's internal @HybridPlusNative marker annotation (not served): marks members used from native code; no effect.
package com.nokia.maps.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface HybridPlusNative {
}
