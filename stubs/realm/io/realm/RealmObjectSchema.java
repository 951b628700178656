// Stand-in for Realm's RealmObjectSchema class, in-memory, because Realm's native library does
// not load under Robolectric on the JVM.
package io.realm;

/** Accepts schema edits and ignores them: the in-memory store has no schema. */
public class RealmObjectSchema {
    RealmObjectSchema() {
    }

    public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
        return this;
    }

    public RealmObjectSchema setRequired(String fieldName, boolean required) {
        return this;
    }
}
