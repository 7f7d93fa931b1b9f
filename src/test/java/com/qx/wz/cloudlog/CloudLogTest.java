/*
 * Drives the cloud-log pipeline end to end. CloudLogUtil stores rows through WzDBHelper, a looper
 * thread named cloud-log uploads them to a CloudServer stub, and rows are removed according to the
 * server's answer. Uploads wait on Robolectric's shadowed clock, so idle moves that looper's time
 * and waitFor then polls in wall time for the outcome. The main test registers the track through
 * TrackThreadTest before starting the cloud log. tearDown closes CloudLogUtil and flushes its
 * looper before it stops the handler thread and the server.
 */
package com.qx.wz.cloudlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.HandlerThread;
import android.os.Looper;

import com.qx.wz.bizutils.CloudLogUtil;
import com.qx.wz.cloudlog.db.WzDBHelper;
import com.qx.wz.common.code.SdkType;
import com.qx.wz.track.TrackThreadTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.CloudServer;

/** Cloud logs land as rows, go up signed, and are deleted only when the server took them. */
@RunWith(RobolectricTestRunner.class)
public class CloudLogTest {

    private static final String UPLOAD = "sdk.cloudLog.createCloudLogs";
    private final Context context = RuntimeEnvironment.getApplication();
    private final HandlerThread handlerThread = new HandlerThread("track-result");
    private CloudServer server;

    @After
    public void tearDown() {
        CloudLogUtil.close();
        // close posts work to the cloud-log looper, and running it here keeps leftover rows out of
        // the next test.
        idle(Duration.ZERO);
        handlerThread.quit();
        if (server != null) {
            server.close();
        }
    }

    /** Lets the cloud log's work thread run all that is due after the clock moves on by the time. */
    private static void idle(Duration time) {
        CloudLogManager.getInstance();
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            // The looper is matched by thread name; if none has that name, nothing runs.
            if ("cloud-log".equals(looper.getThread().getName())) {
                shadowOf(looper).idleFor(time);
            }
        }
    }

    private int rows() {
        // 100 is only a cap on the select; these tests never hold more than a few rows.
        return WzDBHelper.getInstance(context).selectCloudLogs(100).size();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls 20 ms apart for up to 10 s of wall time and fails with "timed out" when the time
        // runs out.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /**
     * Every call gives the same secret, device and track 77, and only the app key varies. A key
     * the stub does not know therefore makes the server refuse the upload.
     */
    private static InitParams params(String appKey) {
        return new InitParams.Builder().setContext(RuntimeEnvironment.getApplication()).setAppKey(appKey)
                .setAppSecret("secret-track").setDeviceId("dev-1").setTrackId(77L)
                .setSdkType(SdkType.ANDROID_MAGIC_SDK).setLimit(20).bulid();
    }

    @Test
    public void logsGoUpAndAreDeletedOnlyWhenTheServerTakesThem() throws Exception {
        server = new CloudServer().addApp("ak-track", "secret-track").useAsProxy();
        handlerThread.start();
        // As the program joins it: the track is registered, then the cloud log starts.
        assertEquals(Boolean.TRUE, TrackThreadTest.register(context, handlerThread, "ak-track", 77L));
        CloudLogUtil.init(params("ak-track"));
        CloudLogUtil.saveAlways("100", "first");
        CloudLogUtil.saveOnlyOne("200", "second");
        // Same category 200 through saveOnlyOne, so only the first text is kept, as the body check
        // below confirms.
        CloudLogUtil.saveOnlyOne("200", "repeated");
        // Zero time runs only the queued saves; the upload pass waits for the clock, so both rows
        // are still present.
        idle(Duration.ZERO);
        assertEquals(2, rows());
        // A row that is not JSON neither stops the pass nor stays.
        WzDBHelper.getInstance(context).insertCloudLog("{not json");

        // Past 60 s the upload pass is due. It sends the two valid rows and also drops the
        // non-JSON row, so all three go.
        idle(Duration.ofSeconds(61));
        waitFor(() -> rows() == 0);
        // The body is decoded first because the texts arrive URL-encoded.
        String body = URLDecoder.decode(server.received(UPLOAD).get(0), StandardCharsets.UTF_8);
        assertTrue(body, body.contains("first") && body.contains("second") && !body.contains("repeated"));
        CloudLogUtil.close();
        idle(Duration.ZERO);

        // A key the server refuses: the row stays and goes up again on the next pass. The rows of
        // another track around it are deleted without it.
        CloudLogUtil.init(params("ak-unknown"));
        // Same key but track 5 instead of 77; it writes rows straight into the shared table, with
        // a cap of 10.
        CloudLogProvider otherTrack = new CloudLogProvider(context, "ak-unknown", "dev-1", 5L, 10);
        otherTrack.insertCloudLog("400", "stale");
        CloudLogUtil.saveAlways("300", "third");
        idle(Duration.ZERO);
        // Inserting before and after the flush of "third" places this track's rows on both sides
        // of it in the table.
        otherTrack.insertCloudLog("400", "stale");
        idle(Duration.ofSeconds(61));
        // First pass with the unknown key: the stub records the body but refuses it.
        waitFor(() -> server.received(UPLOAD).size() == 2);
        idle(Duration.ofSeconds(61));
        // The second pass sends the refused row again, and the equality below shows the body is
        // identical.
        waitFor(() -> server.received(UPLOAD).size() == 3);
        List<String> bodies = server.received(UPLOAD);
        assertEquals(bodies.get(1), bodies.get(2));
        // One row is left, "third", which neither pass could hand over.
        assertEquals(1, rows());

        CloudLogUtil.close();
        idle(Duration.ZERO);
        // Closing removes the row that was never accepted.
        assertEquals(0, rows());
    }

    @Test
    public void providerKeepsTheHourlyCap() {
        // The last argument caps inserts: with 2, the third insert returns -1 until setCount
        // raises the cap to 3.
        CloudLogProvider provider = new CloudLogProvider(context, "ak", "dev", 1L, 2);
        assertTrue(provider.insertCloudLog("1", "a") > 0);
        assertTrue(provider.insertCloudLog("2", "b") > 0);
        assertEquals(-1, provider.insertCloudLog("3", "c"));
        provider.setCount(3);
        assertTrue(provider.insertCloudLog("4", "d") > 0);
        // Clears the rows so the other test starts with an empty shared table.
        provider.deleteAllCloudLogs();
    }
}
