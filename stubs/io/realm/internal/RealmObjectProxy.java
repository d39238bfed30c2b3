// Stand-in for Realm Java (io.realm): a small persistent object store for the JVM; see README.

package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
