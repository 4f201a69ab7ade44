// Stand-in for the app's backend: a small HTTP server on this machine that answers the app's
// /api/v5/ endpoints from in-memory state seeded from stubs/server/seed.json.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Listens on 127.0.0.1 only. A request under /blob/container/ is a blob (PUT or POST stores the
 * bytes under the file name, GET serves them); any other under /api/v5/ is an endpoint looked up
 * by its path in Api's route map.
 * Bodies are JSON or form-urlencoded; query parameters are merged into the same object. Each
 * request is logged as one line on stdout.
 */
public class StandInServer {

    static final String PREFIX = "/api/v5/";

    private final HttpServer http;
    private final ExecutorService pool;
    private final Api api;

    private StandInServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        api = new Api(new Store(findSeed(), "http://127.0.0.1:" + http.getAddress().getPort()));
        pool = Executors.newCachedThreadPool();
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        http.start();
    }

    /** Starts a server on the given port (0 = any free port) and returns once it listens. */
    public static StandInServer start(int port) {
        try {
            return new StandInServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server could not listen on port " + port, e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** Shift records ("shifts") or tracking points ("trackPoints") the app uploaded; no endpoint lists them. */
    public List<JsonObject> uploaded(String kind) {
        return api.uploaded(kind);
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        StandInServer server = start(port);
        System.out.println("stand-in server listening on http://127.0.0.1:" + server.port() + PREFIX);
        Thread.currentThread().join();
    }

    /** The seed file: -Dstandin.seed, else stubs/server/seed.json in the working dir or a parent. */
    static File findSeed() {
        String prop = System.getProperty("standin.seed");
        if (prop != null) return new File(prop);
        File dir = new File(System.getProperty("user.dir")).getAbsoluteFile();
        while (dir != null) {
            File f = new File(dir, "stubs/server/seed.json");
            if (f.isFile()) return f;
            dir = dir.getParentFile();
        }
        throw new IllegalStateException("stubs/server/seed.json not found from " + System.getProperty("user.dir"));
    }

    private void serve(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getRawPath();
        Api.Reply reply;
        try {
            if (path.startsWith("/blob/")) {
                String name = URLDecoder.decode(path.substring(path.indexOf('/', 6) + 1), StandardCharsets.UTF_8);
                reply = api.blob(method, name, readAll(ex.getRequestBody()));
            } else if (!path.startsWith(PREFIX)) {
                reply = Api.Reply.json(404, Api.fail("Unknown path"));
            } else {
                String route = URLDecoder.decode(path.substring(PREFIX.length()), StandardCharsets.UTF_8);
                JsonObject params = parseParams(ex, readAll(ex.getRequestBody()));
                reply = api.handle(method, route, params);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Api.Reply.json(500, Api.fail("Server error: " + e));
        }
        System.out.println(method + " " + path + " -> " + reply.code);
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        if ("HEAD".equals(method)) {
            ex.sendResponseHeaders(reply.code, -1);
        } else {
            ex.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply.body);
            }
        }
        ex.close();
    }

    /** JSON body, or form fields, plus query parameters (a body field wins over a query one). */
    static JsonObject parseParams(HttpExchange ex, byte[] body) {
        JsonObject params = new JsonObject();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) addForm(params, query);
        String text = new String(body, StandardCharsets.UTF_8).trim();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (text.startsWith("{")) {
            JsonElement parsed = JsonParser.parseString(text);
            if (parsed.isJsonObject()) {
                for (Map.Entry<String, JsonElement> e : parsed.getAsJsonObject().entrySet()) params.add(e.getKey(), e.getValue());
            }
        } else if (!text.isEmpty() && (type == null || type.contains("form") || text.contains("="))) {
            addForm(params, text);
        }
        return params;
    }

    static void addForm(JsonObject params, String form) {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            params.addProperty(key, value);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
