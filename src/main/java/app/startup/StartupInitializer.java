/*
 * Finds Initializer classes named in a metadata bundle and creates each one once, depth-first
 * through its dependencies. One shared instance is made lazily under instanceLock.
 * initializedComponents caches every result by class, so a dependency shared by several components
 * is created once. The inProgress set passed through the recursion detects dependency cycles.
 */
package app.startup;

import android.content.Context;
import android.os.Bundle;
import android.os.Trace;

import androidx.startup.Initializer;
import androidx.startup.StartupException;

import de.calrenix.poibase.R;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class StartupInitializer {

    public final HashSet<Class> discoveredClasses;


    public final HashMap<Class, Object> initializedComponents;

    public final Context appContext;


    /**
     * Double-checked locking: the volatile field lets later callers skip the lock, and the context
     * is used only by the first call.
     */
    public static StartupInitializer getInstance(Context context) {
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    instance = new StartupInitializer(context);
                }
            }
        }
        return instance;
    }


    public static volatile StartupInitializer instance;
    public static final Object instanceLock = new Object();

    public StartupInitializer(Context context) {
        // Keeps the application context, so passing an activity does not hold a reference to that
        // activity.
        appContext = context.getApplicationContext();
        discoveredClasses = new HashSet<>();
        initializedComponents = new HashMap<>();
    }


    /**
     * Initializes every component whose metadata entry holds the startup provider value.
     */
    public final void discoverComponents(Bundle metadata) {
        String providerKey = appContext.getString(R.string.androidx_startup);
        if(metadata != null) {
            try
            {
                HashSet<Class<?>> componentsInProgress = new HashSet<>();
                Set<String> keys = metadata.keySet();
                for (String key : keys) {
                    String value = metadata.getString(key, null);
                    // Only keys whose value equals the provider string count; a key that is not a
                    // loadable class name throws ClassNotFoundException, wrapped in
                    // StartupException, and loadable classes that are not Initializers are
                    // skipped.
                    if(providerKey.equals(value)) {
                        Class<?> clazz = Class.forName(key);
                        if(Initializer.class.isAssignableFrom(clazz)) {
                            discoveredClasses.add(clazz);
                        }
                    }
                }
                // The set also keeps classes found by earlier calls; those return their cached
                // results without creating anything.
                for (Class component : discoveredClasses) {
                    initializeComponent(component, componentsInProgress);
                }
            }
            catch(ClassNotFoundException e) {
                throw new StartupException(e);
            }
        }
    }



    public final Object initializeComponent(Class component, HashSet<Class<?>> inProgress) {
        try {
            if (androidx.tracing.Trace.isEnabled()) {
                Trace.beginSection(component.getSimpleName());
            }
            // Reaching a class that is still in progress means a dependency cycle. The caller's
            // catch wraps this exception in StartupException.
            if (inProgress.contains(component)) {
                String message = String.format("Cannot initialize %s. Cycle detected.",
                        component.getName());
                throw new IllegalStateException(message);
            }
            Object result;
            if (!initializedComponents.containsKey(component)) {
                // Marked before its dependencies run: if A depends on B and B on A, the recursion
                // reaches A while it is still marked and throws.
                inProgress.add(component);
                try {
                    // Each component needs a no-argument constructor; a failure here is wrapped in
                    // StartupException.
                    Object instance = component.getDeclaredConstructor().newInstance();
                    Initializer initializer = (Initializer) instance;
                    List<Class<?>> dependencies = initializer.dependencies();
                    if (!dependencies.isEmpty()) {
                        for (Class<?> dependency : dependencies) {
                            // Dependencies are created first but their results are not passed to
                            // create; they are only cached.
                            if (!initializedComponents.containsKey(dependency)) {
                                initializeComponent(dependency, inProgress);
                            }
                        }
                    }
                    result = initializer.create(appContext);
                    // The mark is cleared only on success, so a failing component stays in the
                    // in-progress set.
                    inProgress.remove(component);
                    initializedComponents.put(component, result);
                } catch (Throwable throwable) {
                    throw new StartupException(throwable);
                }
            } else {
                // A cached component returns its earlier result, and create is not called again.
                result = initializedComponents.get(component);
            }
            return result;
        } finally {
            // Runs on every exit, including the cycle exception and wrapped failures.
            Trace.endSection();
        }
    }
}
