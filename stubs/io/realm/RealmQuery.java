// Stand-in for Realm Java (io.realm): a small persistent object store for the JVM; see README.

package io.realm;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class RealmQuery<E extends RealmModel> {
    final Store store;
    final Realm realm;
    private final String table;
    private final Class<E> clazz;
    private final List<Object[]> conditions = new ArrayList<>();

    RealmQuery(Store store, Realm realm, String table, Class<E> clazz) {
        this.store = store;
        this.realm = realm;
        this.table = table;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String field, String value) {
        checkField(field);
        conditions.add(new Object[]{field, value, true});
        return this;
    }

    public RealmQuery<E> notEqualTo(String field, String value) {
        checkField(field);
        conditions.add(new Object[]{field, value, false});
        return this;
    }

    public RealmResults<E> findAll() {
        RealmQuery<E> copy = new RealmQuery<>(store, realm, table, clazz);
        copy.conditions.addAll(conditions);
        return new RealmResults<>(copy, new String[0], new Sort[0]);
    }

    public E findFirst() {
        List<E> rows = run(new String[0], new Sort[0]);
        return rows.isEmpty() ? null : rows.get(0);
    }

    void checkField(String field) {
        if (realm != null) realm.checkOpen();
        try {
            // getField finds only public fields here, while Realm resolves names against its
            // schema, so private model fields work there too.
            if (clazz != null) clazz.getField(field);
        } catch (NoSuchFieldException e) {
            throw new IllegalArgumentException("No field " + field + " in " + table);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    List<E> run(String[] fields, Sort[] orders) {
        if (realm != null) realm.checkOpen();
        List<E> out = new ArrayList<>();
        for (Object row : store.rows(table, clazz)) {
            boolean match = true;
            for (Object[] c : conditions) {
                match &= Objects.equals(Store.value(row, (String) c[0]), c[1]) == (Boolean) c[2];
            }
            if (match) out.add((E) row);
        }
        out.sort((a, b) -> {
            for (int i = 0; i < fields.length; i++) {
                Comparable x = (Comparable) Store.value(a, fields[i]);
                Object y = Store.value(b, fields[i]);
                int c = x == null ? (y == null ? 0 : -1) : y == null ? 1 : x.compareTo(y);
                if (c != 0) return orders[i] == Sort.DESCENDING ? -c : c;
            }
            return 0;
        });
        return out;
    }
}
