// Stand-in for Realm Java (io.realm): a small persistent object store for the JVM; see README.

package io.realm;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

/** A raw row during migration. */
public class DynamicRealmObject extends RealmObject {
    private final transient JsonObject row;

    DynamicRealmObject(JsonObject row) {
        this.row = row;
    }

    public void set(String field, Object value) {
        // A field the row lacks is added to it here, while Realm throws for a field name that does
        // not exist.
        row.add(field, value == null ? JsonNull.INSTANCE : Store.GSON.toJsonTree(value));
    }
}
