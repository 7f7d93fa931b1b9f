package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the POP calls of the provider's cloud API, mounted at "/pop/" on a CloudServer.
 * A call is POST /pop/Service/method with the JSON array of the arguments as body and the headers
 * X-Pop-AppKey, X-Pop-DeviceId, X-Pop-Timestamp and X-Pop-Sign (hex HmacSHA256 with the app
 * secret over path + "\n" + timestamp + "\n" + body). It answers a Result JSON
 * {"code","message","data"}: 404 for an unknown app key, 403 for a bad or stale signature, else
 * the call's answer. The server config is the one a test set for the app key (150 when none).
 * The NTRIP account call (SdkService.acquireDsk) is a licence check: it always refuses with
 * NO_AVAILABLE_ACCOUNT. Verified calls are recorded as "Service.method".
 */
public final class PopApi {

    /** The one code the NTRIP account call answers. */
    public static final int NO_AVAILABLE_ACCOUNT = 21104;

    private static final List<String> UPLOADS = Arrays.asList("ShadowService.uploadTrack",
            "ShadowService.uploadWaypoints", "ShadowService.uploadCloudLogs", "ShadowService.uploadNetworkFlows",
            "AppService.addAppLogInfo");

    private final CloudServer server;
    private final Map<String, String> configs = new ConcurrentHashMap<>();
    private final Map<String, BlockingQueue<String>> calls = new ConcurrentHashMap<>();

    private PopApi(CloudServer server) {
        this.server = server;
    }

    public static PopApi mount(CloudServer server) {
        PopApi api = new PopApi(server);
        server.httpServer().createContext("/pop/", api::handle);
        return api;
    }

    /** The server config (JSON) the SDK of this app key gets. */
    public PopApi setServerConfig(String appKey, String configJson) {
        configs.put(appKey, configJson);
        return this;
    }

    /** The next body received for api ("Service.method"), or null when none came in time. */
    public String next(String api, long timeoutMs) throws InterruptedException {
        return queue(api).poll(timeoutMs, TimeUnit.MILLISECONDS);
    }

    private BlockingQueue<String> queue(String api) {
        return calls.computeIfAbsent(api, k -> new LinkedBlockingQueue<>());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = read(exchange.getRequestBody());
        String api = path.substring("/pop/".length()).replace('/', '.');
        if (!"POST".equals(exchange.getRequestMethod())
                || !(UPLOADS.contains(api) || api.startsWith("SdkService."))) {
            CloudServer.reply(exchange, 404, result(404, "no such call", null));
            return;
        }
        String secret = server.secretOf(exchange.getRequestHeaders().getFirst("X-Pop-AppKey"));
        if (secret == null) {
            CloudServer.reply(exchange, 200, result(404, "unknown app key", null));
            return;
        }
        String timestamp = String.valueOf(exchange.getRequestHeaders().getFirst("X-Pop-Timestamp"));
        String sign = String.valueOf(exchange.getRequestHeaders().getFirst("X-Pop-Sign"));
        if (!timestamp.matches("\\d{1,18}") || Math.abs(System.currentTimeMillis() - Long.parseLong(timestamp)) > 300_000
                || !MessageDigest.isEqual(hmac(secret, path + "\n" + timestamp + "\n" + body), sign.getBytes(StandardCharsets.UTF_8))) {
            CloudServer.reply(exchange, 200, result(403, "bad signature", null));
            return;
        }
        server.record(api, body);
        queue(api).offer(body);
        if (api.equals("SdkService.acquireDsk")) {
            CloudServer.reply(exchange, 200, result(NO_AVAILABLE_ACCOUNT, "no available account", null));
        } else if (api.equals("SdkService.getServerConfig")) {
            JsonArray args = JsonParser.parseString(body).getAsJsonArray();
            String config = args.size() > 1 && args.get(1).isJsonPrimitive() ? configs.get(args.get(1).getAsString()) : null;
            CloudServer.reply(exchange, 200, config == null ? result(150, "no server config", null) : result(0, "ok", config));
        } else if (api.startsWith("SdkService.")) {
            CloudServer.reply(exchange, 404, result(404, "no such call", null));
        } else {
            CloudServer.reply(exchange, 200, result(0, "ok", null));
        }
    }

    private static String result(int code, String message, String data) {
        JsonObject result = new JsonObject();
        result.addProperty("code", code);
        result.addProperty("message", message);
        if (data != null) {
            result.addProperty("data", data);
        }
        return result.toString();
    }

    private static byte[] hmac(String secret, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        return bytes.toString(StandardCharsets.UTF_8);
    }
}
