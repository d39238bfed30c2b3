// Stand-in for Realm Java (io.realm): a small persistent object store for the JVM; see README.

package io.realm;

public class RealmSchema {
    private final Store store;

    RealmSchema(Store store) {
        this.store = store;
    }

    public RealmObjectSchema get(String className) {
        // A class that is not stored gives an empty table here, while Realm returns null.
        return new RealmObjectSchema(store.rawTable(className));
    }

    public RealmObjectSchema create(String className) {
        return get(className);
    }
}
