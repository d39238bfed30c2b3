// Stand-in for Realm Java (io.realm): a small persistent object store for the JVM; see README.

package io.realm;

import android.content.Context;
import java.io.Closeable;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** A handle on a store. Instances are cheap; all handles on one file share the same objects. */
public class Realm implements Closeable {
    private static volatile File filesDir;
    private static volatile RealmConfiguration defaultConfiguration;
    private final Store store;
    private boolean closed;
    private boolean inTransaction;

    private Realm(Store store) {
        this.store = store;
    }

    public static void init(Context context) {
        filesDir = context.getFilesDir();
        defaultConfiguration = new RealmConfiguration.Builder().build();
    }

    static File filesDir() {
        if (filesDir == null) throw new IllegalStateException("The store has no folder yet: init comes first");
        return filesDir;
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    /**
     * Each call opens a new handle, and close ends only that one; Realm caches one instance per
     * thread and counts references, so it is really closed only at the last close.
     */
    public static Realm getDefaultInstance() {
        if (defaultConfiguration == null) throw new IllegalStateException("No store is set up: init comes first");
        return new Realm(Store.open(defaultConfiguration));
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(store, this, clazz.getSimpleName(), clazz);
    }

    public void beginTransaction() {
        checkOpen();
        if (inTransaction) throw new IllegalStateException("This handle is writing already");
        store.writeLock.lock();
        inTransaction = true;
    }

    public void commitTransaction() {
        checkTransaction();
        try {
            store.commit();
            store.notifyListeners();
        } finally {
            inTransaction = false;
            store.writeLock.unlock();
        }
    }

    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        checkTransaction();
        // The row is matched on a public field named id, with no primary key declaration needed;
        // Realm throws for a class that has no primary key.
        return store.insertOrUpdate(object);
    }

    public <E extends RealmModel> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        List<E> out = new ArrayList<>();
        for (E object : objects) out.add(copyToRealmOrUpdate(object));
        return out;
    }

    public <E extends RealmModel> E copyFromRealm(E object) {
        checkOpen();
        // Any object is copied here, managed or not, while Realm rejects unmanaged objects.
        return store.detach(object);
    }

    public <E extends RealmModel> E createObject(Class<E> clazz, Object primaryKeyValue) {
        checkTransaction();
        return store.create(clazz, primaryKeyValue);
    }

    /** Drops the results listeners added through this instance; ends an open transaction (no rollback). */
    @Override
    public void close() {
        if (closed) return;
        closed = true;
        store.removeListeners(this);
        if (inTransaction && store.writeLock.isHeldByCurrentThread()) store.writeLock.unlock();
    }

    void checkOpen() {
        // Only the closed flag is checked here; Realm also throws when a handle is used from a
        // thread other than the one that opened it.
        if (closed) throw new IllegalStateException("This handle is closed");
    }

    void checkTransaction() {
        checkOpen();
        if (!inTransaction) throw new IllegalStateException("Writes need beginTransaction first");
    }
}
