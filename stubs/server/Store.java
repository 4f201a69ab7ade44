// Stand-in for the app's backend: the in-memory state of the stand-in server, seeded from
// stubs/server/seed.json, with the lookups, id and time helpers the endpoints share.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds the seed collections (client, sites, users, ...) and the collections the app fills
 * (reports, drafts, issues, workflows, messages, chats, stock movements, check-ins, blobs ...).
 * Times are kept as the server's time text, ISO-8601 UTC (SERVER_TIME); workflow stamps carry
 * milliseconds (SERVER_STAMP).
 */
class Store {

    /** The server's time format for records (the app reads it with Global.svtimeFormat1). */
    static final String SERVER_TIME = "yyyy-MM-dd'T'HH:mm:ssXXX";
    /** The server's time format for workflow and comment stamps (Global.svtimeFormat3). */
    static final String SERVER_STAMP = "yyyy-MM-dd'T'HH:mm:ss.SSSXXX";

    /** This server's scheme, host and port; blobs are at host/blob/container/name. */
    final String host;
    /** The client's blob container, named in every blob's URL. */
    final String container;
    final JsonObject seed;
    final JsonObject client;
    final Map<String, JsonObject> users = new LinkedHashMap<>();
    final Map<String, JsonObject> sites = new LinkedHashMap<>();
    final Map<String, JsonObject> departments = new LinkedHashMap<>();
    final Map<String, JsonObject> locations = new LinkedHashMap<>();
    final Map<String, JsonObject> reportTypes = new LinkedHashMap<>();
    final Map<String, JsonObject> schedules = new LinkedHashMap<>();
    final Map<String, JsonObject> workflowDefs = new LinkedHashMap<>();
    final Map<String, JsonObject> documents = new LinkedHashMap<>();
    final Map<String, JsonObject> stockItems = new LinkedHashMap<>();

    // What the app submits, kept in submission order.
    final List<JsonObject> reports = new ArrayList<>();
    final List<JsonObject> drafts = new ArrayList<>();
    final List<JsonObject> issues = new ArrayList<>();
    final List<JsonObject> workflows = new ArrayList<>();
    final List<JsonObject> messages = new ArrayList<>();
    final List<JsonObject> chats = new ArrayList<>();
    final List<JsonObject> groups = new ArrayList<>();
    final List<JsonObject> stockMoves = new ArrayList<>();
    final List<JsonObject> checkins = new ArrayList<>();
    final List<JsonObject> shifts = new ArrayList<>();
    final List<JsonObject> trackPoints = new ArrayList<>();
    final List<JsonObject> quizAttempts = new ArrayList<>();
    final Map<String, byte[]> blobs = new HashMap<>();
    final Map<String, String> apiKeys = new HashMap<>();

    private long idCounter = System.currentTimeMillis() * 1000;
    private int refCounter = 1000;

