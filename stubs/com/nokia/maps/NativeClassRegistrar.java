// Stand-in for the HERE SDK's internal NativeClassRegistrar (not served): keeps the classes registered for native code.
package com.nokia.maps;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class NativeClassRegistrar {
    private static final Set<Class<?>> REGISTERED = new CopyOnWriteArraySet<>();

    public static void register(Class<?> type) {
        REGISTERED.add(type);
    }

    public static boolean isRegistered(Class<?> type) {
        return REGISTERED.contains(type);
    }
}
