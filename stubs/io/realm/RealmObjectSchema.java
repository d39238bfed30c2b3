// Stand-in for Realm Java (io.realm): a small persistent object store for the JVM; see README.

package io.realm;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import java.util.Arrays;
import java.util.Date;

public class RealmObjectSchema {
    private final JsonArray rows;

    RealmObjectSchema(JsonArray rows) {
        this.rows = rows;
    }

    public RealmObjectSchema addField(String name, Class<?> type, FieldAttribute... attributes) {
        JsonElement value = JsonNull.INSTANCE;
        if (type.isPrimitive() || Arrays.asList(attributes).contains(FieldAttribute.REQUIRED)) {
            value = Store.GSON.toJsonTree(type == String.class ? "" : type == Boolean.class || type == boolean.class
                    ? false : type == Date.class ? new Date(0) : (Object) 0);
        }
        for (JsonElement row : rows) {
            // A field that already exists is left as it is, and PRIMARY_KEY has no effect here;
            // Realm throws when the field exists already.
            if (!row.getAsJsonObject().has(name)) row.getAsJsonObject().add(name, value);
        }
        return this;
    }

    public RealmObjectSchema transform(Function function) {
        for (JsonElement row : rows) function.apply(new DynamicRealmObject(row.getAsJsonObject()));
        return this;
    }

    public interface Function {
        void apply(DynamicRealmObject obj);
    }
}
