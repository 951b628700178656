// Stand-in for Realm's Realm class, in-memory, because Realm's native library does not load
// under Robolectric on the JVM.
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A handle on the in-memory store of one configuration name. Every instance of that name, on
 * any thread, shares one store for the life of the process. Stored objects are the app's own
 * instances, so there is no per-thread isolation and no rollback.
 */
public class Realm {
    private static final Map<String, Store> STORES = new HashMap<>();
    private static volatile RealmConfiguration defaultConfiguration;

    private final Store store;

    public interface Transaction {
        void execute(Realm realm);
    }

    private Realm(Store store) {
        this.store = store;
    }

    /**
     * Does nothing here, and nothing checks that it ran; Realm's init loads the native library and
     * must come before any RealmConfiguration is built.
     */
    public static void init(Context context) {
    }

    /**
     * Returns a fresh handle on every call and counts nothing, unlike Realm, which caches one
     * instance per thread and keeps its file open until each getInstance is matched by close().
     */
    public static Realm getInstance(RealmConfiguration configuration) {
        synchronized (STORES) {
            return new Realm(STORES.computeIfAbsent(configuration.name, name -> new Store()));
        }
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration configuration = defaultConfiguration;
        if (configuration == null) {
            throw new IllegalStateException("No default RealmConfiguration was found. Call setDefaultConfiguration() first");
        }
        return getInstance(configuration);
    }

    /** Nothing to release: the store stays in memory for the life of the process. */
    public void close() {
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(store, clazz);
    }

    /** Waits while another thread holds the store's write transaction. */
    public void beginTransaction() {
        store.begin();
    }

    /** Stores new RealmList elements, then calls the change listeners. */
    public void commitTransaction() {
        store.commit();
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (Throwable e) {
            // Realm would roll the transaction's changes back here; this only releases the writer,
            // so rows put, changed or deleted before the throw remain.
            store.cancel();
            throw e;
        }
        commitTransaction();
    }

