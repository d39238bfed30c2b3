// Stand-in for the app's backend (API and image host), served on 127.0.0.1 for runs and tests. See README.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BackendServer {
    private static final String JSON = "application/json; charset=utf-8";
    private static final String TEXT = "text/plain; charset=utf-8";

    static final class Posted { // body of POST /api/gifs (the app's Gif); its time is ignored
        String id, template;
        List<String> subtitles;
    }

    static final class Shared { // element of the /api/gifs answer (the app's SharedGif); time in seconds
        String id;
        Long time;
        String template;
        Integer good = 0, share = 0;
        List<String> subtitles;
    }

    private final File dataDir;
    private final HttpServer server;
    private final ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
        Thread t = new Thread(r, "backend-stub");
        t.setDaemon(true);
        return t;
    });
    private final Gson gson = new Gson();
    private final Map<String, Shared> shared = new LinkedHashMap<>();

    private BackendServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(pool);
    }

    public static BackendServer start(File dataDir) throws IOException {
        BackendServer b = new BackendServer(dataDir);
        b.server.start();
        return b;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            boolean get = "GET".equals(ex.getRequestMethod());
            boolean post = "POST".equals(ex.getRequestMethod());
            if (get && path.equals("/api/templates")) {
                file(ex, new File(dataDir, "templates.json"), JSON);
            } else if (get && path.startsWith("/img/gif/") && safe(path.substring(9))) {
                file(ex, new File(dataDir, "gif/" + path.substring(9) + ".gif"), "image/gif");
            } else if (get && path.startsWith("/img/icon/") && safe(path.substring(10))) {
                file(ex, new File(dataDir, "icon/" + path.substring(10)), "image/png");
            } else if ((get || post) && path.equals("/api/gifs")) {
                if (post) {
                    InputStreamReader body = new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8);
                    store(gson.fromJson(body, Posted.class));
                }
                send(ex, 200, JSON, list().getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, TEXT, "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (JsonParseException e) {
            send(ex, 400, TEXT, ("bad gif: " + e.getMessage()).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private synchronized void store(Posted p) {
        if (p == null || p.id == null) {
            throw new JsonParseException("no id");
        }
        Shared s = shared.computeIfAbsent(p.id, k -> new Shared());
        s.id = p.id;
        s.template = p.template;
        s.subtitles = p.subtitles != null ? p.subtitles : new ArrayList<String>();
        s.time = System.currentTimeMillis() / 1000;
        s.share++;
    }

    private synchronized String list() {
        return gson.toJson(new ArrayList<>(shared.values()));
    }

    private static boolean safe(String name) {
        return !name.isEmpty() && !name.startsWith(".") && !name.contains("/") && !name.contains("\\");
    }

    private static void file(HttpExchange ex, File f, String type) throws IOException {
        if (f.isFile()) {
            send(ex, 200, type, Files.readAllBytes(f.toPath()));
        } else {
            send(ex, 404, TEXT, "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
