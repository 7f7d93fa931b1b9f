package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

/**
 * The stand-in servers' side of the signing stand-in (stubs/native/qxsignature-v1.1.0.c): the
 * same 64-bit FNV-1a digest over secret, path, params in key order ("extra" as its own bytes),
 * extra and timestamp, so a server can recompute a client's signature.
 */
public final class Signature {

    private Signature() {
    }

    public static String of(String secret, String path, Map<String, String> params, String timestamp) {
        StringBuilder joined = new StringBuilder();
        String extra = "";
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if ("extra".equals(entry.getKey())) {
                extra = entry.getValue();
            } else {
                joined.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
            }
        }
        long h = 0xcbf29ce484222325L;
        for (String part : new String[] {secret, path, joined.toString(), extra, timestamp}) {
            for (byte b : (part + "\n").getBytes(StandardCharsets.UTF_8)) {
                h ^= b & 0xff;
                h *= 0x100000001b3L;
            }
        }
        return String.format("%016x", h);
    }
}
