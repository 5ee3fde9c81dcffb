// Stand-in for the app's servers (https://app.example/, https://videos.example/ and
// https://cdn.example/), which do not exist here. It serves the endpoints of ApiServices, the
// status/add...|removeLike counters, category images and media from the data files in
// /stubserver/ on the class path, all under one root on 127.0.0.1. URLs in the data are stored
// as "{base}..." and answered with "http://<Host header>/..." so they point back at this server.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {
    private static final int PAGE_SIZE = 10;
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer server;
    private final ExecutorService executor;
    private final JsonObject ads;
    private final JsonArray categories;
    private final List<JsonObject> items = new ArrayList<>();   // counts are updated in place
    private final List<JsonObject> templates = new ArrayList<>();
    private final Set<String> likes = new HashSet<>();          // "id|device-id"

    private StubServer(int port) throws IOException {
        JsonObject data;
        try (InputStream in = StubServer.class.getResourceAsStream("/stubserver/data.json")) {
            if (in == null) throw new IOException("/stubserver/data.json is not on the class path");
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        ads = data.getAsJsonObject("ads");
        categories = data.getAsJsonArray("categories");
        for (JsonElement e : data.getAsJsonArray("items")) items.add(e.getAsJsonObject());
        for (JsonElement e : data.getAsJsonArray("templates")) templates.add(e.getAsJsonObject());

        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    public static StubServer start(int port) {
        try {
            StubServer s = new StubServer(port);
            s.server.start();
            return s;
        } catch (IOException e) {
            throw new RuntimeException("stub server could not start", e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(s.baseUrl());
        Thread.currentThread().join();
    }

    // ---- dispatch ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            if (path.startsWith("/status/images/") || path.startsWith("/media/")) {
                if (!method.equals("GET")) { send(ex, 405, "text/plain", "GET only"); return; }
                serveFile(ex, path);
                return;
            }
            if (path.equals("/getdatacategorywise1.php")) {
                if (!method.equals("POST")) { send(ex, 405, "text/plain", "POST only"); return; }
                templates(ex);
                return;
            }
            if (!method.equals("GET")) { send(ex, 404, "text/plain", "not found"); return; }
            switch (path) {
                case "/getAllAds.php": {
                    JsonArray reply = new JsonArray();
                    String app = q.get("app");
                    if (app != null && ads.has(app)) reply.add(ads.get(app));
                    json(ex, 200, reply);
                    return;
                }
                case "/status/default.php":
                    feed(ex, q);
                    return;
                case "/status/addLike.php":
                case "/status/removeLike.php":
                case "/status/addDownloads.php":
                case "/status/addShares.php":
                    counter(ex, path, q);
                    return;
                default:
                    send(ex, 404, "text/plain", "not found");
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    // ---- status feed ----

    private void feed(HttpExchange ex, Map<String, String> q) throws IOException {
        String type = q.getOrDefault("type", "");
        if (type.equals("category")) {
            json(ex, 200, categories);
            return;
        }
        List<JsonObject> chosen = new ArrayList<>();
        if (type.equals("status")) {
            chosen.addAll(items);
        } else if (type.equals("search")) {
            String cat = q.getOrDefault("s", "");
            for (JsonObject it : items) {
                if (it.get("category").getAsString().equalsIgnoreCase(cat)) chosen.add(it);
            }
        } else {
            send(ex, 404, "text/plain", "unknown type");
            return;
        }
        String device = q.getOrDefault("device-id", "");
        JsonArray reply = new JsonArray();
        synchronized (this) {
            for (JsonObject it : page(chosen, intParam(q.get("page"), 1))) reply.add(videoItem(it, device));
        }
        json(ex, 200, reply);
    }

    private JsonObject videoItem(JsonObject it, String device) {
        int id = it.get("id").getAsInt();
        String video = it.get("video_url").getAsString();
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.add("title", it.get("title"));
        o.add("category", it.get("category"));
        o.add("image_url", it.get("image_url"));
        o.addProperty("video_url", video);
        o.addProperty("play_url", video);
        o.addProperty("download_url", video);
        o.addProperty("file_name", video.substring(video.lastIndexOf('/') + 1));
        o.add("likes", it.get("likes"));
        o.add("downloads", it.get("downloads"));
        o.add("shares", it.get("shares"));
        o.addProperty("liked", likes.contains(id + "|" + device));
        return o;
    }

    // ---- counters ----

    private void counter(HttpExchange ex, String path, Map<String, String> q) throws IOException {
        int id = intParam(q.get("id"), -1);
        String key = id + "|" + q.getOrDefault("device-id", "");
        String field = path.equals("/status/addDownloads.php") ? "downloads"
                : path.equals("/status/addShares.php") ? "shares" : "likes";
        JsonObject o = new JsonObject();
        synchronized (this) {
            JsonObject item = null;
            for (JsonObject it : items) {
                if (it.get("id").getAsInt() == id) item = it;
            }
            if (item == null) {
                send(ex, 404, "text/plain", "unknown id");
                return;
            }
            int delta = 1;                                   // downloads, shares
            if (path.equals("/status/addLike.php")) delta = likes.add(key) ? 1 : 0;
            if (path.equals("/status/removeLike.php")) delta = likes.remove(key) ? -1 : 0;
            item.addProperty(field, Math.max(0, item.get(field).getAsInt() + delta));
            o.add(field, item.get(field));
        }
        JsonArray reply = new JsonArray();
        reply.add(o);
        json(ex, 200, reply);
    }

    // ---- "create video" templates ----

    private void templates(HttpExchange ex) throws IOException {
        JsonObject body;
        try (InputStream in = ex.getRequestBody()) {
            JsonElement e = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            body = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            send(ex, 400, "text/plain", "body is not JSON");
            return;
        }
        String term = body.has("search") && !body.get("search").isJsonNull()
                ? body.get("search").getAsString().trim().toLowerCase(Locale.ROOT) : "";
        int page = body.has("page") ? intParam(body.get("page").getAsString(), 1) : 1;
        List<JsonObject> chosen = new ArrayList<>();
        for (JsonObject t : templates) {
            if (term.isEmpty() || term.equals("latest")
                    || t.get("title").getAsString().toLowerCase(Locale.ROOT).contains(term)
                    || t.get("category").getAsString().toLowerCase(Locale.ROOT).contains(term)) {
                chosen.add(t);
            }
        }
        JsonArray msg = new JsonArray();
        for (JsonObject t : page(chosen, page)) {
            JsonObject o = new JsonObject();
            for (String k : new String[]{"title", "video_link", "video_zip", "video_thumb"}) o.add(k, t.get(k));
            msg.add(o);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("code", "200");
        reply.add("msg", msg);
        json(ex, 200, reply);
    }

    // ---- media files ----

    private void serveFile(HttpExchange ex, String path) throws IOException {
        String type = path.endsWith(".png") ? "image/png"
                : path.endsWith(".mp4") ? "video/mp4"
                : path.endsWith(".zip") ? "application/zip" : null;
        byte[] data = null;
        if (type != null && !path.contains("..") && !path.contains("//")) {
            try (InputStream in = StubServer.class.getResourceAsStream("/stubserver" + path)) {
                if (in != null) data = in.readAllBytes();
            }
        }
        if (data == null) {
            send(ex, 404, "text/plain", "not found");
            return;
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        long from = 0, to = data.length - 1;
        String range = ex.getRequestHeaders().getFirst("Range");
        // Only a single range is honoured: bytes=a-, bytes=a-b or bytes=-n (the last n bytes).
        boolean partial = range != null && range.matches("bytes=(\\d+-\\d*|-\\d+)");
        if (partial) {
            String[] ab = range.substring(6).split("-", -1);
            if (ab[0].isEmpty()) {
                from = data.length - Math.min(Long.parseLong(ab[1]), data.length);
            } else {
                from = Long.parseLong(ab[0]);
                if (!ab[1].isEmpty()) to = Math.min(Long.parseLong(ab[1]), data.length - 1);
            }
            if (from >= data.length || from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
                send(ex, 416, "text/plain", "range not satisfiable");
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
        }
        int length = (int) (to - from + 1);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(partial ? 206 : 200, length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data, (int) from, length);
        }
    }

    // ---- helpers ----

    private static <T> List<T> page(List<T> all, int page) {
        int start = (page - 1) * PAGE_SIZE;
        if (page < 1 || start >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList(start, Math.min(all.size(), start + PAGE_SIZE)));
    }

    private static int intParam(String s, int fallback) {
        try {
            return s == null ? fallback : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            q.putIfAbsent(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    /** Writes a JSON reply, with every "{base}" replaced by the address the client used. */
    private void json(HttpExchange ex, int code, JsonElement body) throws IOException {
        String host = ex.getRequestHeaders().getFirst("Host");
        String base = host == null || host.isEmpty() ? baseUrl() : "http://" + host + "/";
        send(ex, code, "application/json; charset=utf-8", GSON.toJson(body).replace("{base}", base));
    }

    private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
