/*
 * Stand-in for the Realm database library (io.realm): no served Realm runs on a desktop JVM or
 * has the names the app uses. An in-memory store with only the members the app calls.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.Objects;

/** A query over one class; each condition keeps the objects whose named field passes it. */
public class RealmQuery<E extends RealmModel> {

    private final RealmResults<E> results = new RealmResults<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        for (RealmModel row : realm.rows) {
            if (clazz.isInstance(row)) results.add(clazz.cast(row));
        }
    }

    public RealmQuery<E> equalTo(String field, Object value) {
        results.removeIf(row -> !Objects.equals(read(row, field), value));
        return this;
    }

    public RealmResults<E> findAll() {
        return results;
    }

    public E findFirst() {
        return results.isEmpty() ? null : results.get(0);
    }

    private static Object read(Object row, String name) {
        try {
            Field field = row.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(row);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("no field " + name + " in " + row.getClass().getName(), e);
        }
    }
}
