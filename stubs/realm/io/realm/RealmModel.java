// Stand-in for Realm's RealmModel interface, in-memory, because Realm's native library does not
// load under Robolectric on the JVM.
package io.realm;

/** Marker for classes that can be stored in a Realm. */
public interface RealmModel {
}
