/*
 * Exercises WzRtcmManager, built through WzRtcmFactory, against PopTestEnv, a local cloud whose
 * calls a test waits for by method name through env.pop.next. setUp gives Robolectric a connected
 * Wi-Fi network, and tearDown closes the environment. The first test walks one manager through
 * requestRtcmUpdate, the account refusal, GGA filtering, listener removal and close; the others
 * cover server-config retries, argument checks, the mapping of server codes in ResultUtil, and
 * error upload. Results are read from the listener's status queue and from the impl fields
 * mLastRtcmUpdate and mStatus.
 */
package com.qx.wz.sdk.rtcm;

import static com.qx.wz.PopTestEnv.APP_KEY;
import static com.qx.wz.PopTestEnv.APP_SECRET;
import static com.qx.wz.PopTestEnv.DEVICE_ID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.qx.wz.PopTestEnv;
import com.qx.wz.cloudlog.utils.ServerErrorCode;
import com.qx.wz.dataservice.dataManager.ChipDiffDataManager;
import com.qx.wz.exception.WzException;
import com.qx.wz.pop.rpc.result.Result;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WzRtcmManagerTest {
    static final String GGA = "$GPGGA,023042.00,3112.3456,N,12128.7654,E,1,08,1.0,12.5,M,8.0,M,,*61";

    private final Context context = RuntimeEnvironment.getApplication();
    private final BlockingQueue<Integer> statuses = new LinkedBlockingQueue<>();
    /**
     * Only status codes are kept. The last check of the first test counts on every code that
     * reached this queue having been polled except the final one.
     */
    private final WzRtcmListener listener = new WzRtcmListener() {
        @Override
        public void onRtcmDatachanged(RtcmSnippet rtcmSnippet) {
        }

        @Override
        public void onStatusChanaged(int status, String message) {
            statuses.add(status);
        }
    };
    private PopTestEnv env;

    @Before
    public void setUp() throws Exception {
        env = new PopTestEnv();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Gives the shadow ConnectivityManager an active, connected Wi-Fi network, so each test
        // starts online.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void tearDown() {
        env.close();
    }

    @Test
    public void refusedAccountReachesTheListenerAndOnlyValidGgaIsTaken() throws Exception {
        WzRtcmManager manager = WzRtcmFactory.getWzRtcmManager(context, APP_KEY, APP_SECRET, DEVICE_ID, "phone", null);
        WzRtcmManagerImpl impl = (WzRtcmManagerImpl) manager;
        manager.requestRtcmUpdate(listener, 31.2, 121.5, null);
        // The start-up runs 1 s later on the manager's thread, by Robolectric's clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The start-up order is the server config, then acquireDsk, whose refusal becomes the
        // no-available-account status; after that, the device ID shows up in an uploaded track.
        assertNotNull(env.pop.next("SdkService.getServerConfig", 10000));
        assertNotNull(env.pop.next("SdkService.acquireDsk", 10000));
        assertEquals(WzRtcmCode.QXWZ_STATUS_OPENAPI_NO_AVAILABLE_ACCOUNT.getCode(), (int) statuses.poll(10, TimeUnit.SECONDS));
        assertTrue(env.pop.next("ShadowService.uploadTrack", 10000).contains(DEVICE_ID));

        // The samples are a cut-short sentence, one with its checksum replaced, one with the
        // latitude removed, and a $GPRMC sentence. Each one leaves mLastRtcmUpdate at 0, and the
        // final check on statuses shows that none of them reported a status.
        for (String bad : new String[]{"$GPGGA,023042.00,3112.3456,N", GGA.replace("*61", "*00"),
                GGA.replace("3112.3456", ""), "$GPRMC,023042.00,A,3112.3456,N,12128.7654,E,0.0,0.0,010125,,,A*00"}) {
            manager.sendGGA(bad);
            assertEquals(bad, 0L, impl.mLastRtcmUpdate);
        }
        // Only the empty string reports illegal GGA.
        manager.sendGGA("");
        assertEquals(WzRtcmCode.QXWZ_STATUS_ILLEGAL_GGA.getCode(), (int) statuses.poll(5, TimeUnit.SECONDS));
        // A valid sentence is taken even though the account was refused, and it stamps
        // mLastRtcmUpdate.
        manager.sendGGA(GGA);
        assertTrue(impl.mLastRtcmUpdate > 0);

        // The account holds the key and device given to the factory; no NTRIP user name exists
        // after the refusal.
        WzRtcmAccount account = manager.getRtcmAccount();
        assertEquals(APP_KEY, account.getWzAppkey());
        assertEquals(DEVICE_ID, account.getWzDeviceID());
        assertNull(account.getWzNtripUserName());

        manager.removeUpdate(listener);
        // The network coming back restarts the start-up only for listeners still registered.
        impl.onNetworkChanged(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // With no listener left, no new acquireDsk call arrives within three seconds.
        assertNull(env.pop.next("SdkService.acquireDsk", 3000));
        manager.close();
        // Close finishes off the test thread, so the test polls until mStatus is RTCMCLOSE and the
        // ChipDiffDataManager singleton is cleared.
        assertTrue(PopTestEnv.await(() -> impl.mStatus == impl.RTCMCLOSE && ChipDiffDataManager.getInstance() == null, 5000));
        expectCode(WzRtcmCode.QXWZ_STATUS_RTCM_ALREADY_CLOSE, () -> manager.requestRtcmUpdate(listener, 0, 0, null));
        // The already-close code is the only status left unpolled, which proves that nothing else
        // was reported along the way.
        assertEquals(List.of(WzRtcmCode.QXWZ_STATUS_RTCM_ALREADY_CLOSE.getCode()), List.copyOf(statuses));
    }

    @Test
    public void serverConfigIsFetchedAgainAfterTwoFailedFetches() throws Exception {
        WzRtcmManagerImpl impl = (WzRtcmManagerImpl) WzRtcmFactory.getWzRtcmManager(context, APP_KEY, APP_SECRET, DEVICE_ID, "phone", null);
        // The cloud is down: the first fetch falls back to the built-in default, the retry fails too.
        env.server.close();
        impl.getServerConfig();
        impl.getServerConfig();
        // A fresh environment is up again, and the third call must reach it, so two failed fetches
        // do not stop later ones.
        env = new PopTestEnv();
        impl.getServerConfig();
        assertNotNull(env.pop.next("SdkService.getServerConfig", 10000));
        impl.close();
    }

    @Test
    public void missingArgumentsThrowTheirCodes() throws Exception {
        // A blank or null key, secret or device ID each throws its own code from the factory.
        expectCode(WzRtcmCode.QXWZ_STATUS_NULL_APP_KEY,
                () -> WzRtcmFactory.getWzRtcmManager(context, "", APP_SECRET, DEVICE_ID, "phone", null));
        expectCode(WzRtcmCode.QXWZ_STATUS_NULL_APP_SECRET,
                () -> WzRtcmFactory.getWzRtcmManager(context, APP_KEY, null, DEVICE_ID, "phone", null));
        expectCode(WzRtcmCode.QXWZ_STATUS_NULL_DEVICE_ID,
                () -> WzRtcmFactory.getWzRtcmManager(context, APP_KEY, APP_SECRET, "", "phone", null));

        WzRtcmManager manager = WzRtcmFactory.getWzRtcmManager(context, APP_KEY, APP_SECRET, DEVICE_ID, "phone", null);
        // sendGGA before any requestRtcmUpdate fails as an initial failure, and a null listener is
        // rejected with its own code.
        expectCode(WzRtcmCode.QXWZ_STATUS_RTCM_INITIAL_FAILURE, () -> manager.sendGGA(GGA));
        expectCode(WzRtcmCode.QXWZ_STATUS_ILLEGAL_RTCM_LISTENER, () -> manager.requestRtcmUpdate(null, 0, 0, null));
        manager.close();
    }

    @Test
    public void resultUtilMapsServerCodes() throws Exception {
        // Code 0 passes without throwing.
        ResultUtil.checkApiResult(0, "ok");
        // Known server codes map to their own WzRtcmCode. Unlisted codes, such as 12345 and -500,
        // fall to system error.
        int[][] cases = {{404, WzRtcmCode.QXWZ_STATUS_ILLEGAL_APP_KEY.getCode()},
                {1016, WzRtcmCode.QXWZ_STATUS_NTRIP_USER_MAX.getCode()},
                {21103, WzRtcmCode.QXWZ_STATUS_OPENAPI_DISABLED_ACCOUNT.getCode()},
                {21104, WzRtcmCode.QXWZ_STATUS_OPENAPI_NO_AVAILABLE_ACCOUNT.getCode()},
                {21106, WzRtcmCode.QXWZ_STATUS_OPENAPI_ACCOUNT_EXPIRE.getCode()},
                {-500, WzRtcmCode.QXWZ_STATUS_OPENAPI_SYSTEM_ERROR.getCode()},
                {12345, WzRtcmCode.QXWZ_STATUS_OPENAPI_SYSTEM_ERROR.getCode()}};
        for (int[] c : cases) {
            try {
                ResultUtil.checkApiResult(c[0], null);
                fail("no exception for " + c[0]);
            } catch (WzException e) {
                assertEquals("server code " + c[0], c[1], e.getCode());
            }
        }
        // A null Result throws RESULT_IS_NULL, a ServerErrorCode rather than a WzRtcmCode.
        try {
            ResultUtil.checkApiResult((Result) null);
            fail();
        } catch (WzException e) {
            assertEquals(ServerErrorCode.RESULT_IS_NULL.getCode(), e.getCode());
        }
    }

    @Test
    public void sendErrorReachesTheServer() throws Exception {
        // The 7L passed first shows up in the uploaded body as ntrip=7, next to the message text.
        new SendErrorToService(7L, APP_KEY, APP_SECRET, DEVICE_ID, context)
                .sendError(DEVICE_ID, "android_warning", "ntrip socket reset", null, "ANDROID_RTCM_SDK");
        String body = env.pop.next("AppService.addAppLogInfo", 10000);
        assertTrue(body, body.contains("ntrip socket reset") && body.contains("ntrip=7"));
    }

    interface Call {
        void run() throws Exception;
    }

    /**
     * Passes only if the call throws a WzException with the code. Any other exception propagates,
     * and returning normally fails the test.
     */
    static void expectCode(WzRtcmCode code, Call call) throws Exception {
        try {
            call.run();
            fail("expected " + code);
        } catch (WzException e) {
            assertEquals(code.getCode(), e.getCode());
        }
    }
}
