// Part of the stand-in for Realm: the in-memory object store shared by every Realm opened on one sync partition.
// When a Realm is opened with waitForInitialRemoteData and no other Realm of the partition is open, the partition is
// downloaded from the server: HTTP POST of {"partition":"<hex id>"} to <baseUrl>realm/sync, whose reply maps each
// model class's simple name (a class of com.velranex.trackd.Realm.Models) to an array of its objects. The reply
// replaces the store's content; objects sharing a @PrimaryKey value keep the last one.
package io.realm;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

import org.bson.types.ObjectId;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

final class RealmStore {

    private static final String TAG = "RealmStore";
    static final String MODEL_PACKAGE = "com.velranex.trackd.Realm.Models";
    private static final Map<String, RealmStore> PARTITIONS = new HashMap<>();

    static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(ObjectId.class, new ObjectIdAdapter().nullSafe())
            .registerTypeAdapter(Date.class, new DateAdapter().nullSafe())
            .serializeNulls()
            .create();

    private final String partition;
    Map<Class<?>, List<Object>> objects = new LinkedHashMap<>();
    private int openCount;

    private RealmStore(String partition) {
        this.partition = partition;
    }

    static synchronized RealmStore forPartition(String partition) {
        RealmStore store = PARTITIONS.get(partition);
        if (store == null) {
            store = new RealmStore(partition);
            PARTITIONS.put(partition, store);
        }
        return store;
    }

    /** Opens the store for one more Realm; downloads first when asked to and no other Realm has it open. */
    synchronized void open(String baseUrl, boolean download) {
        if (openCount == 0 && download) {
            try {
                replaceWith(fetch(baseUrl));
            } catch (IOException | RuntimeException e) {
                throw new IllegalStateException("Could not download the initial data of partition " + partition, e);
            }
        }
        openCount++;
    }

    synchronized void release() {
        openCount--;
    }

    private JsonObject fetch(String baseUrl) throws IOException {
        String base = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
        HttpURLConnection connection = (HttpURLConnection) new URL(base + "realm/sync").openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            JsonObject body = new JsonObject();
            body.addProperty("partition", partition);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("realm/sync answered HTTP " + code);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[8192];
                int n;
                while ((n = in.read(chunk)) > 0) {
                    buffer.write(chunk, 0, n);
                }
                return JsonParser.parseString(new String(buffer.toByteArray(), StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } finally {
            connection.disconnect();
        }
    }

    private void replaceWith(JsonObject reply) {
        Map<Class<?>, List<Object>> fresh = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> entry : reply.entrySet()) {
            Class<?> model;
            try {
                model = Class.forName(MODEL_PACKAGE + "." + entry.getKey());
            } catch (ClassNotFoundException e) {
                Log.w(TAG, "no model class named " + entry.getKey() + "; skipped");
                continue;
            }
            RealmClass realmClass = model.getAnnotation(RealmClass.class);
            if (!RealmObject.class.isAssignableFrom(model) || (realmClass != null && realmClass.embedded())) {
                Log.w(TAG, entry.getKey() + " is not a top-level model class; skipped");
                continue;
            }
            if (!entry.getValue().isJsonArray()) {
                throw new JsonParseException(entry.getKey() + " must be an array");
            }
            Field key = primaryKey(model);
            Map<Object, Object> byKey = new LinkedHashMap<>();
            List<Object> list = new ArrayList<>();
            for (JsonElement element : entry.getValue().getAsJsonArray()) {
                Object object = GSON.fromJson(element, model);
                Object id = key != null ? read(key, object) : null;
                if (id != null) {
                    byKey.put(id, object);
                } else {
                    list.add(object);
                }
            }
            list.addAll(byKey.values());
            fresh.put(model, list);
        }
        objects = fresh;
    }

    synchronized List<Object> of(Class<?> model) {
        List<Object> list = objects.get(model);
        return list != null ? new ArrayList<>(list) : new ArrayList<>();
    }

