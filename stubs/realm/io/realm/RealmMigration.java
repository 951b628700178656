// Stand-in for Realm's RealmMigration interface, in-memory, because Realm's native library does
// not load under Robolectric on the JVM.
package io.realm;

/** Accepted by the configuration but never run: the in-memory store always starts empty. */
public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
