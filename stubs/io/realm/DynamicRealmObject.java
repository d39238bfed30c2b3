// Stand-in for Realm Java (io.realm): a small persistent object store for the JVM; see README.

package io.realm;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/** A raw row during migration. Numbers read back as Long or Double (dates as epoch millis). */
public class DynamicRealmObject extends RealmObject {
    private final transient JsonObject row;

    DynamicRealmObject(JsonObject row) {
        this.row = row;
    }

    public void set(String field, Object value) {
        row.add(field, value == null ? JsonNull.INSTANCE : Store.GSON.toJsonTree(value));
    }

    @SuppressWarnings("unchecked")
    public <E> E get(String field) {
        JsonElement e = row.get(field);
        if (e == null || e.isJsonNull()) return null;
        if (!e.isJsonPrimitive()) return (E) e;
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isBoolean()) return (E) Boolean.valueOf(p.getAsBoolean());
        if (!p.isNumber()) return (E) p.getAsString();
        double d = p.getAsDouble();
        return (E) (d == Math.rint(d) && Math.abs(d) < 1e15 ? (Object) p.getAsLong() : (Object) d);
    }
}
