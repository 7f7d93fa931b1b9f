/*
 * Test fixture that starts a CloudServer with one app, mounts its POP API with a fixed config, and
 * publishes the server's port in the pop.port system property. Use it in try-with-resources: close
 * shuts the server down and clears the property, so a later test can set its own port. await polls
 * a condition for tests that wait on background uploads.
 */
package com.qx.wz;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import stubserver.CloudServer;
import stubserver.PopApi;

/**
 * The cloud stand-in with its POP calls for one test, with the SDK's POP client pointed at it.
 * The SDK builds its POP client once per process with the first key, secret and device id, so
 * every test uses these.
 */
public final class PopTestEnv implements AutoCloseable {
    public static final String APP_KEY = "rtcm-app";
    public static final String APP_SECRET = "rtcm-secret";
    public static final String DEVICE_ID = "device-1";
    /**
     * The keys match ServerConfig's properties one for one, so every field gets a value. "INFO"
     * names a CloudLogLevel constant.
     */
    public static final String CONFIG = "{\"userSetGGATime\":120,\"sendGGASendTime\":60,\"uploadLogLevel\":\"INFO\","
            + "\"waypointSendTime\":1,\"cloudLogSendTime\":1,\"networkFlowSendTime\":1}";

    public final CloudServer server;
    public final PopApi pop;

    public PopTestEnv() throws IOException {
        server = new CloudServer().addApp(APP_KEY, APP_SECRET);
        pop = PopApi.mount(server).setServerConfig(APP_KEY, CONFIG);
        // Set only after the server exists, since the port comes from it.
        System.setProperty("pop.port", String.valueOf(server.port()));
    }

    /** Waits up to timeoutMs for the condition; returns whether it came true. */
    public static boolean await(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            // A condition that already holds returns true without sleeping. Otherwise the loop
            // polls every 20 ms and can overrun timeoutMs by up to one poll.
            if (System.currentTimeMillis() > deadline) {
                return false;
            }
            Thread.sleep(20);
        }
        return true;
    }

    @Override
    public void close() {
        server.close();
        // Cleared after the server closes, so the property never points at a port that is already
        // shut down.
        System.clearProperty("pop.port");
    }
}