    Store(File seedFile, String host) {
        this.host = host;
        String text;
        try {
            text = new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + seedFile, e);
        }
        JsonObject raw = JsonParser.parseString(text).getAsJsonObject();
        container = str(raw.getAsJsonObject("client"), "container");
        seed = resolve(raw).getAsJsonObject();
        client = seed.getAsJsonObject("client");
        index(users, "users");
        index(sites, "sites");
        index(departments, "departments");
        index(locations, "locations");
        index(reportTypes, "reportTypes");
        index(schedules, "schedules");
        index(workflowDefs, "workflows");
        index(documents, "documents");
        index(stockItems, "stockItems");
        addAll(reports, "reports");
        addAll(issues, "issues");
        addAll(messages, "messages");
        addAll(chats, "chats");
        addAll(groups, "chatGroups");
        for (JsonObject u : users.values()) {
            if (u.has("apiKey")) apiKeys.put(str(u, "apiKey"), str(u, "_id"));
        }
    }

    private void index(Map<String, JsonObject> map, String key) {
        for (JsonElement e : arr(seed, key)) map.put(str(e.getAsJsonObject(), "_id"), e.getAsJsonObject());
    }

    private void addAll(List<JsonObject> list, String key) {
        for (JsonElement e : arr(seed, key)) list.add(e.getAsJsonObject());
    }

    // ---- seed tokens: "@now-2h", "@today 09:30", "@today-1d 18:05", "@date+1d", "@blob:name" ----

    private static final Pattern REL = Pattern.compile("@(now|today|date)([+-]\\d+[mhd])?(?: (\\d{1,2}):(\\d{2}))?");

    JsonElement resolve(JsonElement e) {
        if (e.isJsonObject()) {
            JsonObject out = new JsonObject();
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) out.add(en.getKey(), resolve(en.getValue()));
            return out;
        }
        if (e.isJsonArray()) {
            JsonArray out = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) out.add(resolve(x));
            return out;
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            String s = e.getAsString();
            if (s.startsWith("@blob:")) return new JsonPrimitive(blobUrl(s.substring(6)));
            Matcher m = REL.matcher(s);
            if (m.matches()) {
                Calendar c = Calendar.getInstance();
                if (!m.group(1).equals("now")) {
                    c.set(Calendar.HOUR_OF_DAY, 0);
                    c.set(Calendar.MINUTE, 0);
                    c.set(Calendar.SECOND, 0);
                    c.set(Calendar.MILLISECOND, 0);
                }
                if (m.group(2) != null) {
                    String off = m.group(2);
                    int n = Integer.parseInt(off.substring(0, off.length() - 1));
                    char unit = off.charAt(off.length() - 1);
                    c.add(unit == 'm' ? Calendar.MINUTE : unit == 'h' ? Calendar.HOUR_OF_DAY : Calendar.DAY_OF_MONTH, n);
                }
                if (m.group(3) != null) {
                    c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(m.group(3)));
                    c.set(Calendar.MINUTE, Integer.parseInt(m.group(4)));
                }
                return new JsonPrimitive(m.group(1).equals("date") ? day(c.getTimeInMillis()) : iso(c.getTimeInMillis()));
            }
        }
        return e;
    }

    // ---- ids ----

    synchronized String newId() {
        return String.format("66%022x", idCounter++);
    }

    synchronized String newRef(String prefix) {
        return prefix + "-" + (refCounter++);
    }

    // ---- users and permissions ----

    JsonObject userByKey(String apiKey) {
        if (apiKey == null || apiKey.isEmpty()) return null;
        String id = apiKeys.get(apiKey);
        return id == null ? null : users.get(id);
    }

    String issueKey(JsonObject user) {
        if (user.has("apiKey")) return str(user, "apiKey");
        String key = java.util.UUID.randomUUID().toString().replace("-", "");
        user.addProperty("apiKey", key);
        apiKeys.put(key, str(user, "_id"));
        return key;
    }

    void revokeKey(JsonObject user) {
        if (user.has("apiKey")) apiKeys.remove(str(user, "apiKey"));
        user.remove("apiKey");
    }

    static String fullName(JsonObject user) {
        return user == null ? "" : (str(user, "firstname") + " " + str(user, "lastname")).trim();
    }

    String userName(String userId) {
        return fullName(users.get(userId));
    }

    /** The user's permission entry for a site, or null. */
    JsonObject sitePerm(JsonObject user, String siteId) {
        for (JsonElement e : arr(user, "sitePermissions")) {
            if (str(e.getAsJsonObject(), "_id").equals(siteId)) return e.getAsJsonObject();
        }
        return null;
    }

    boolean hasPerm(JsonObject user, String siteId, int permId) {
        JsonObject sp = sitePerm(user, siteId);
        if (sp == null) return false;
        for (JsonElement p : arr(sp, "permissions")) {
            if (str(p.getAsJsonObject(), "_id").equals(String.valueOf(permId))) return true;
        }
        return false;
    }

    boolean isIssuer(JsonObject user, String siteId) {
        return hasPerm(user, siteId, 6);
    }

    /** Departments the user works in at a site (all departments for all-department access). */
    List<String> userDepts(JsonObject user, String siteId) {
        List<String> out = new ArrayList<>();
        JsonObject sp = sitePerm(user, siteId);
        if (sp == null) return out;
        boolean all = bool(sp, "accessAllDept") || bool(sp, "viewer_accessAllDept") || bool(sp, "siteAdmin_accessAllDept");
        if (all) {
            out.addAll(departments.keySet());
            return out;
        }
        for (String key : new String[]{"departments", "viewer_departments", "siteAdmin_departments"}) {
            for (JsonElement d : arr(sp, key)) if (!out.contains(d.getAsString())) out.add(d.getAsString());
        }
        return out;
    }

    List<String> userSites(JsonObject user) {
        List<String> out = new ArrayList<>();
        for (JsonElement e : arr(user, "sitePermissions")) out.add(str(e.getAsJsonObject(), "_id"));
        return out;
    }


    String locationIdByCode(String code, String siteId) {
        for (JsonObject l : locations.values()) {
            if (str(l, "locationCode").equals(code) && (siteId == null || str(l, "siteId").equals(siteId))) return str(l, "_id");
        }
        return null;
    }

    // ---- blobs ----

    String blobUrl(String name) {
        return host + "/blob/" + container + "/" + name;
    }

    // ---- time ----

    static long now() {
        return System.currentTimeMillis();
    }

    static String iso(long ms) {
        SimpleDateFormat f = new SimpleDateFormat(SERVER_TIME, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(ms);
    }

    static String iso3(long ms) {
        SimpleDateFormat f = new SimpleDateFormat(SERVER_STAMP, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(ms);
    }

    /** dd-MM-yyyy in this machine's zone, the app's date format for day fields. */
    static String day(long ms) {
        return new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(ms);
    }

    /** hh:mm a in this machine's zone, the app's time-of-day format. */
    static String clock(long ms) {
        return new SimpleDateFormat("hh:mm a", Locale.US).format(ms);
    }

    private static final String[] TIME_FORMATS = {
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss.SSSZ",
            "yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd HH:mm:ss", "dd-MM-yyyy hh:mm a", "dd-MM-yyyy HH:mm:ss", "dd-MM-yyyy HH:mm",
            "yyyy-MM-dd hh:mm a", "dd/MM/yyyy hh:mm a", "dd MMM yyyy hh:mm a", "MMM dd, yyyy hh:mm a"};

    private static final String[] DAY_FORMATS = {
            "dd-MM-yyyy", "yyyy-MM-dd", "dd/MM/yyyy", "dd MMMM yyyy", "dd MMM yyyy", "MMMM dd, yyyy",
            "MMM dd, yyyy", "EEE, dd MMM yyyy", "dd-MMM-yyyy", "yyyy/MM/dd"};

    /** Epoch ms of a time the app sent (ISO with or without zone, app display formats, epoch ms); -1 if none. */
    static long parseTime(String s) {
        if (s == null) return -1;
        s = s.trim();
        if (s.isEmpty() || s.equals("null")) return -1;
        if (s.matches("\\d{12,}")) return Long.parseLong(s);
        if (s.matches("\\d{10,11}")) return Long.parseLong(s) * 1000;
        String t = s.endsWith("Z") && s.contains("T") ? s.substring(0, s.length() - 1) + "+00:00" : s;
        for (String fmt : TIME_FORMATS) {
            long v = tryParse(t, fmt, !fmt.contains("X") && !fmt.endsWith("Z") && fmt.startsWith("yyyy-MM-dd'T'"));
            if (v >= 0) return v;
        }
        long d = parseDay(s);
        return d;
    }

    /** Start of the day (local zone) named by a date in any of the app's date formats; -1 if none. */
    static long parseDay(String s) {
        if (s == null) return -1;
        s = s.trim();
        for (String fmt : DAY_FORMATS) {
            long v = tryParse(s, fmt, false);
            if (v >= 0) return v;
        }
        long t = -1;
        if (s.contains("T") || s.contains(":")) {
            for (String fmt : TIME_FORMATS) {
                t = tryParse(s.endsWith("Z") ? s.substring(0, s.length() - 1) + "+00:00" : s, fmt, false);
                if (t >= 0) break;
            }
        }
        return t < 0 ? -1 : startOfDay(t);
    }

    private static long tryParse(String s, String fmt, boolean utc) {
        try {
            SimpleDateFormat f = new SimpleDateFormat(fmt, Locale.US);
            f.setLenient(false);
            if (utc) f.setTimeZone(TimeZone.getTimeZone("UTC"));
            java.text.ParsePosition pos = new java.text.ParsePosition(0);
            java.util.Date d = f.parse(s, pos);
            if (d == null || pos.getIndex() != s.length()) return -1;
            return d.getTime();
        } catch (IllegalArgumentException e) {
            return -1;
        }
    }

    static long startOfDay(long ms) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(ms);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    static long addDays(long ms, int days) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(ms);
        c.add(Calendar.DAY_OF_MONTH, days);
        return c.getTimeInMillis();
    }

    /** The stored time of an object's field as epoch ms (-1 if absent). */
    static long timeOf(JsonObject o, String key) {
        return parseTime(str(o, key));
    }

    /** Normalises a time the app sent to the server format; now when absent or unreadable. */
    static String normTime(String s) {
        long t = parseTime(s);
        return iso(t < 0 ? now() : t);
    }

    // ---- JSON helpers ----

    static String str(JsonObject o, String key) {
        if (o == null) return "";
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) return "";
        if (e.isJsonPrimitive()) return e.getAsString();
        return e.toString();
    }

    static boolean bool(JsonObject o, String key) {
        String s = str(o, key);
        return s.equals("true") || s.equals("1");
    }

    static JsonArray arr(JsonObject o, String key) {
        if (o == null) return new JsonArray();
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) return new JsonArray();
        if (e.isJsonArray()) return e.getAsJsonArray();
        if (e.isJsonPrimitive()) {
            String s = e.getAsString().trim();
            if (s.startsWith("[")) {
                try {
                    return JsonParser.parseString(s).getAsJsonArray();
                } catch (RuntimeException ignored) {
                }
            }
            JsonArray one = new JsonArray();
            if (!s.isEmpty()) one.add(s);
            return one;
        }
        return new JsonArray();
    }

    static JsonObject obj(JsonObject o, String key) {
        if (o == null) return null;
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) return null;
        if (e.isJsonObject()) return e.getAsJsonObject();
        if (e.isJsonPrimitive() && e.getAsString().trim().startsWith("{")) {
            try {
                return JsonParser.parseString(e.getAsString()).getAsJsonObject();
            } catch (RuntimeException ignored) {
            }
        }
        return null;
    }

    /** An id field that may hold an id string or a populated object with _id. */
    static String idOf(JsonObject o, String key) {
        JsonObject inner = obj(o, key);
        if (inner != null) return str(inner, "_id");
        return str(o, key);
    }


    static boolean contains(JsonArray a, String value) {
        for (JsonElement e : a) if (!e.isJsonNull() && e.isJsonPrimitive() && e.getAsString().equals(value)) return true;
        return false;
    }

    static JsonObject copy(JsonObject o) {
        return o == null ? null : o.deepCopy();
    }


    static JsonObject find(List<JsonObject> list, String key, String value) {
        if (value == null) return null;
        for (JsonObject o : list) if (str(o, key).equals(value)) return o;
        return null;
    }
}
