// Stand-in for Realm's RealmList class, in-memory, because Realm's native library does not load
// under Robolectric on the JVM.
package io.realm;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Copy-on-write, so a worker thread can iterate while the main thread appends. Elements of a
 * stored object's list are stored on the next commit.
 */
public class RealmList<E> extends CopyOnWriteArrayList<E> {
    /**
     * Add, set and remove work at any time on a stored object's list here, where Realm's managed
     * RealmList throws IllegalStateException outside a write transaction.
     */
    public RealmList() {
    }

    /** Deletes every element from its realm (unstored ones just become invalid), then clears. */
    public boolean deleteAllFromRealm() {
        boolean any = !isEmpty();
        for (E element : this) {
            if (element instanceof RealmObject object) {
                if (object.store != null) {
                    object.deleteFromRealm();
                } else {
                    object.deleted = true;
                }
            }
        }
        clear();
        return any;
    }
}
