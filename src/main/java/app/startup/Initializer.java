package app.startup;

import android.content.Context;

import java.util.List;

/**
 * A component that is created at application start. AppInitializer creates the
 * dependencies first, then calls create with the application context.
 */
public interface Initializer<T> {

    T create(Context context);

    List<Class<? extends Initializer<?>>> dependencies();
}
