package com.norvario.stubs;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's servers (the manifest API, the PIN check, the feed hosts...): one HTTPS
 * server on 127.0.0.1:443 (-Dstub.ip picks another loopback address), and the same on plain HTTP
 * at port 80 for the one host the code asks over http, that answers for every host name the code
 * names. The JVM reaches it through its hosts file (-Djdk.net.hosts.file) and trusts
 * it through a trust store, both made by tools/test-tls.sh; the app's code is not changed. It works from a data folder (-Dstub.data,
 * default stubs/data):
 * <ul>
 * <li>api-keys.txt: the x-api-key values the manifest API accepts, one a line;</li>
 * <li>manifests/&lt;appID&gt;.json: an app's manifest; manifest-keys/&lt;manifestKey&gt;.json: a manifest by key;</li>
 * <li>pins.json: {"&lt;pinID&gt;": "&lt;pin&gt;"} for the PIN checks;</li>
 * <li>hosts/&lt;host&gt;/&lt;path&gt;: what a GET of https://&lt;host&gt;/&lt;path&gt; answers.</li>
 * </ul>
 * -Dstub.app=&lt;appID&gt; answers that app's manifest in place of the posted appID (the start and the
 * tests of the login flows use it).
 * Every request is kept in {@link #requests}.
 */
public final class StandInServer implements AutoCloseable {

    /** One request as it came in. */
    public static final class Request {
        public final String method;
        public final String host;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> headers;
        public final String body;

        Request(String method, String host, String path, Map<String, String> query, Map<String, String> headers, String body) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        public String header(String name) {
            return headers.get(name.toLowerCase(Locale.ROOT));
        }

        public Map<String, String> form() {
            return decode(body);
        }
    }

    private static final Moshi MOSHI = new Moshi.Builder().build();
    private static final JsonAdapter<Object> ANY = MOSHI.adapter(Object.class);

    private final HttpsServer server;
    private final HttpServer plainServer;
    private final ExecutorService executor;
    private final File data;
    public final List<Request> requests = new CopyOnWriteArrayList<>();
    /**
     * The app whose manifest answers, whatever appID the app posts (the app's own id is a resource):
     * -Dstub.app, or null for the posted one.
     */
    public volatile String app = System.getProperty("stub.app");

    private StandInServer(HttpsServer server, HttpServer plainServer, ExecutorService executor, File data) {
        this.server = server;
        this.plainServer = plainServer;
        this.executor = executor;
        this.data = data;
    }

    /** The data folder of -Dstub.data, or stubs/data. */
    public static File defaultData() {
        return new File(System.getProperty("stub.data", "stubs/data"));
    }

    public static StandInServer start() throws Exception {
        return start(defaultData());
    }

    public static StandInServer start(File data) throws Exception {
        String keystore = System.getProperty("stub.keystore");
        if (keystore == null) {
            throw new IllegalStateException("-Dstub.keystore=<server.p12> is not set (tools/test-tls.sh makes it)");
        }
        char[] pass = System.getProperty("stub.keystore.password", "changeit").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(ks, pass);
        // Conscrypt, not SunJSSE: Robolectric puts Conscrypt first, after which SunJSSE's engines fail.
        SSLContext ctx = SSLContext.getInstance("TLS", org.conscrypt.Conscrypt.newProvider());
        ctx.init(kmf.getKeyManagers(), null, null);

        InetAddress ip = InetAddress.getByName(System.getProperty("stub.ip", "127.0.0.1"));
        HttpsServer server = HttpsServer.create(new InetSocketAddress(ip, 443), 0);
        HttpServer plainServer = HttpServer.create(new InetSocketAddress(ip, 80), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ctx));
        ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        plainServer.setExecutor(executor);
        StandInServer stub = new StandInServer(server, plainServer, executor, data);
        server.createContext("/", stub::dispatch);
        plainServer.createContext("/", stub::dispatch);
        server.start();
        plainServer.start();
        return stub;
    }

    @Override
    public void close() {
        server.stop(0);
        plainServer.stop(0);
        executor.shutdownNow();
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        try {
            String hostHeader = exchange.getRequestHeaders().getFirst("Host");
            String host = hostHeader == null ? "" : hostHeader.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
            String body;
            try (InputStream in = exchange.getRequestBody()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            Map<String, String> headers = new LinkedHashMap<>();
            exchange.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(Locale.ROOT), v.isEmpty() ? "" : v.get(0)));
            Request request = new Request(exchange.getRequestMethod(), host, exchange.getRequestURI().getPath(),
                    decode(exchange.getRequestURI().getRawQuery()), headers, body);
            requests.add(request);
            answer(exchange, request);
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", "stand-in server error: " + e);
        } finally {
            exchange.close();
        }
    }

    /** A group of endpoints: answers the request and returns true, or returns false if it is not its own. */
    public interface Api {
        boolean answer(StandInServer server, HttpExchange exchange, Request request) throws IOException;
    }

    /** The endpoints beyond the manifest, the PIN checks and the plain files, one class a service. */
    private static final Api[] APIS = {new BlogApi(), new WeatherApi(), new YouTubeApi(), new PushApi(), new InmateApi(), new SettingsApi(), new FormApi(), new RadarApi()};

    /** The data folder this server answers from. */
    public File data() {
        return data;
    }

    private void answer(HttpExchange exchange, Request request) throws IOException {
        for (Api api : APIS) {
            if (api.answer(this, exchange, request)) {
                return;
            }
        }
        String path = request.path;
        if (path.equals("/dev/manifest") && request.method.equals("POST")) {
            manifest(exchange, request);
        } else if (path.startsWith("/apps/pin/check")) {
            pinCheck(exchange, request);
        } else {
            File file = new File(new File(data, "hosts/" + request.host), path);
            if (file.isDirectory()) {
                file = new File(file, "index.html");
            }
            if (!file.getCanonicalPath().startsWith(data.getCanonicalPath()) || !file.isFile()) {
                send(exchange, 404, "text/plain", "no data for " + request.host + path);
            } else {
                send(exchange, 200, contentType(file.getName()), Files.readAllBytes(file.toPath()));
            }
        }
    }

    /** POST /dev/manifest: appID (and manifestKey) in the form; the manifest wrapped as the app parses it. */
    private void manifest(HttpExchange exchange, Request request) throws IOException {
        Map<String, String> form = request.form();
        String appID = app != null && !app.isEmpty() ? app : form.get("appID");
        String key = form.get("manifestKey");
        Map<String, Object> query = new LinkedHashMap<>(form);
        String error = null;
        Object manifest = null;
        if (!apiKeys().contains(String.valueOf(request.header("x-api-key")))) {
            error = "Forbidden";
        } else if (appID == null || !new File(data, "manifests/" + appID + ".json").isFile()) {
            error = "Unknown app " + appID;
        } else if (key != null) {
            manifest = json(new File(data, "manifest-keys/" + name(key) + ".json"));
            if (manifest == null) {
                error = "Invalid manifest key";
            }
        } else {
            manifest = json(new File(data, "manifests/" + appID + ".json"));
        }
        Map<String, Object> results = new LinkedHashMap<>();
        results.put("query", query);
        results.put("manifest", manifest);
        results.put("error", error);
        Map<String, Object> wrapped = new LinkedHashMap<>();
        wrapped.put("Results", results);
        send(exchange, error == null ? 200 : (error.equals("Forbidden") ? 403 : 404),
                "application/json", MOSHI.adapter(Object.class).serializeNulls().toJson(wrapped));
    }

    /** POST /apps/pin/check/&lt;pin&gt;/&lt;pinID&gt; (or the same text as the body). */
    private void pinCheck(HttpExchange exchange, Request request) throws IOException {
        String rest = request.path.replaceFirst("^/apps/pin/check/?", "");
        if (rest.isEmpty()) {
            rest = request.body.trim();
        }
        int slash = rest.lastIndexOf('/');
        boolean verified = false;
        if (slash > 0) {
            Object pins = json(new File(data, "pins.json"));
            String pinID = rest.substring(slash + 1);
            String pin = rest.substring(0, slash);
            verified = pins instanceof Map && pin.equals(((Map<?, ?>) pins).get(pinID));
        }
        send(exchange, 200, "text/plain", verified ? "PIN verified" : "PIN not verified");
    }

    private List<String> apiKeys() throws IOException {
        File file = new File(data, "api-keys.txt");
        List<String> keys = new ArrayList<>();
        if (file.isFile()) {
            for (String line : Files.readAllLines(file.toPath())) {
                if (!line.trim().isEmpty()) {
                    keys.add(line.trim());
                }
            }
        }
        return keys;
    }

    /** A file name made of a key: anything but letters, digits, '-' and '_' becomes '_'. */
    private static String name(String key) {
        return key.replaceAll("[^A-Za-z0-9_-]", "_");
    }

    public static Object json(File file) throws IOException {
        return file.isFile() ? ANY.fromJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)) : null;
    }

    private static String contentType(String name) {
        if (name.endsWith(".json")) return "application/json";
        if (name.endsWith(".html")) return "text/html";
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".gif")) return "image/gif";
        if (name.endsWith(".pdf")) return "application/pdf";
        return "text/plain";
    }

    static Map<String, String> decode(String text) {
        Map<String, String> map = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return map;
        }
        for (String part : text.split("&")) {
            int eq = part.indexOf('=');
            String k = eq < 0 ? part : part.substring(0, eq);
            String v = eq < 0 ? "" : part.substring(eq + 1);
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return map;
    }

    public static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        send(exchange, status, contentType, body.getBytes(StandardCharsets.UTF_8));
    }

    public static void send(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
