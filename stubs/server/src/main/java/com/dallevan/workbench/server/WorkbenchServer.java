// Stand-in for the app's own backend (HostManager.baseUrl): an HTTP server on the JDK's
// com.sun.net.httpserver that answers the SysAPIService calls the app makes, in the reply envelope
// that BaseObserver/BaseArrayObserver read, with in-memory state seeded from seed.json.
package com.dallevan.workbench.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class WorkbenchServer {
    public static final int DEFAULT_PORT = 18080;
    static final String RELOGIN = "登录已失效，请重新登录";

    final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    final Store store;
    private final Map<String, Route> routes = new HashMap<>(), prefixes = new HashMap<>();
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "workbench-server");
        t.setDaemon(true);
        return t;
    });
    private final String baseUrl;

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    record Route(boolean auth, Handler handler) {
    }

    /** A reply whose success flag, code or msg differ from the plain success. */
    record Reply(boolean success, int code, String msg, Object data) {
    }

    /** Bytes sent as they are, outside the envelope (files, images, the APK). */
    record Raw(String type, byte[] bytes, String fileName) {
    }

    static final Raw NOT_FOUND = new Raw("text/plain; charset=utf-8", "Not Found".getBytes(StandardCharsets.UTF_8), null);

    /** One request: path, query, body, and the session of its token when that is live. */
    static final class Req {
        final HttpExchange ex;
        final String path;
        final Map<String, String> query = new HashMap<>();
        final byte[] body;
        Store.Session session;
        String token;
        private JsonObject json;

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            path = ex.getRequestURI().getPath();
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8);
                query.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
            }
            body = ex.getRequestBody().readAllBytes();
            token = ex.getRequestHeaders().getFirst("token");
        }

        String q(String k) {
            return query.getOrDefault(k, "");
        }

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        JsonObject json() {
            if (json == null) {
                try {
                    JsonElement e = JsonParser.parseString(text());
                    json = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
                } catch (RuntimeException e) {
                    json = new JsonObject();
                }
            }
            return json;
        }

        String s(String k) {
            return Store.str(json(), k);
        }
    }

    private WorkbenchServer(int port, Path seed) throws Exception {
        System.setProperty("java.awt.headless", "true");
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        String h5 = System.getProperty("workbench.h5.host", "https://h5.corp.example/#");
        store = new Store(baseUrl, h5, seed);
        Api.install(this);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts a server on the port (0 = any free port) with the seed.json on the classpath. */
    public static WorkbenchServer start(int port) throws Exception {
        return new WorkbenchServer(port, null);
    }

    /** Starts a server on the port with the given seed file. */
    public static WorkbenchServer start(int port, Path seed) throws Exception {
        return new WorkbenchServer(port, seed);
    }

    /** The base URL with a trailing slash, e.g. http://127.0.0.1:18080/ (what Retrofit's baseUrl takes). */
    public String baseUrl() {
        return baseUrl;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last SMS code sent to the mobile for the scene ("1" login, "2" register, "3" reset/check, "5" new phone). */
    public String smsCode(String mobile, String scene) {
        synchronized (store) {
            return store.issuedCodes.get(mobile + "#" + scene);
        }
    }

    /** Where the slider of the mobile's live captcha must stop (0..300 units), or null. */
    public Integer captchaX(String mobile) {
        synchronized (store) {
            int[] c = store.captchas.get(mobile);
            return c == null ? null : c[0];
        }
    }

    /**
     * What the server recorded, by kind: "visitLog", "reportLog", "pageLoadLog", "onlineRecord",
     * "smsRead", "popupRecord", "versionRecord", "cardRecord", "codeScene", "signIn", "signInCheck",
     * "device", "upload", "points", "login".
     */
    public List<JsonObject> records(String kind) {
        synchronized (store) {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject o : store.records(kind)) out.add(o.deepCopy());
            return out;
        }
    }

    /** The back office's decision on a registration: 1 approved, 2 rejected, 0 back to waiting. */
    public boolean audit(String mobile, int auditStatus) {
        synchronized (store) {
            JsonObject acc = store.byMobile(mobile);
            if (acc != null) acc.addProperty("auditStatus", auditStatus);
            return acc != null;
        }
    }

    /** A business event's notice for a user in a role (what the back office would send). */
    public JsonObject addNotice(String userId, String functionType, String moduleCode, String content) {
        synchronized (store) {
            JsonObject n = Store.obj("id", store.id("n"), "userId", userId, "functionType", functionType,
                    "noticeModuleCode", moduleCode, "noticeContent", content, "createTime", Store.now());
            store.notices.add(n);
            return n.deepCopy();
        }
    }

    /** Registers a handler for a path, or for every path under it when the path ends with '/'. */
    void route(String path, boolean auth, Handler h) {
        (path.endsWith("/") ? prefixes : routes).put(path, new Route(auth, h));
    }

    private void handle(HttpExchange ex) {
        try (ex) {
            Req r = new Req(ex);
            Route route = routes.get(r.path);
            if (route == null) for (Map.Entry<String, Route> e : prefixes.entrySet())
                if (r.path.startsWith(e.getKey())) route = e.getValue();
            if (route == null) {
                send(ex, 404, "text/plain; charset=utf-8", "Not Found".getBytes(StandardCharsets.UTF_8), null);
                return;
            }
            Object out;
            synchronized (store) {
                r.session = store.session(r.token);
                if (route.auth && r.session == null) {
                    JsonObject body = Store.obj("success", false, "code", 5001, "msg", RELOGIN, "message", RELOGIN);
                    send(ex, 401, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8), null);
                    return;
                }
                try {
                    out = route.handler.handle(r);
                } catch (Store.Fail f) {
                    out = new Reply(false, f.code, f.getMessage(), null);
                }
            }
            if (out instanceof Raw raw) {
                send(ex, raw == NOT_FOUND ? 404 : 200, raw.type, raw.bytes, raw.fileName);
                return;
            }
            Reply reply = out instanceof Reply rp ? rp : new Reply(true, 200, "操作成功", out);
            JsonObject env = Store.obj("success", reply.success, "code", reply.code, "msg", reply.msg,
                    "requestId", UUID.randomUUID().toString(), "timestamp", String.valueOf(System.currentTimeMillis()));
            if (reply.data != null) env.add("data", gson.toJsonTree(reply.data));
            send(ex, 200, "application/json; charset=utf-8", gson.toJson(env).getBytes(StandardCharsets.UTF_8), null);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, "text/plain; charset=utf-8", "Internal Server Error".getBytes(StandardCharsets.UTF_8), null);
            } catch (IOException ignored) {
            }
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes, String fileName) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        if (fileName != null) ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + fileName + "\"");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** Runs the server: port from the first argument or -Dworkbench.server.port, else 18080; seed file from the second argument. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("workbench.server.port", DEFAULT_PORT);
        WorkbenchServer s = start(port, args.length > 1 ? Path.of(args[1]) : null);
        System.out.println("[workbench-server] serving the app's API at " + s.baseUrl());
        System.out.println("[workbench-server] run the app with -Dworkbench.api.host=" + s.baseUrl() + " ; SMS codes are printed here");
        Thread.currentThread().join();
    }
}
