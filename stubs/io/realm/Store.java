// Stand-in for Realm Java (io.realm): a small persistent object store for the JVM; see README.

package io.realm;

import android.os.Handler;
import android.os.Looper;
import com.google.gson.*;
import java.io.*;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

/** One database file: its rows (raw JSON until a class is first used), write lock and listeners. */
final class Store {
    static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(Date.class, (JsonSerializer<Date>) (date, t, c) -> new JsonPrimitive(date.getTime()))
            .registerTypeAdapter(Date.class, (JsonDeserializer<Date>) (json, type, c) -> new Date(json.getAsLong()))
            .create();
    private static final Map<String, Store> STORES = new HashMap<>();

    final ReentrantLock writeLock = new ReentrantLock();
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private final Map<String, JsonArray> raw = new TreeMap<>();
    private final Map<String, List<Object>> tables = new TreeMap<>();
    private final File file;
    private final long version;
    long changes;

    static Store open(RealmConfiguration config) {
        synchronized (STORES) {
            return STORES.computeIfAbsent(config.file.getAbsolutePath(), path -> new Store(config));
        }
    }

    private Store(RealmConfiguration config) {
        file = config.file;
        version = config.schemaVersion;
        if (file.exists()) {
            JsonObject root;
            try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
                root = new JsonParser().parse(in).getAsJsonObject();
            } catch (IOException | RuntimeException e) {
                // A file that cannot be read gives IllegalStateException here, while Realm throws
                // RealmFileException.
                throw new IllegalStateException("Cannot read Realm file " + file, e);
            }
            long old = root.get("version").getAsLong();
            for (Map.Entry<String, JsonElement> e : root.getAsJsonObject("tables").entrySet()) {
                raw.put(e.getKey(), e.getValue().getAsJsonArray());
            }
            if (old > version) throw new IllegalArgumentException("The file has a newer schema version: " + old);
            // Only the version numbers are compared here, and a missing migration gives
            // IllegalStateException; Realm also notices a changed model and throws
            // RealmMigrationNeededException.
            if (old < version && config.migration == null) throw new IllegalStateException("Migration needed: " + old);
            if (old < version) config.migration.migrate(new DynamicRealm(this), old, version);
        }
        save();
    }

    synchronized JsonArray rawTable(String name) {
        return raw.computeIfAbsent(name, n -> new JsonArray());
    }

    private synchronized List<Object> table(Class<?> clazz) {
        List<Object> rows = tables.get(clazz.getSimpleName());
        if (rows == null) {
            rows = new ArrayList<>();
            for (JsonElement e : rawTable(clazz.getSimpleName())) rows.add(attach(GSON.fromJson(e, clazz)));
            raw.remove(clazz.getSimpleName());
            tables.put(clazz.getSimpleName(), rows);
        }
        return rows;
    }

    synchronized List<Object> rows(String table, Class<?> clazz) {
        if (clazz != null) return new ArrayList<>(table(clazz));
        List<Object> out = new ArrayList<>();
        for (JsonElement e : rawTable(table)) out.add(new DynamicRealmObject(e.getAsJsonObject()));
        return out;
    }

    private Object find(Class<?> clazz, Object id) {
        for (Object row : table(clazz)) if (Objects.equals(value(row, "id"), id)) return row;
        return null;
    }

    @SuppressWarnings("unchecked")
    synchronized <E> E insertOrUpdate(E object) {
        E copy = detach(object);
        Object existing = find(object.getClass(), value(copy, "id"));
        // Writes change the shared in-memory rows at once, so every handle sees them before commit
        // and nothing undoes them; Realm keeps uncommitted writes inside the transaction.
        changes++;
        if (existing == null) {
            table(object.getClass()).add(attach(copy));
            return copy;
        }
        try {
            for (Field f : fields(object.getClass())) f.set(existing, f.get(copy));
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return (E) attach(existing);
    }

    synchronized <E> E create(Class<E> clazz, Object id) {
        if (find(clazz, id) != null) throw new IllegalArgumentException("A row with id " + id + " is stored already");
        try {
            E object = clazz.getDeclaredConstructor().newInstance();
            clazz.getField("id").set(object, id);
            table(clazz).add(attach(object));
            changes++;
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("No new " + clazz.getName() + " row: " + id, e);
        }
    }

    @SuppressWarnings("unchecked")
    synchronized <E> E detach(E object) {
        return (E) GSON.fromJson(GSON.toJsonTree(object), object.getClass());
    }

    synchronized boolean delete(Class<?> clazz, Collection<?> rows) {
        Set<Object> doomed = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
        doomed.addAll(rows);
        changes++;
        return table(clazz).removeIf(doomed::contains);
    }

    synchronized void commit() {
        changes++;
        save();
    }

    /**
     * Every commit rewrites the whole store as one JSON document through a temporary file, while
     * Realm keeps a binary file of its own format.
     */
    private void save() {
        JsonObject all = new JsonObject();
        for (Map.Entry<String, JsonArray> e : raw.entrySet()) all.add(e.getKey(), e.getValue());
        for (Map.Entry<String, List<Object>> e : tables.entrySet()) {
            JsonArray rows = new JsonArray();
            for (Object row : e.getValue()) rows.add(GSON.toJsonTree(attach(row)));
            all.add(e.getKey(), rows);
        }
        JsonObject root = new JsonObject();
        root.addProperty("version", version);
        root.add("tables", all);
        File tmp = new File(file.getPath() + ".tmp");
        file.getAbsoluteFile().getParentFile().mkdirs();
        try {
            try (Writer out = new OutputStreamWriter(new FileOutputStream(tmp), StandardCharsets.UTF_8)) {
                GSON.toJson(root, out);
            }
            Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write Realm file " + file, e);
        }
    }

    /** Marks an object and the objects in its fields and lists managed; null lists become empty. */
    private Object attach(Object object) {
        // Managed objects stay plain Java objects whose fields can be set with no transaction
        // open, while Realm throws IllegalStateException when a managed object is changed outside
        // a write transaction.
        if (!(object instanceof RealmObject)) return object;
        ((RealmObject) object).realm$store = this;
        try {
            for (Field f : fields(object.getClass())) {
                if (f.get(object) == null && f.getType() == RealmList.class) f.set(object, new RealmList<Object>());
                Object v = attach(f.get(object));
                if (v instanceof RealmList) for (Object item : (RealmList<?>) v) attach(item);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return object;
    }

    private static List<Field> fields(Class<?> clazz) {
        List<Field> out = new ArrayList<>();
        for (Class<?> c = clazz; c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers())) continue;
                f.setAccessible(true);
                out.add(f);
            }
        }
        return out;
    }

    static Object value(Object row, String field) {
        try {
            return row.getClass().getField(field).get(row);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("No field " + field, e);
        }
    }

    private synchronized JsonElement snapshot(Object target) {
        for (Object row : table(target.getClass())) if (row == target) return GSON.toJsonTree(target);
        return JsonNull.INSTANCE;
    }

    void addListener(Realm owner, Object target, Object callback) {
        if (Looper.myLooper() == null) throw new IllegalStateException("Listeners need a thread with a Looper");
        Listener l = new Listener(owner, new Handler(Looper.myLooper()), target, callback);
        if (!(target instanceof RealmResults)) l.snapshot = snapshot(target);
        listeners.add(l);
    }

    void removeListeners(Object ownerOrTarget) {
        listeners.removeIf(l -> l.owner == ownerOrTarget || l.target == ownerOrTarget);
    }

    /** Called by the committing thread while it still holds the write lock. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    void notifyListeners() {
        for (final Listener l : listeners) {
            final JsonElement after = l.target instanceof RealmResults ? null : snapshot(l.target);
            if (after != null && after.equals(l.snapshot)) continue;
            l.snapshot = after;
            l.handler.post(() -> {
                if (!listeners.contains(l)) return;
                if (after == null) ((RealmChangeListener) l.callback).onChange(l.target);
                else ((RealmObjectChangeListener) l.callback).onChange((RealmModel) l.target, new ObjectChangeSet() { });
            });
        }
    }

    private static final class Listener {
        final Realm owner;
        final Handler handler;
        final Object target;
        final Object callback;
        JsonElement snapshot;

        Listener(Realm owner, Handler handler, Object target, Object callback) {
            this.owner = owner;
            this.handler = handler;
            this.target = target;
            this.callback = callback;
        }
    }
}
