// Stand-in for Realm Java (io.realm): a small persistent object store for the JVM; see README.

package io.realm;

import java.util.AbstractList;
import java.util.List;

/** Live, read-only query results: the query is re-run whenever the store has changed. */
public class RealmResults<E extends RealmModel> extends AbstractList<E> {
    private final RealmQuery<E> query;
    private final String[] fields;
    private final Sort[] orders;
    private List<E> rows;
    private long seen;

    RealmResults(RealmQuery<E> query, String[] fields, Sort[] orders) {
        for (String field : fields) query.checkField(field);
        this.query = query;
        this.fields = fields.clone();
        this.orders = orders.clone();
    }

    private List<E> rows() {
        if (query.realm != null) query.realm.checkOpen();
        synchronized (query.store) {
            if (rows == null || seen != query.store.changes) {
                rows = query.run(fields, orders);
                seen = query.store.changes;
            }
            return rows;
        }
    }

    @Override
    public E get(int location) {
        return rows().get(location);
    }

    @Override
    public int size() {
        return rows().size();
    }

    public RealmResults<E> sort(String field, Sort order) {
        return sort(new String[]{field}, new Sort[]{order});
    }

    public RealmResults<E> sort(String[] fields, Sort[] orders) {
        return new RealmResults<>(query, fields, orders);
    }

    public boolean deleteAllFromRealm() {
        query.realm.checkTransaction();
        List<E> doomed = rows();
        return !doomed.isEmpty() && query.store.delete(doomed.get(0).getClass(), doomed);
    }

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        query.store.addListener(query.realm, this, listener);
    }
}
