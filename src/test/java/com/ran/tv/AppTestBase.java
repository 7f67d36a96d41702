package com.ran.tv;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.PanelUrl;
import com.fenvozo.glass.GlassHomeBinder;
import com.fenvozo.glass.GlassState;
import com.sun.net.httpserver.HttpServer;

import app.startup.AppInitializer;

import io.realm.Realm;
import io.realm.RealmModel;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import p2.ContentStore;

/**
 * The app as Robolectric starts it, with a panel and provider on loopback that answer each
 * request whose address contains a key of {@link #answers}.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Keys are matched as substrings of the request's path and query, so one key can answer
     * several requests.
     */
    protected final Map<String, String> answers = new ConcurrentHashMap<>();
    /**
     * Every request, answered or not, in arrival order; the server's thread writes it while the
     * test thread reads it.
     */
    protected final List<String> requests = new CopyOnWriteArrayList<>();
    protected HttpServer panel;
    protected Context app;
    protected Realm db;

    @Before
    public void startPanel() throws IOException {
        app = RuntimeEnvironment.getApplication();
        db = ContentStore.getInstance().database;
        // Port 0 lets the system pick a free port, which server() reads back; a backlog of 0 takes
        // the system default.
        panel = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        panel.createContext("/", ex -> {
            String uri = ex.getRequestURI().toString();
            requests.add(uri);
            String body = null;
            // When several keys match, the last one iterated wins, and ConcurrentHashMap iterates
            // in no set order, so overlapping keys give an arbitrary answer.
            for (Map.Entry<String, String> e : answers.entrySet()) if (uri.contains(e.getKey())) body = e.getValue();
            byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
            // A length of -1 sends no body, so an unmatched address gets an empty 404.
            ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        panel.start();
        PanelUrl._panelUrl = server() + "/";
    }

    /** Robolectric keeps static state from one test to the next; the app's is reset here. */
    @After
    public void reset() throws Exception {
        panel.stop(0);
        AppInitializer.instance = null;
        GlassHomeBinder.heroResults = null;
        GlassHomeBinder.heroIndex = 0;
        GlassHomeBinder.heroHandler = null;
        // Only public fields are reset: non-final ones go back to false or null, so a public field
        // of another primitive type would make set throw.
        for (Field f : GlassState.class.getFields()) {
            if (!Modifier.isFinal(f.getModifiers())) f.set(null, f.getType() == boolean.class ? false : null);
        }
    }

    protected String server() {
        return "http://127.0.0.1:" + panel.getAddress().getPort();
    }

    protected void put(Class<? extends RealmModel> type, String json) throws Exception {
        db.createAllFromJson(type, new JSONArray(json));
    }

    protected void pref(String file, String key, String value) {
        app.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    protected void login(String expDate) {
        // The login points at this server; expDate goes into the JSON unescaped.
        pref("app_info", "login", "{\"url\":\"" + server() + "\",\"username\":\"demo\",\"password\":\"pw\",\"exp_date\":\"" + expDate + "\"}");
    }

    protected HomeActivity startHome() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** Runs the main looper until done holds, for background work that posts back to it. */
    protected static void await(BooleanSupplier done) throws InterruptedException {
        // Gives up after ten seconds of wall time, idling and checking every 20 ms.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
        }
        fail("timed out");
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @SuppressWarnings("unchecked")
    protected static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return (T) root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }
}