    synchronized Collection<Class<?>> classes() {
        return new ArrayList<>(objects.keySet());
    }

    synchronized Map<Class<?>, List<Object>> snapshot() {
        Map<Class<?>, List<Object>> copy = new LinkedHashMap<>();
        for (Map.Entry<Class<?>, List<Object>> e : objects.entrySet()) {
            copy.put(e.getKey(), new ArrayList<>(e.getValue()));
        }
        return copy;
    }

    synchronized void restore(Map<Class<?>, List<Object>> snapshot) {
        objects = snapshot;
    }

    synchronized void clear() {
        objects = new LinkedHashMap<>();
    }

    // ---- reflection helpers used by queries, sorting and the dynamic schema ----

    private static final Map<String, Field> FIELDS = Collections.synchronizedMap(new HashMap<String, Field>());

    static Field field(Class<?> type, String name) {
        String cacheKey = type.getName() + "#" + name;
        Field cached = FIELDS.get(cacheKey);
        if (cached != null) {
            return cached;
        }
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                FIELDS.put(cacheKey, f);
                return f;
            } catch (NoSuchFieldException ignored) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException("Invalid query: field '" + name + "' not found in class '" + type.getSimpleName() + "'.");
    }

    static Object read(Field field, Object target) {
        try {
            return field.get(target);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static Field primaryKey(Class<?> model) {
        for (Class<?> c = model; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.isAnnotationPresent(PrimaryKey.class)) {
                    f.setAccessible(true);
                    return f;
                }
            }
        }
        return null;
    }

    /** Every value reached by a dotted field path, looking through lists and dictionary values on the way. */
    static List<Object> values(Object root, String path) {
        List<Object> out = new ArrayList<>();
        collect(root, path.split("\\."), 0, out);
        return out;
    }

    static Object firstValue(Object root, String path) {
        List<Object> found = values(root, path);
        return found.isEmpty() ? null : found.get(0);
    }

    private static void collect(Object node, String[] parts, int index, List<Object> out) {
        if (index == parts.length) {
            out.add(node);
            return;
        }
        if (node == null) {
            return;
        }
        if (node instanceof Map) {
            for (Object value : ((Map<?, ?>) node).values()) {
                collect(value, parts, index, out);
            }
        } else if (node instanceof Collection) {
            for (Object element : (Collection<?>) node) {
                collect(element, parts, index, out);
            }
        } else {
            collect(read(field(node.getClass(), parts[index]), node), parts, index + 1, out);
        }
    }

    /** ObjectId as its 24-digit hex string. */
    private static final class ObjectIdAdapter extends TypeAdapter<ObjectId> {
        @Override
        public void write(JsonWriter out, ObjectId value) throws IOException {
            out.value(value.toHexString());
        }

        @Override
        public ObjectId read(JsonReader in) throws IOException {
            return new ObjectId(in.nextString());
        }
    }

    /** Dates are written as ISO-8601 UTC strings and read from ISO-8601 strings or epoch milliseconds. */
    private static final class DateAdapter extends TypeAdapter<Date> {
        private static final String[] PATTERNS = {"yyyy-MM-dd'T'HH:mm:ss.SSSX", "yyyy-MM-dd'T'HH:mm:ssX", "yyyy-MM-dd"};

        @Override
        public void write(JsonWriter out, Date value) throws IOException {
            SimpleDateFormat format = new SimpleDateFormat(PATTERNS[0], Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            out.value(format.format(value));
        }

        @Override
        public Date read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NUMBER) {
                return new Date(in.nextLong());
            }
            String text = in.nextString();
            for (String pattern : PATTERNS) {
                SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                try {
                    return format.parse(text);
                } catch (ParseException ignored) {
                    // try the next pattern
                }
            }
            throw new JsonParseException("not an ISO-8601 date: " + text);
        }
    }
}
