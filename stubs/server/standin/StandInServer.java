/*
 * Stand-in for the app's servers, which can't be reached from here: one small HTTPS server that
 * does their work in memory for the hosts the app calls (human.pelrivo.com, models.example,
 * app.anatomy-app.example, api.bitly.com). The JVM's hosts file (-Djdk.net.hosts.file, made by
 * tools/android-prepare.sh) points those names at the loopback address given by -Dstub.ip, and a
 * certificate made at build time (-Dstub.keystore) is trusted through -Djavax.net.ssl.trustStore,
 * so the app's URLs stay as they are. Handlers are registered per host and path; seed data comes
 * from accounts.json and models.json beside this file.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {

    /** One request as a handler sees it. */
    public static class Request {
        public final HttpExchange exchange;
        public final String method, host, path;
        public final Map<String, String> query, form;
        public final byte[] body;

        Request(HttpExchange exchange, byte[] body) {
            this.exchange = exchange;
            this.body = body;
            method = exchange.getRequestMethod();
            String h = exchange.getRequestHeaders().getFirst("Host");
            host = h == null ? "" : h.replaceFirst(":\\d+$", "");
            path = exchange.getRequestURI().getRawPath();
            query = parseForm(exchange.getRequestURI().getRawQuery());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            form = type != null && type.startsWith("application/x-www-form-urlencoded")
                    ? parseForm(new String(body, StandardCharsets.UTF_8)) : new HashMap<String, String>();
        }

        /** The value of a cookie of the request, quotes taken off; null when it has none. */
        public String cookie(String name) {
            String header = exchange.getRequestHeaders().getFirst("Cookie");
            if (header == null) return null;
            for (String part : header.split(";")) {
                String[] pair = part.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equals(name)) return pair[1].replace("\"", "");
            }
            return null;
        }
    }

    /** A handler answers a request with a reply. */
    public interface Handler {
        Reply handle(Request request) throws IOException;
    }

    public static class Reply {
        final int status;
        final String contentType;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        public Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply json(int status, Object value) {
            String text = value instanceof String ? (String) value : GSON.toJson(value);
            return new Reply(status, "application/json", text.getBytes(StandardCharsets.UTF_8));
        }

        /** {"error":{"message":...}}, the shape the app reads its error messages from. */
        public static Reply error(int status, String message) {
            JsonObject error = new JsonObject();
            error.addProperty("message", message);
            JsonObject root = new JsonObject();
            root.add("error", error);
            return json(status, root);
        }

        public Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    public static final Gson GSON = new Gson();
    private static StandInServer _running;

    private final Map<String, Handler> _routes = new HashMap<>();
    private HttpsServer _server;

    /** Starts the server once for this JVM and returns it; later calls return the same one. */
    public static synchronized StandInServer start() {
        if (_running == null) {
            StandInServer server = new StandInServer();
            AccountRoutes.register(server);
            ModelRoutes.register(server);
            BitlyRoutes.register(server);
            server.listen();
            _running = server;
        }
        return _running;
    }

    /** Registers the handler of a host's path; the path may end in "*" to take a whole subtree. */
    public void route(String host, String path, Handler handler) {
        _routes.put(host + path, handler);
    }

    /** Reads a data file that lies beside this class. */
    public static byte[] resource(String name) throws IOException {
        try (InputStream in = StandInServer.class.getResourceAsStream(name)) {
            if (in == null) throw new IOException("no stand-in resource " + name);
            return readAll(in);
        }
    }

    public static <T> T seed(String name, Class<T> type) throws IOException {
        return GSON.fromJson(new InputStreamReader(StandInServer.class.getResourceAsStream(name),
                StandardCharsets.UTF_8), type);
    }

    private void listen() {
        try {
            char[] password = "changeit".toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
                keys.load(in, password);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, password);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);

            String ip = System.getProperty("stub.ip", "127.0.0.1");
            _server = HttpsServer.create(new InetSocketAddress(ip, 443), 0);
            _server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            _server.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    dispatch(exchange);
                }
            });
            _server.start();
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server did not start", e);
        }
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Request request = new Request(exchange, readAll(exchange.getRequestBody()));
            Handler handler = find(request.host, request.path);
            reply = handler == null ? Reply.error(404, "Not found: " + request.host + request.path)
                    : handler.handle(request);
        } catch (Exception e) {
            reply = Reply.error(500, String.valueOf(e));
        }
        for (Map.Entry<String, String> header : reply.headers.entrySet()) {
            exchange.getResponseHeaders().add(header.getKey(), header.getValue());
        }
        if (reply.contentType != null) exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Handler find(String host, String path) {
        Handler exact = _routes.get(host + path);
        if (exact != null) return exact;
        Handler best = null;
        int bestLength = -1;
        for (Map.Entry<String, Handler> route : _routes.entrySet()) {
            String key = route.getKey();
            if (key.endsWith("*") && (host + path).startsWith(key.substring(0, key.length() - 1))
                    && key.length() > bestLength) {
                best = route.getValue();
                bestLength = key.length();
            }
        }
        return best;
    }

    static Map<String, String> parseForm(String text) {
        Map<String, String> values = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) return values;
        for (String pair : text.split("&")) {
            String[] kv = pair.split("=", 2);
            try {
                values.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            } catch (IOException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return values;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
