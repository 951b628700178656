// Stand-in for Realm's RealmChangeListener interface, in-memory, because Realm's native library
// does not load under Robolectric on the JVM.
package io.realm;

public interface RealmChangeListener<T> {
    void onChange(T t);
}
