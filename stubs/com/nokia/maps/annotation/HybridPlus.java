// Stand-in for the HERE SDK's internal @HybridPlus marker annotation (not served): marks API of the hybrid-plus edition; no effect.
package com.nokia.maps.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface HybridPlus {
}