    /** Stores the object itself, or copies its fields into the stored row with the same key. */
    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        // A class with no @PrimaryKey field is keyed by the object itself, so each such object
        // becomes a new row, where Realm throws IllegalArgumentException; a RealmModel that is not
        // a RealmObject fails this cast.
        return (E) store.put((RealmObject) object);
    }

    public void delete(Class<? extends RealmModel> clazz) {
        store.deleteAll(clazz);
    }

    /** One table per model class, each keyed by @PrimaryKey value (or the object) in insertion order. */
    static final class Store {
        private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<>();
        private final Map<Class<?>, LinkedHashMap<Object, RealmObject>> tables = new HashMap<>();
        private Thread writer;

        synchronized void begin() {
            if (writer == Thread.currentThread()) {
                throw new IllegalStateException("The Realm is already in a write transaction");
            }
            while (writer != null) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new IllegalStateException(e);
                }
            }
            writer = Thread.currentThread();
        }

        void commit() {
            List<RealmObject> observed = new ArrayList<>();
            synchronized (this) {
                checkInTransaction();
                storeListElements();
                writer = null;
                notifyAll();
                // Every row that has listeners is collected, changed or not, so its listeners fire
                // after any commit on this store, where Realm calls an object's listener only when
                // that object changed.
                for (Map<Object, RealmObject> table : tables.values()) {
                    for (RealmObject row : table.values()) {
                        if (!row.listeners.isEmpty()) {
                            observed.add(row);
                        }
                    }
                }
            }
            for (RealmObject row : observed) {
                row.notifyListeners();
            }
        }

        /** Ends this thread's transaction, if any; changes already made stay. */
        synchronized void cancel() {
            if (writer == Thread.currentThread()) {
                writer = null;
                notifyAll();
            }
        }

        synchronized RealmObject put(RealmObject object) {
            checkInTransaction();
            RealmObject stored = add(object);
            storeListElements();
            return stored;
        }

        /**
         * RealmLists that still hold the removed object keep it until the next put, deleteAll or
         * commit prunes it, whereas Realm drops a deleted object from every list at once.
         */
        synchronized void remove(RealmObject object) {
            checkInTransaction();
            Map<Object, RealmObject> table = tables.get(object.getClass());
            if (table != null) {
                table.remove(keyOf(object), object);
            }
            object.store = null;
            object.deleted = true;
        }

        synchronized void deleteAll(Class<?> clazz) {
            checkInTransaction();
            Map<Object, RealmObject> table = tables.remove(clazz);
            if (table != null) {
                for (RealmObject row : table.values()) {
                    row.store = null;
                    row.deleted = true;
                }
            }
            storeListElements();
        }

        synchronized List<RealmObject> rows(Class<?> clazz) {
            Map<Object, RealmObject> table = tables.get(clazz);
            return table == null ? new ArrayList<>() : new ArrayList<>(table.values());
        }

        private void checkInTransaction() {
            if (writer != Thread.currentThread()) {
                throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
            }
        }

        private RealmObject add(RealmObject object) {
            if (object.deleted) {
                throw new IllegalArgumentException("Only valid objects can be copied into Realm.");
            }
            if (object.store == this) {
                return object;
            }
            Map<Object, RealmObject> table = tables.computeIfAbsent(object.getClass(), c -> new LinkedHashMap<>());
            Object key = keyOf(object);
            RealmObject existing = table.get(key);
            if (existing == null) {
                table.put(key, object);
                object.store = this;
                return object;
            }
            for (Field field : fields(object.getClass())) {
                try {
                    field.set(existing, field.get(object));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
            return existing;
        }

        /** Drops deleted elements from stored objects' RealmLists and stores the new ones. */
        @SuppressWarnings("unchecked")
        private void storeListElements() {
            Deque<RealmObject> work = new ArrayDeque<>();
            for (Map<Object, RealmObject> table : tables.values()) {
                work.addAll(table.values());
            }
            while (!work.isEmpty()) {
                RealmObject owner = work.pop();
                for (Field field : fields(owner.getClass())) {
                    if (!RealmList.class.isAssignableFrom(field.getType())) {
                        continue;
                    }
                    RealmList<Object> list = (RealmList<Object>) read(field, owner);
                    for (int i = 0; list != null && i < list.size(); i++) {
                        if (!(list.get(i) instanceof RealmObject element)) {
                            continue;
                        }
                        if (element.deleted) {
                            list.remove(i--);
                        } else if (element.store != this) {
                            RealmObject stored = add(element);
                            if (stored != element) {
                                list.set(i, stored);
                            }
                            work.push(stored);
                        }
                    }
                }
            }
        }

        private static Object keyOf(RealmObject object) {
            for (Field field : fields(object.getClass())) {
                if (field.isAnnotationPresent(PrimaryKey.class)) {
                    return read(field, object);
                }
            }
            return object;
        }

        /** The instance fields of a model class and its superclasses, up to RealmObject. */
        static List<Field> fields(Class<?> clazz) {
            return FIELDS.computeIfAbsent(clazz, c -> {
                List<Field> fields = new ArrayList<>();
                for (Class<?> k = c; k != null && k != RealmObject.class && k != Object.class; k = k.getSuperclass()) {
                    for (Field field : k.getDeclaredFields()) {
                        if (!Modifier.isStatic(field.getModifiers())) {
                            field.setAccessible(true);
                            fields.add(field);
                        }
                    }
                }
                return fields;
            });
        }

        static Field field(Class<?> clazz, String name) {
            for (Field field : fields(clazz)) {
                if (field.getName().equals(name)) {
                    return field;
                }
            }
            throw new IllegalArgumentException("Invalid query: field '" + name + "' not found in class '" + clazz.getSimpleName() + "'.");
        }

        static Object read(Field field, Object object) {
            try {
                return field.get(object);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
