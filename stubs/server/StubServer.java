package server;

import com.jsoniter.JsonIterator;
import com.jsoniter.any.Any;
import com.jsoniter.output.JsonStream;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the servers outside the app (the app's own server and the ad backends), not the real ones.
 * It runs on a loopback port; {@link #start()} points the app's server settings (system properties) at it.
 * Each area registers its routes in {@link #registerRoutes()} from a class of its own in this folder; its state
 * starts from its data file {@code stubs/server/<area>.json} ({@link #seed(String)}) and lives as long as the process.
 */
public final class StubServer {

    /** The setting that holds the app server's base URL. */
    public static final String SERVER_URL_PROPERTY = "jz.server";

    public interface Route {
        /** Returns the response body: a String or byte[] is sent as it is, anything else as JSON. */
        Object handle(Request request) throws Exception;
    }

    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, List<String>> headers;
        public final byte[] body;

        Request(String method, String path, Map<String, List<String>> headers, byte[] body) {
            this.method = method;
            this.path = path;
            this.headers = headers;
            this.body = body;
        }

        public String param(String name) {
            return params.get(name);
        }

        public String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (e.getKey() != null && e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
                    return e.getValue().get(0);
                }
            }
            return null;
        }
    }

    private static StubServer running;

    private final HttpServer http;
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    /** What the server has been asked, in order ("METHOD path"). */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** Mutable state of all areas, keyed by name; areas seed it from {@link #seed(String)}. */
    public final Map<String, Object> state = new ConcurrentHashMap<>();

    private StubServer() throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("jz.server.port", 0)), 0);
        http.createContext("/", this::serve);
        registerRoutes();
        http.start();
    }

    /** Starts the server once per process and points the settings at it. */
    public static synchronized StubServer start() throws Exception {
        if (running == null) {
            running = new StubServer();
            System.setProperty(SERVER_URL_PROPERTY, running.url());
            System.setProperty("yyad.domain", running.url());
            System.setProperty("yyad.imgDomain", running.url());
            System.setProperty("admob.server", running.url());
            System.setProperty("zalverio.server", running.url());
        }
        return running;
    }

    /** Forgets all state and any route a test put in place of one, as a fresh server would have it. */
    public static synchronized void reset() {
        if (running != null) {
            running.state.clear();
            running.requests.clear();
            running.registerRoutes();
        }
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** The data file of an area, {@code stubs/server/<area>.json}. */
    public Any seed(String area) throws java.io.IOException {
        File file = new File(System.getProperty("jz.server.data", "stubs/server"), area + ".json");
        return JsonIterator.deserialize(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    private void registerRoutes() {
        // the images the data files name (/img/...): one placeholder for all
        route("/img/", r -> Files.readAllBytes(new File(System.getProperty("jz.server.data", "stubs/server"), "img.png").toPath()));
        YyAdRoutes.register(this);
        AdBackendRoutes.register(this);
        AppApiRoutes.register(this);
    }

    private void serve(HttpExchange exchange) throws java.io.IOException {
        byte[] out;
        int code = 200;
        try {
            Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                    exchange.getRequestHeaders(), readAll(exchange.getRequestBody()));
            parse(exchange.getRequestURI().getRawQuery(), request.params);
            String type = request.header("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parse(new String(request.body, StandardCharsets.UTF_8), request.params);
            }
            requests.add(request.method + " " + request.path);
            Route route = routes.get(request.path.startsWith("/img/") ? "/img/" : request.path);
            if (route == null) {
                code = 404;
                out = "{}".getBytes(StandardCharsets.UTF_8);
            } else {
                Object result = route.handle(request);
                String text = result instanceof String ? (String) result : JsonStream.serialize(result);
                out = result instanceof byte[] ? (byte[]) result : text.getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            code = 500;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static void parse(String query, Map<String, String> into) throws java.io.UnsupportedEncodingException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            bytes.write(buf, 0, n);
        }
        return bytes.toByteArray();
    }
}
