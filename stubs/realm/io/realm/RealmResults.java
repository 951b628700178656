// Stand-in for Realm's RealmResults class, in-memory, because Realm's native library does not
// load under Robolectric on the JVM.
package io.realm;

import java.util.ArrayList;

/** A snapshot of the matching rows in insertion order; unlike Realm's, it does not update live. */
public class RealmResults<E> extends ArrayList<E> {
    RealmResults() {
    }
}
