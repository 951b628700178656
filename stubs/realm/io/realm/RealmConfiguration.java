// Stand-in for Realm's RealmConfiguration class, in-memory, because Realm's native library does
// not load under Robolectric on the JVM.
package io.realm;

/** Configurations with the same name share one in-memory store; version and migration are ignored. */
public class RealmConfiguration {
    final String name;

    private RealmConfiguration(String name) {
        this.name = name;
    }

    public static class Builder {
        private String name = "default.realm";

        /**
         * Null or empty names are kept here; Realm's builder throws IllegalArgumentException for
         * them.
         */
        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            return this;
        }

        public Builder migration(RealmMigration migration) {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(name);
        }
    }
}
