/*
 * Stand-in for the app's own HTTP server (app-server.example and image-bucket.example, which
 * stubs/hosts points at this machine). It is not part of the app: tests and the example start it.
 * A JDK HttpServer on the loopback address, port 80; each endpoint does its work from the data in
 * stubs/appserver/data and from what the app sends it.
 */
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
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
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class AppServer {

    /** One "act/method" of /tstapp/tstaction.php. */
    public interface Action {
        void handle(HttpExchange exchange, Map<String, String> params) throws IOException;
    }

    public static final File DATA = new File(System.getProperty("appserver.data", "stubs/appserver/data"));

    private static final Map<String, Action> actions = new ConcurrentHashMap<>();
    private static HttpServer server;

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        // listens where the hosts setting (stubs/hosts) points the app's server names
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("app-server.example"), 80), 0);
        server.createContext("/tstapp/tstaction.php", exchange -> {
            Map<String, String> params = params(exchange);
            Action action = actions.get(params.get("act") + "/" + params.get("method"));
            if (action == null) {
                reply(exchange, 404, "text/plain", "unknown action".getBytes(StandardCharsets.UTF_8));
            } else {
                action.handle(exchange, params);
            }
        });
        // the endpoints, one line per part of the app
        ScreenEndpoints.register();
        UserEndpoints.register();
        LiveEndpoints.register();
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
            actions.clear();
        }
    }

    public static void action(String actAndMethod, Action action) {
        actions.put(actAndMethod, action);
    }

    public static void route(String path, HttpHandler handler) {
        server.createContext(path, handler);
    }

    /** The query string and an url-encoded form body, merged. */
    public static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parse(new String(body(exchange), StandardCharsets.UTF_8), params);
        }
        return params;
    }

    public static byte[] body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    public static void reply(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void replyText(HttpExchange exchange, String text) throws IOException {
        reply(exchange, 200, "text/html; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void parse(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }
}
