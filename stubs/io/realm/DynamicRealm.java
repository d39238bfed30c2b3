// Stand-in for Realm Java (io.realm): a small persistent object store for the JVM; see README.

package io.realm;

/** The raw rows handed to a RealmMigration. */
public class DynamicRealm {
    private final Store store;

    DynamicRealm(Store store) {
        this.store = store;
    }

    public RealmSchema getSchema() {
        return new RealmSchema(store);
    }

    public RealmQuery<DynamicRealmObject> where(String className) {
        return new RealmQuery<>(store, null, className, null);
    }
}
