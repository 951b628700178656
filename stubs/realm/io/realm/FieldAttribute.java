// Stand-in for Realm's FieldAttribute enum, in-memory, because Realm's native library does not
// load under Robolectric on the JVM.
package io.realm;

public enum FieldAttribute {
    /**
     * Only PRIMARY_KEY exists here; Realm's FieldAttribute also has INDEXED and REQUIRED.
     */
    PRIMARY_KEY
}
