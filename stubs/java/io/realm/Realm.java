/*
 * Stand-in for the Realm database library (io.realm): no served Realm runs on a desktop JVM or
 * has the names the app uses. An in-memory store with only the members the app calls.
 */
package io.realm;

import android.content.Context;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/** The catalog database: objects of every class, kept in the order they were put in. */
public class Realm {

    private static Realm defaultInstance;

    final List<RealmModel> rows = new ArrayList<>();

    /** Opens the default database; in memory it starts empty with each process. */
    public static void init(Context context) {
        defaultInstance = new Realm();
    }

    public static Realm getDefaultInstance() {
        return defaultInstance;
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    /** Puts in one object of the class per JSON object, its fields read by name. */
    public <E extends RealmModel> void createAllFromJson(Class<E> clazz, JSONArray json) throws JSONException {
        Gson gson = new Gson();
        for (int i = 0; i < json.length(); i++) {
            // Realm requires a write transaction here; this stub needs none.
            rows.add(gson.fromJson(json.getJSONObject(i).toString(), clazz));
        }
    }
}
