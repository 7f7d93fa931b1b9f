package stubserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

/**
 * Stand-in for the provider's cloud API, on loopback only. It knows the app keys and secrets a
 * test gives it, checks signatures, and keeps what it received so a test can read it. The SDK's
 * host names stay as written: useAsProxy points the JVM's https.proxyHost/https.proxyPort at its
 * tunnel, which answers CONNECT, ends TLS with the build's test key for api.provider.example and
 * hands the requests to the HTTP server. Plain HTTP through the tunnel is refused.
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
    private final ServerSocket tunnel;
    private final SSLContext tls = tls();
    private final Map<String, String> secrets = new ConcurrentHashMap<>();
    private final List<Received> received = new CopyOnWriteArrayList<>();

    public CloudServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/rest/", this::rest);
        server.start();
        tunnel = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::acceptTunnels, "cloud-tunnel");
        acceptor.setDaemon(true);
        acceptor.start();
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

    /** Sends the JVM's HTTPS and plain-HTTP traffic through this server's tunnel. */
    public CloudServer useAsProxy() {
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", String.valueOf(tunnel.getLocalPort()));
        }
        return this;
    }

    private void acceptTunnels() {
        while (!tunnel.isClosed()) {
            try {
                Socket client = tunnel.accept();
                new Thread(() -> openTunnel(client), "cloud-tunnel-" + client.getPort()).start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** One CONNECT: TLS with the test key on the client's side, plain HTTP to the server. */
    private void openTunnel(Socket client) {
        try (Socket raw = client; Socket plain = new Socket(InetAddress.getLoopbackAddress(), port())) {
            StringBuilder head = new StringBuilder();
            InputStream in = raw.getInputStream();
            for (int b; !head.toString().endsWith("\r\n\r\n") && (b = in.read()) >= 0; ) {
                head.append((char) b);
            }
            // The host and port in the CONNECT line are never read, so every tunnel ends at this
            // server's own HTTP port, whatever target the client names. A CONNECT proxy would
            // instead open a connection to the named target and relay the TLS bytes without
            // decrypting them.
            if (!head.toString().startsWith("CONNECT ")) {
                raw.getOutputStream().write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            raw.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            SSLSocket secure = (SSLSocket) tls.getSocketFactory().createSocket(raw, null, raw.getPort(), false);
            secure.setUseClientMode(false);
            Thread up = new Thread(() -> pipe(secure, plain));
            up.start();
            pipe(plain, secure);
            up.join();
        } catch (Exception e) {
            // The client or the server closed the connection.
        }
    }

    private static void pipe(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
        } catch (IOException e) {
            // Closed on the other side.
        }
        try {
            to.close();
            from.close();
        } catch (IOException ignored) {
        }
    }

    /** The build's test key (target/cloud-tls.p12), the file the test JVM trusts. */
    private static SSLContext tls() throws IOException {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        try {
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(KeyStore.getInstance(new File(System.getProperty("javax.net.ssl.trustStore")), password), password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    public static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The SDK server config this server hands out (sdk.core.getSdkServerConfig). */
    private static final Map<String, Object> SERVER_CONFIG = Map.of("uploadLogSecond", 30, "cloudLogOneHourCount", 500);

    /** The param each api needs besides the signature; without it the call is refused. */
    private static final Map<String, String> REQUIRED = Map.of(
            "sdk.core.getSdkServerConfig", "sdkType",
            "sdk.cloudLog.createCloudLogs", "cloudLogs",
            "sdk.track.createTrack", "track");

    /**
     * /rest/<api>/ak/<appKey>?_sign=<sig> (form params, "timestamp" header) and GET
     * /rest/sys.time/sik/<appKey> (plain millis). A known api with an unknown key or a wrong
     * signature gets a result with a non-zero code; an unknown path gets HTTP 404.
     */
    private void rest(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String[] parts = path.split("/");
        boolean time = parts.length == 5 && "sys.time".equals(parts[2]) && "sik".equals(parts[3]);
        if (parts.length != 5 || !(time || ("ak".equals(parts[3]) && REQUIRED.containsKey(parts[2])))) {
            reply(exchange, 404, result(404, "no such api: " + path, null));
            return;
        }
        String api = parts[2];
        record(api, body);
        String secret = secretOf(parts[4]);
        if (secret == null) {
            reply(exchange, 200, result(404, "unknown app key", null));
        } else if (time) {
            reply(exchange, 200, String.valueOf(System.currentTimeMillis()));
        } else {
            Map<String, String> params = decode(body);
            String sign = decode(exchange.getRequestURI().getRawQuery()).get("_sign");
            String timestamp = exchange.getRequestHeaders().getFirst("timestamp");
            if (sign == null || timestamp == null || !sign.equals(Signature.of(secret, path, params, timestamp))) {
                reply(exchange, 200, result(401, "wrong signature", null));
            } else if (!params.containsKey(REQUIRED.get(api))) {
                reply(exchange, 200, result(4001, "missing " + REQUIRED.get(api), null));
            } else {
                reply(exchange, 200, result(0, "success", "sdk.core.getSdkServerConfig".equals(api) ? SERVER_CONFIG : null));
            }
        }
    }

    private static String result(int code, String message, Object data) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("code", code);
        result.put("message", message);
        result.put("data", data);
        return new Gson().toJson(result);
    }

    /** key=value&... in URL encoding (a form body or a query). */
    private static Map<String, String> decode(String encoded) {
        Map<String, String> map = new LinkedHashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    @Override
    public void close() {
        for (String scheme : new String[]{"http", "https"}) {
            System.clearProperty(scheme + ".proxyHost");
            System.clearProperty(scheme + ".proxyPort");
        }
        try {
            tunnel.close();
        } catch (IOException ignored) {
        }
        server.stop(0);
    }
}
