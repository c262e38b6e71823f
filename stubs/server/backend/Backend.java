/*
 * Stand-in for the event app's REST back end, which can't be had here: a small working
 * server on 127.0.0.1 (the JDK's built-in HTTP server). The URL string resources point at it.
 * Every reply is computed from the data files in stubs/data and from the request; what the
 * app posts is kept in memory while the server runs.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class Backend {

    /** The port of the URL strings; a build folder other than target/ has its own (build/resources.sh). */
    public static final int PORT = port();

    /** The areas of the app; each has a class backend.&lt;Area&gt;Routes with static register(Map). */
    private static final String[] AREAS = {"Core", "Agenda", "People", "Talk", "Places", "Transfers", "Games"};

    public interface Route {
        Reply handle(Request request) throws Exception;
    }

    private static HttpServer server;
    private static final Map<String, Route> routes = new HashMap<>();
    private static final AtomicInteger busy = new AtomicInteger();
    private static volatile long lastRequest;

    private Backend() {
    }

    /** Starts the server once; when another class loader of this JVM already runs it, that one serves. */
    public static synchronized void start() {
        if (server != null || portTaken()) {
            return;
        }
        try {
            Data.load();
            for (String area : AREAS) {
                try {
                    Class.forName("backend." + area + "Routes").getMethod("register", Map.class).invoke(null, routes);
                } catch (ClassNotFoundException notYet) {
                    // that area has no routes yet
                }
            }
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 50);
            server.createContext("/", Backend::serve);
            server.setExecutor(java.util.concurrent.Executors.newFixedThreadPool(4));
            server.start();
        } catch (Exception e) {
            throw new IllegalStateException("back end did not start", e);
        }
    }

    private static int port() {
        java.util.Properties p = new java.util.Properties();
        try (java.io.InputStream in = Backend.class.getResourceAsStream("/backend.properties")) {
            p.load(in);
        } catch (IOException | NullPointerException absent) {
            return 8089;
        }
        return Integer.parseInt(p.getProperty("port", "8089"));
    }

    private static boolean portTaken() {
        try (Socket ignored = new Socket("127.0.0.1", PORT)) {
            return true;
        } catch (IOException free) {
            return false;
        }
    }

    /** True when no request is being served and none came in the last given milliseconds. */
    public static boolean quiet(long millis) {
        return busy.get() == 0 && System.currentTimeMillis() - lastRequest > millis;
    }

    private static void serve(HttpExchange exchange) throws IOException {
        busy.incrementAndGet();
        lastRequest = System.currentTimeMillis();
        Reply reply;
        try {
            Request request = new Request(exchange);
            Route route = routes.get(request.name);
            if (route == null) {
                reply = Reply.error(404, "no route " + request.name);
            } else {
                try {
                    synchronized (Data.class) {
                        reply = route.handle(request);
                    }
                } catch (Data.Unauthorized e) {
                    reply = Reply.error(401, Data.sessionExpired());
                } catch (Data.BadRequest e) {
                    reply = Reply.error(400, e.getMessage());
                } catch (Data.Forbidden e) {
                    reply = Reply.error(403, e.getMessage());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.error(500, String.valueOf(e));
        }
        byte[] bytes = reply.bytes != null ? reply.bytes : reply.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply.bytes != null ? reply.type : reply.type + "; charset=utf-8");
        exchange.sendResponseHeaders(reply.code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        lastRequest = System.currentTimeMillis();
        busy.decrementAndGet();
    }
}
