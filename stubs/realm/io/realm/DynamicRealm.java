// Stand-in for Realm's DynamicRealm class, in-memory, because Realm's native library does not
// load under Robolectric on the JVM.
package io.realm;

/** Only handed to a migration, which the stand-in never runs. */
public class DynamicRealm {
    private final RealmSchema schema = new RealmSchema();

    DynamicRealm() {
    }

    public RealmSchema getSchema() {
        return schema;
    }
}
