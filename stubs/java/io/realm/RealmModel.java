/*
 * Stand-in for the Realm database library (io.realm): no served Realm runs on a desktop JVM or
 * has the names the app uses. An in-memory store with only the members the app calls.
 */
package io.realm;

/** A class whose objects the catalog database holds. */
public interface RealmModel {
}
