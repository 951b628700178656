// Stand-in for Realm's PrimaryKey annotation, for the in-memory Realm stand-in used because
// Realm's native library does not load under Robolectric on the JVM.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks the field whose value keys the stored row; read at run time by the stand-in store. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
