// Stand-in for Realm's RealmObject class, in-memory, because Realm's native library does not
// load under Robolectric on the JVM.
package io.realm;

import android.os.Handler;
import android.os.Looper;

import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base class of stored models. The store keeps the instance itself, so a "managed" object is
 * the same object the app created. Fields are transient so Gson skips them.
 */
public abstract class RealmObject implements RealmModel {
    transient volatile Realm.Store store;
    transient volatile boolean deleted;
    final transient List<Registration> listeners = new CopyOnWriteArrayList<>();

    private record Registration(RealmChangeListener<?> listener, Handler handler) {
    }

    /** True unless the object was deleted from its realm. */
    public final boolean isValid() {
        // Closing the realm never makes the object invalid here, unlike Realm, where a managed
        // object is no longer valid once its realm is closed.
        return !deleted;
    }

    public final void deleteFromRealm() {
        Realm.Store current = store;
        if (current == null) {
            throw new IllegalStateException("Object is not stored in a Realm, or was deleted.");
        }
        current.remove(this);
    }

    /**
     * Called after every committed transaction on the object's store while the object is valid,
     * on the registering thread's Looper, or directly when that thread has none.
     */
    public final <E extends RealmModel> void addChangeListener(RealmChangeListener<E> listener) {
        if (store == null) {
            throw new IllegalArgumentException("Only managed RealmObjects can be observed");
        }
        // Realm throws IllegalStateException when the thread has no Looper; here the listener is
        // kept and later called on the committing thread.
        Looper looper = Looper.myLooper();
        listeners.add(new Registration(listener, looper == null ? null : new Handler(looper)));
    }

    @SuppressWarnings("unchecked")
    final void notifyListeners() {
        for (Registration registration : listeners) {
            Runnable call = () -> {
                if (!deleted) {
                    ((RealmChangeListener<Object>) registration.listener()).onChange(this);
                }
            };
            if (registration.handler() == null) {
                call.run();
            } else {
                registration.handler().post(call);
            }
        }
    }
}
