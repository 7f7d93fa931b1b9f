// Stand-in for the maker's POP library (com.pop.android): a POP client whose service proxies post
// each call to the cloud API stand-in. Address: system properties pop.host (default 127.0.0.1)
// and pop.port (default 8000). Wire format: POST /pop/<Service>/<method>, body the JSON array of
// the arguments, headers X-Pop-AppKey, X-Pop-DeviceId, X-Pop-Timestamp and X-Pop-Sign (hex
// HmacSHA256 with the app secret over path + "\n" + timestamp + "\n" + body); the JSON answer
// becomes the method's return type.
package com.pop.android.net;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class POPClient {

    private final POPClientPolicy mPolicy;
    private final Gson mGson = new GsonBuilder().disableHtmlEscaping().create();

    public POPClient(Context context, POPClientPolicy policy) {
        mPolicy = policy;
    }

    @SuppressWarnings("unchecked")
    public <T> T getProxy(final Class<T> service) {
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service},
                (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        return method.invoke(this, args);
                    }
                    return call(service.getSimpleName(), method, args == null ? new Object[0] : args);
                });
    }

    private Object call(String service, Method method, Object[] args) throws IOException {
        String path = "/pop/" + service + "/" + method.getName();
        String body = mGson.toJson(args);
        String timestamp = String.valueOf(System.currentTimeMillis());
        URL url = new URL("http://" + System.getProperty("pop.host", "127.0.0.1") + ":"
                + System.getProperty("pop.port", "8000") + path);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection(java.net.Proxy.NO_PROXY);
        try {
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setRequestProperty("X-Pop-AppKey", mPolicy.appKey);
            connection.setRequestProperty("X-Pop-DeviceId", mPolicy.deviceId);
            connection.setRequestProperty("X-Pop-Timestamp", timestamp);
            connection.setRequestProperty("X-Pop-Sign", sign(mPolicy.appSecret, path + "\n" + timestamp + "\n" + body));
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            String answer = read(in);
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("POP " + path + " answered " + status + ": " + answer);
            }
            return method.getReturnType() == void.class ? null : mGson.fromJson(answer, method.getGenericReturnType());
        } finally {
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream input = in) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = input.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString("UTF-8");
        }
    }

    /** Hex HmacSHA256 of text with the secret; the cloud API stand-in computes the same. */
    public static String sign(String secret, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(String.valueOf(secret).getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
