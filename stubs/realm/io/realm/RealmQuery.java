// Stand-in for Realm's RealmQuery class, in-memory, because Realm's native library does not load
// under Robolectric on the JVM.
package io.realm;

import java.lang.reflect.Field;
import java.util.*;
import java.util.function.Predicate;

/** Filters the stored rows of one class by field values read through reflection. */
public class RealmQuery<E> {
    private final Realm.Store store;
    private final Class<E> clazz;
    private final List<Predicate<Object>> conditions = new ArrayList<>();

    RealmQuery(Realm.Store store, Class<E> clazz) {
        this.store = store;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return filter(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return filter(fieldName, value);
    }

    private RealmQuery<E> filter(String fieldName, Object value) {
        Field field = Realm.Store.field(clazz, fieldName);
        // A value of a different type from the field never matches here, where Realm throws
        // IllegalArgumentException for the mismatch.
        conditions.add(row -> Objects.equals(Realm.Store.read(field, row), value));
        return this;
    }

    public RealmResults<E> findAll() {
        RealmResults<E> results = new RealmResults<>();
        for (RealmObject row : store.rows(clazz)) {
            if (conditions.stream().allMatch(condition -> condition.test(row))) {
                results.add(clazz.cast(row));
            }
        }
        return results;
    }

    public E findFirst() {
        RealmResults<E> results = findAll();
        return results.isEmpty() ? null : results.get(0);
    }
}
