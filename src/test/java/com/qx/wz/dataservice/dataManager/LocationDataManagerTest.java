/*
 * Tests LocationDataManager and ChipDiffDataManager against a PopTestEnv, whose pop field returns
 * the next recorded body for an API, or null after a wait. The first test saves a location, cloud
 * logs and network flows, and moves the main looper so the uploaders run. It then checks each
 * upload body and that the three tables empty afterwards. The second test shows that a server
 * config filters cloud logs by level, while a null config keeps every level. setUp closes the
 * shared WzDBHelper before each test, and tearDown closes the environment.
 */
package com.qx.wz.dataservice.dataManager;

import static com.qx.wz.PopTestEnv.APP_KEY;
import static com.qx.wz.PopTestEnv.APP_SECRET;
import static com.qx.wz.PopTestEnv.DEVICE_ID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.Looper;

import com.pop.android.common.beans.WzOutLocation;
import com.pop.android.common.beans.WzSdkType;
import com.pop.android.common.eventbus.MessageEvent;
import com.pop.android.common.eventbus.PopEventBus;
import com.qx.wz.PopTestEnv;
import com.alibaba.fastjson.JSON;
import com.qx.wz.cloudlog.db.CloudLogDO;
import com.qx.wz.cloudlog.db.WzDBHelper;
import com.qx.wz.dataservice.common.CloudLogLevel;
import com.qx.wz.pop.rpc.dto.ServerConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LocationDataManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private PopTestEnv env;

    @Before
    public void setUp() throws Exception {
        env = new PopTestEnv();
        // The process-wide helper is closed before this test's manager and assertions use it
        // again.
        WzDBHelper.getInstance(context).close();
    }

    @After
    public void tearDown() {
        env.close();
    }

    /** The next upload of api, moving Robolectric's clock a second at a time for the uploaders. */
    private String nextUpload(String api) throws InterruptedException {
        // Up to ten one-second steps, each followed by a wait of up to 500 ms for a body, so a
        // missing upload yields null after ten steps.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            String body = env.pop.next(api, 500);
            if (body != null) {
                return body;
            }
        }
        return null;
    }

    @Test
    public void savedRowsAreUploadedAndThenCleared() throws Exception {
        // Track id 42 is searched for later in the network-flow body.
        LocationDataManager manager = LocationDataManager.getLocationDataManager(context, APP_KEY, APP_SECRET,
                DEVICE_ID, 42L, WzSdkType.ANDROID_RTCM_SDK);
        try {
            Location fix = new Location("gps");
            fix.setLatitude(31.5);
            fix.setLongitude(121.25);
            WzOutLocation location = new WzOutLocation(fix);
            Map<String, String> extras = new HashMap<>();
            // The extras are strings, yet the waypoint body must carry them as the numbers quality
            // 4 and satellites 12.
            extras.put(WzOutLocation.FIX_QUALITY, "4");
            extras.put(WzOutLocation.SATELLITES_IN_USE, "12");
            location.setExtraMap(extras);
            manager.saveLocation(location);
            manager.saveCloudLog("10300", "ntrip connected", 15);
            manager.saveCloudLog("10301", CloudLogLevel.INFO, "level kept", 0);
            // A saved flow of 100 for IN_NTRIP, which the events below add to.
            manager.saveNetworkFlow(DEVICE_ID, "IN_NTRIP", 100, null);
            // The flows body must contain 2148, which is 100 + 2048. The type 11 event adds to the
            // saved flow, and the 4096 of type 12 is not part of that sum.
            PopEventBus.getDefault().post(new MessageEvent(11, "IN_NTRIP", 2048));
            PopEventBus.getDefault().post(new MessageEvent(12, "IN_NTRIP", 4096));

            // Uploads are read in the order waypoints, logs, flows, and each call moves the clock
            // further.
            String waypoints = nextUpload("ShadowService.uploadWaypoints");
            assertNotNull(waypoints);
            assertTrue(waypoints, waypoints.contains("\"latitude\":31.5") && waypoints.contains("\"quality\":4")
                    && waypoints.contains("\"satellites\":12"));
            String logs = nextUpload("ShadowService.uploadCloudLogs");
            assertTrue(logs, logs.contains("\"category\":\"10300\"") && logs.contains("ntrip connected")
                    && logs.contains("level kept"));
            String flows = nextUpload("ShadowService.uploadNetworkFlows");
            // 42 is the track id given to the manager.
            assertTrue(flows, flows.contains("42") && flows.contains("\"IN_NTRIP\":2148"));

            SQLiteDatabase db = WzDBHelper.getInstance(context).getWritableDatabase();
            // Rows are deleted only after the uploads are answered, so this polls for up to five
            // seconds until all three tables are empty.
            assertTrue(PopTestEnv.await(() -> DatabaseUtils.queryNumEntries(db, "waypoint")
                    + DatabaseUtils.queryNumEntries(db, "cloudLog") + DatabaseUtils.queryNumEntries(db, "networkFlow") == 0, 5000));
        } finally {
            manager.closeDataManager();
        }
    }

    @Test
    public void cloudLogsBelowTheServerLevelAreDropped() throws Exception {
        // The environment's config with cloudLogSendTime raised from 1 to 300, so no upload takes
        // the rows before they are counted.
        ServerConfig config = JSON.parseObject(PopTestEnv.CONFIG.replace("\"cloudLogSendTime\":1", "\"cloudLogSendTime\":300"),
                ServerConfig.class);
        ChipDiffDataManager manager = ChipDiffDataManager.getChipDiffDataManager(context, APP_KEY, APP_SECRET,
                DEVICE_ID, 43L, WzSdkType.ANDROID_RTCM_SDK, config);
        try {
            // With this server config, DEBUG and a null level are dropped and only the INFO row is
            // stored.
            manager.saveCloudLog("debug-log", CloudLogLevel.DEBUG, "dropped", 0);
            manager.saveCloudLog("info-log", CloudLogLevel.INFO, "kept", 0);
            manager.saveCloudLog("no-level", null, "dropped", 0);
            List<CloudLogDO> rows = WzDBHelper.getInstance(context).selectCloudLogs(10);
            assertEquals(1, rows.size());
            assertTrue(rows.get(0).getJsonValue().contains("info-log"));

            // Built with an sdk type and no server config: every level is kept.
            manager.closeDataManager();
            // A new manager with track 44 and a null config, built after closing the first one.
            manager = ChipDiffDataManager.getChipDiffDataManager(context, APP_KEY, APP_SECRET, DEVICE_ID, 44L,
                    WzSdkType.ANDROID_RTCM_SDK, null);
            manager.saveCloudLog("debug-log", CloudLogLevel.DEBUG, "kept", 0);
            // 2 rows: the INFO row from the first manager is still in the table, plus the DEBUG
            // row that is now kept.
            assertEquals(2, WzDBHelper.getInstance(context).selectCloudLogs(10).size());
        } finally {
            manager.closeDataManager();
        }
    }
}
