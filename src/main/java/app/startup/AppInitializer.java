package app.startup;

import android.content.Context;
import android.os.Bundle;

import androidx.startup.Initializer;
import androidx.startup.StartupException;
import androidx.tracing.Trace;

import com.ran.tv.R;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Holds the process-wide startup graph. Each Initializer class is created at most once, and its
 * result is cached in initializedValues.
 */
public final class AppInitializer {

    /**
     * Guards access to the {@link #instance}.
     */
    public static final Object instanceLock = new Object();

    public static volatile AppInitializer instance;

    public final Context appContext;

    public final HashSet<Class<?>> discoveredClasses;

    public final HashMap<Class<?>, Object> initializedValues;

    public AppInitializer(Context context) {
        // Keeps only the application context, so the singleton never holds on to an Activity.
        appContext = context.getApplicationContext();
        discoveredClasses = new HashSet<>();
        initializedValues = new HashMap<>();
    }

    /**
     * @param context Context used to initialize a new instance of {@link AppInitializer}.
     * @return An instance of {@link AppInitializer}. The {@link Context} used to perform
     * initialization will be set to the application context associated with {@code context}.
     */
    public static AppInitializer getInstance(Context context) {
        // Double-checked locking. The volatile field makes the instance written under the lock
        // visible to threads that skip the lock.
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    instance = new AppInitializer(context);
                }
            }
        }
        return instance;
    }

    /**
     * Discovers {@link Initializer}'s within an application's metadata
     * to construct an initialization graph.
     */
    @SuppressWarnings("unchecked")
    public final void discoverComponents(Bundle metadata) {
        String startup = appContext.getString(R.string.androidx_startup);
        if (metadata != null) {
            try {
                Set<String> keys = metadata.keySet();
                for (String key : keys) {
                    String value = metadata.getString(key, null);
                    // A metadata entry counts as a component only if its value equals the
                    // androidx_startup string. Its key is then taken as a class name.
                    if (startup.equals(value)) {
                        Class<?> clazz = Class.forName(key);
                        // Classes that are not Initializers are skipped without error. An unknown
                        // class name ends in StartupException.
                        if (Initializer.class.isAssignableFrom(clazz)) {
                            discoveredClasses.add(clazz);
                        }
                    }
                }
                // One set is shared by every root, so a path leading back to any component still
                // in progress is caught.
                Set<Class<?>> initializing = new HashSet<>();
                for (Class<?> component : discoveredClasses) {
                    initialize((Class<? extends Initializer<?>>) component, initializing);
                }
            } catch (ClassNotFoundException e) {
                throw new StartupException(e);
            }
        }
    }

    /**
     * Initializes Initializer and dependencies.
     */
    public final <T> T initialize(
            Class<? extends Initializer<?>> component, Set<Class<?>> initializing) {
        boolean tracing = Trace.isEnabled();
        try {
            if (tracing) {
                Trace.beginSection(component.getSimpleName());
            }
            // A component already in the set is on the current dependency path, for example A
            // needs B and B needs A. This exception escapes as is only at the root; from a nested
            // call the caller's catch wraps it.
            if (initializing.contains(component)) {
                String message = String.format(
                        "Cannot initialize %s. Cycle detected.", component.getName()
                );
                throw new IllegalStateException(message);
            }
            Object result;
            if (!initializedValues.containsKey(component)) {
                initializing.add(component);
                try {
                    // Needs a no-argument constructor. Any failure here, in dependencies or in
                    // create is wrapped in StartupException.
                    Object current = component.getDeclaredConstructor().newInstance();
                    List<Class<? extends Initializer<?>>> dependencies =
                            ((Initializer<?>) current).dependencies();
                    if (!dependencies.isEmpty()) {
                        for (Class<? extends Initializer<?>> clazz : dependencies) {
                            if (!initializedValues.containsKey(clazz)) {
                                initialize(clazz, initializing);
                            }
                        }
                    }
                    // All dependencies are already cached when create runs.
                    result = ((Initializer<?>) current).create(appContext);
                    // Removed only on success; after a failure the component stays marked as in
                    // progress.
                    initializing.remove(component);
                    initializedValues.put(component, result);
                } catch (Throwable throwable) {
                    throw new StartupException(throwable);
                }
            }
            else {
                result = initializedValues.get(component);
            }
            @SuppressWarnings("unchecked")
            T typedResult = (T) result;
            return typedResult;
        }
        finally {
            Trace.endSection();
        }
    }
}
