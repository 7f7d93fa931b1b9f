package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the provider's cloud API, on loopback only. It knows the app keys and secrets a
 * test gives it, checks signatures, and keeps what it received so a test can read it. The SDK's
 * host names stay as written: useAsProxy points the JVM's http.proxyHost/http.proxyPort at it.
 */
public final class CloudServer implements AutoCloseable {

    /** One call that reached the server: the api (or service.method) and its body. */
    public static final class Received {
        public final String api;
        public final String body;

        Received(String api, String body) {
            this.api = api;
            this.body = body;
        }
    }

    private final HttpServer server;
    private final Map<String, String> secrets = new ConcurrentHashMap<>();
    private final List<Received> received = new CopyOnWriteArrayList<>();

    public CloudServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public HttpServer httpServer() {
        return server;
    }

    public CloudServer addApp(String appKey, String appSecret) {
        secrets.put(appKey, appSecret);
        return this;
    }

    /** The secret of a known app key, or null. */
    public String secretOf(String appKey) {
        return appKey == null ? null : secrets.get(appKey);
    }

    public void record(String api, String body) {
        received.add(new Received(api, body));
    }

    /** The bodies received for one api, oldest first. */
    public List<String> received(String api) {
        List<String> bodies = new ArrayList<>();
        for (Received r : received) {
            if (r.api.equals(api)) {
                bodies.add(r.body);
            }
        }
        return bodies;
    }

    /** Sends the JVM's plain-HTTP traffic through this server. */
    public CloudServer useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        return this;
    }

    public static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Override
    public void close() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }
}
