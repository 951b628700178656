// Stand-in for Realm's RealmSchema class, in-memory, because Realm's native library does not
// load under Robolectric on the JVM.
package io.realm;

/** Accepts schema edits and ignores them: the in-memory store has no schema. */
public class RealmSchema {
    RealmSchema() {
    }

    public RealmObjectSchema create(String className) {
        return new RealmObjectSchema();
    }
}
