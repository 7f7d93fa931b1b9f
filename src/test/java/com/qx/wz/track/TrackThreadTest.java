/*
 * Runs TrackThread through a local CloudServer used as proxy and reads the Boolean it posts as
 * message 24. register puts a Handler on the given HandlerThread that queues only message 24's
 * obj, starts a TrackThread for the app key, and returns the result, or null after ten seconds.
 * The handler thread must be started before register is called; tearDown quits it and closes the
 * server.
 */
package com.qx.wz.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.qx.wz.common.code.SdkType;
import com.qx.wz.common.config.Config;
import com.qx.wz.utils.SharedUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import stubserver.CloudServer;

/** TrackThread registers the track and reports message 24. */
@RunWith(RobolectricTestRunner.class)
public class TrackThreadTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final HandlerThread handlerThread = new HandlerThread("track-test");
    private CloudServer server;

    @After
    public void tearDown() {
        handlerThread.quit();
        if (server != null) {
            server.close();
        }
    }

    /** Runs a TrackThread for the app key and gives the Boolean of its message 24. */
    public static Boolean register(Context context, HandlerThread thread, String appKey, long trackId)
            throws InterruptedException {
        // Config.sCurrentSdkType is static, shared state, set on every call so each run has the
        // same SDK type.
        Config.sCurrentSdkType = SdkType.ANDROID_MAGIC_SDK;
        // Capacity one: a second message 24 would make add throw.
        BlockingQueue<Object> results = new ArrayBlockingQueue<>(1);
        // Because of the &&, add runs only for what 24, and only then is the message reported as
        // handled.
        Handler handler = new Handler(thread.getLooper(), msg -> msg.what == 24 && results.add(msg.obj));
        // The device ID is padded with spaces; the posted body shows it trimmed to dev-1.
        new TrackThread(context, appKey, "secret-track", " dev-1 ", "phone", "1.0", SdkType.ANDROID_MAGIC_SDK,
                trackId, 0, handler).start();
        return (Boolean) results.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void trackIsPostedAndRefusedKeyGivesFalse() throws Exception {
        server = new CloudServer().addApp("ak-track", "secret-track").useAsProxy();
        handlerThread.start();
        assertEquals(Boolean.TRUE, register(context, handlerThread, "ak-track", 4242L));
        // The createTrack body is URL-encoded; once decoded, it holds the trimmed device ID and
        // the track ID.
        String body = URLDecoder.decode(server.received("sdk.track.createTrack").get(0), StandardCharsets.UTF_8);
        assertTrue(body, body.contains("\"did\":\"dev-1\"") && body.contains("\"tid\":4242"));
        // A successful registration leaves RESULTCODE at 0 and stores RESULT_MESSAGE under
        // resultMessage.
        assertEquals(0L, Config.RESULTCODE);
        assertEquals(Config.RESULT_MESSAGE, SharedUtil.getPreferStr(context, "resultMessage"));

        assertEquals(Boolean.FALSE, register(context, handlerThread, "ak-unknown", 4243L));
        // The app declares no meta-data: no app key, and no exception.
        assertEquals("", TrackUtils.getAppKey(context));
        // A blank secret is refused in the constructor, so no thread is ever started.
        assertThrows(IllegalArgumentException.class, () -> new TrackThread(context, "ak-track", " ", "dev", "phone",
                "1.0", SdkType.ANDROID_MAGIC_SDK, 1L, 0, null));
    }
}
