/*
 * Stand-in for the Realm database library (io.realm): no served Realm runs on a desktop JVM or
 * has the names the app uses. An in-memory store with only the members the app calls.
 */
package io.realm;

import java.util.ArrayList;

/** The objects a query found, in the order they were put in. */
public class RealmResults<E> extends ArrayList<E> {
}
