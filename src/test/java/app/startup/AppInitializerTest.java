package app.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import androidx.startup.Initializer;
import androidx.startup.StartupException;

import com.ran.tv.AppTestBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import p2.ContentStore;
import p2.ContentStoreInitializer;

public class AppInitializerTest extends AppTestBase {

    /**
     * Shared by the test initializers, so tests that read it clear it first.
     */
    static final List<String> created = new ArrayList<>();

    /**
     * The shared dependency of Left and Right.
     */
    public static class Base implements Initializer<String> {
        @Override public String create(Context context) { created.add("base"); return "base"; }
        @Override public List<Class<? extends Initializer<?>>> dependencies() { return Collections.emptyList(); }
    }

    public static class Left implements Initializer<String> {
        @Override public String create(Context context) { created.add("left"); return "left"; }
        @Override public List<Class<? extends Initializer<?>>> dependencies() { return Arrays.asList(Base.class); }
    }

    public static class Right implements Initializer<String> {
        @Override public String create(Context context) { created.add("right"); return "right"; }
        @Override public List<Class<? extends Initializer<?>>> dependencies() { return Arrays.asList(Base.class); }
    }

    /**
     * Egg and Hen depend on each other to form a cycle.
     */
    public static class Egg implements Initializer<String> {
        @Override public String create(Context context) { return "egg"; }
        @Override public List<Class<? extends Initializer<?>>> dependencies() { return Arrays.asList(Hen.class); }
    }

    public static class Hen implements Initializer<String> {
        @Override public String create(Context context) { return "hen"; }
        @Override public List<Class<? extends Initializer<?>>> dependencies() { return Arrays.asList(Egg.class); }
    }

    private static Bundle listed(String... classes) {
        Bundle metadata = new Bundle();
        // The "androidx.startup" value marks a meta-data key as an initializer class to discover.
        for (String c : classes) metadata.putString(c, "androidx.startup");
        return metadata;
    }

    @Test
    public void appStartCreatesTheContentStore() {
        // The store comes from the manifest-listed initializer run at app start, and that same
        // object is recorded as the initializer's value.
        assertNotNull(ContentStore.getInstance().database);
        assertTrue(AppInitializer.getInstance(app).initializedValues.get(ContentStoreInitializer.class) == ContentStore.getInstance());
    }

    @Test
    public void dependenciesAreCreatedFirstAndOnce() {
        created.clear();
        // Only Left and Right are listed; Base comes in as their dependency.
        new AppInitializer(app).discoverComponents(listed(Left.class.getName(), Right.class.getName()));
        // Three, not four: Base is created once although two initializers depend on it.
        assertEquals(3, created.size());
        assertEquals("base", created.get(0));
        // The order of Left and Right is not asserted.
        assertTrue(created.containsAll(Arrays.asList("left", "right")));
    }

    @Test
    public void aCycleOrAMissingClassFailsTheStart() {
        // Both a dependency cycle and an unknown class name raise StartupException.
        assertThrows(StartupException.class, () -> new AppInitializer(app).discoverComponents(listed(Egg.class.getName())));
        assertThrows(StartupException.class, () -> new AppInitializer(app).discoverComponents(listed("app.startup.NoSuchInitializer")));
    }
}
