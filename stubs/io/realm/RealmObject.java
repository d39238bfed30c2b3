// Stand-in for Realm Java (io.realm): a small persistent object store for the JVM; see README.

package io.realm;

public abstract class RealmObject implements RealmModel {
    transient Store realm$store;

    public boolean isManaged() {
        return realm$store != null;
    }

    public <E extends RealmModel> void addChangeListener(RealmObjectChangeListener<E> listener) {
        realm$store.addListener(null, this, listener);
    }

    public void removeAllChangeListeners() {
        if (realm$store != null) realm$store.removeListeners(this);
    }
}
