/*
 * Runs the locations SDK, as the QxLocationSManager singleton and as a bare ManagerService, over a
 * simulated USB receiver or an internal serial adapter, with PopTestEnv's server playing the back
 * end. Each test gets a fresh environment, an online Wi-Fi network and an "app" HandlerThread
 * whose Looper the options give to the SDK for listener callbacks. Teardown waits for the cloud
 * log to close before it puts the global SDK type back, then stops the thread and the environment.
 */
package com.qx.wz.locations;

import static com.qx.wz.PopTestEnv.APP_KEY;
import static com.qx.wz.PopTestEnv.APP_SECRET;
import static com.qx.wz.PopTestEnv.DEVICE_ID;
import static com.qx.wz.common.code.QxSdkStatus.QXWZ_STATUS_DEVICE_CONNECT_SUCESS;
import static com.qx.wz.common.code.QxSdkStatus.QXWZ_STATUS_DEVICE_DISCONNECT;
import static com.qx.wz.common.code.QxSdkStatus.QXWZ_STATUS_INVALID_GGA_FORMAT;
import static com.qx.wz.common.code.QxSdkStatus.QXWZ_STATUS_LOCATIONS_INITIALIZED;
import static com.qx.wz.common.code.QxSdkStatus.QXWZ_STATUS_REALRTCM_INITIAL_SUCCESS;
import static com.qx.wz.common.code.QxSdkStatus.QXWZ_STATUS_SET_DEVICEID_SUCCESS;
import static com.qx.wz.common.code.QxSdkStatus.QXWZ_STATUS_STOP_INTERNAL_RTCM_AFTER_DEVICE_DISCONNECTED_TIME_OUT;
import static com.qx.wz.deviceadapter.DeviceEvents.codes;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.usb.UsbManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.HandlerThread;
import android.os.Looper;

import com.qx.wz.PopTestEnv;
import com.qx.wz.cloudlog.CloudLogManager;
import com.qx.wz.common.bean.QxRtcmAccount;
import com.qx.wz.common.code.SdkType;
import com.qx.wz.dataservice.dataManager.ChipDiffDataManager;
import com.qx.wz.deviceadapter.DeviceEvents;
import com.qx.wz.deviceadapter.internalserial.InternalSerialAdapter;
import com.qx.wz.deviceadapter.usb.UsbDeviceAdapter;
import com.qx.wz.deviceadapter.usb.UsbDeviceAdapterTest;
import com.qx.wz.deviceadapter.usb.UsbDeviceOption;
import com.qx.wz.locations.internal.ManagerService;
import com.qx.wz.sdk.rtcm.WzRtcmCode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * The locations SDK over a USB receiver, with internal RTCM behind the licence check.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UsbDeviceAdapterTest.RecordingConnection.class)
public class QxLocationSManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Its Looper is where the SDK delivers listener callbacks, which the second test checks.
     */
    private final HandlerThread appThread = new HandlerThread("app");
    private PopTestEnv env;

    @Before
    public void setUp() throws Exception {
        env = new PopTestEnv();
        env.server.useAsProxy();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Replaces the active network with a connected Wi-Fi one, so every test starts online.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        appThread.start();
    }

    @After
    public void tearDown() throws Exception {
        // The cloud log closes on its own thread, and only while the SDK type is still this one.
        assertTrue(PopTestEnv.await(() -> ReflectionHelpers.<Integer>getField(CloudLogManager.getInstance(),
                "mState") == 0, 5000));
        // The SDK type is static global state, so it is put back for the next test.
        com.qx.wz.common.config.Config.sCurrentSdkType = SdkType.ANDROID_MAGIC_SDK;
        appThread.quit();
        env.close();
    }

    private Options options(DeviceEvents events) {
        return new Options.Builder().context(app).appKey(APP_KEY).appSecret(APP_SECRET).deviceType("phone")
                .looper(appThread.getLooper()).qxLocationSListener(events).build();
    }

    @Test
    public void receiverDataAndRefusedRtcmAccountReachTheListener() throws Exception {
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE))
                .addOrUpdateUsbDevice(UsbDeviceAdapterTest.cdcAcmReceiver(), true);
        DeviceEvents events = new DeviceEvents();
        QxLocationSManager manager = QxLocationSManager.getInstance();
        // init comes before setDeviceAdapter and connect; the last test shows that such calls are
        // dropped before init.
        manager.init(options(events));
        manager.setDeviceAdapter(new UsbDeviceAdapter(new UsbDeviceOption.Builder().context(app)
                .defaultBaudRate(9600).realBaudRate(115200).module("MC120M").build()));
        manager.connect();
        events.await(QXWZ_STATUS_DEVICE_CONNECT_SUCESS);
        byte[] stream = UsbDeviceAdapterTest.nmeaStream();
        UsbDeviceAdapterTest.RecordingConnection.sLast.writeIncomingData(stream);
        assertArrayEquals(stream, events.awaitData(stream.length));

        // Setting the device id brings, in order, its acceptance, the RTCM initialisation and the
        // server's refusal of an account.
        manager.setDeviceId(DEVICE_ID);
        events.await(QXWZ_STATUS_SET_DEVICEID_SUCCESS);
        events.await(QXWZ_STATUS_REALRTCM_INITIAL_SUCCESS);
        events.awaitMovingClock(WzRtcmCode.QXWZ_STATUS_OPENAPI_NO_AVAILABLE_ACCOUNT.getCode());
        assertTrue(PopTestEnv.await(() -> !env.server.received("sdk.track.createTrack").isEmpty(), 10000));
        assertTrue(env.pop.next("ShadowService.uploadTrack", 10000).contains(DEVICE_ID));
        QxRtcmAccount account = manager.getRtcmAccount();
        assertEquals(APP_KEY, account.getAppkey());
        // The account carries the app key but no NTRIP user, since the server granted none.
        assertNull(account.getNtripUserName());

        // This is the receiver's own sentence, but with checksum 00 in place of its correct 76, so
        // the SDK must reject it.
        manager.sendGga("$GPGGA,092750.000,5321.6802,N,00630.3372,W,1,8,1.03,61.7,M,55.2,M,,*00");
        events.await(QXWZ_STATUS_INVALID_GGA_FORMAT);
        manager.disconnect();
        events.await(QXWZ_STATUS_DEVICE_DISCONNECT);
        manager.close();
        // close finishes on another thread, so this polls until both the adapter and the
        // ChipDiffDataManager singleton are gone.
        assertTrue(PopTestEnv.await(() -> manager.getDeviceAdapter() == null
                && ChipDiffDataManager.getInstance() == null, 5000));
    }

    @Test
    public void aDeviceThatGivesUpStopsInternalRtcmOnTheListenerLooper() throws Exception {
        // A status that comes on another thread is recorded negated.
        DeviceEvents events = new DeviceEvents() {
            @Override
            public synchronized void onStatusChanged(int status, String msg) {
                // Because off-thread statuses are negated, a wait for the positive code passes
                // only if the status arrived on appThread.
                super.onStatusChanged(Looper.myLooper() == appThread.getLooper() ? status : -status, msg);
            }
        };
        ManagerService service = new ManagerService();
        service.init(options(events));
        service.setDeviceAdapter(new InternalSerialAdapter(new UsbDeviceOption.Builder().context(app)
                .module("NONE").firstConnectFailAction(1).tryConnectCount(1).build()));
        service.connect();
        events.awaitMovingClock(QXWZ_STATUS_STOP_INTERNAL_RTCM_AFTER_DEVICE_DISCONNECTED_TIME_OUT.getCode());
        service.close();
    }

    @Test
    public void serviceRefusesCallsBeforeInitAndAfterClose() throws Exception {
        DeviceEvents events = new DeviceEvents();
        ManagerService service = new ManagerService();
        InternalSerialAdapter adapter = new InternalSerialAdapter(new UsbDeviceOption.Builder().context(app)
                .module("NONE").build());
        // Both calls come before init: neither is kept or reported, as the checks below show.
        service.setDeviceAdapter(adapter);
        service.setDeviceId(DEVICE_ID);
        service.init(options(events));
        service.init(options(events));
        // Two inits produce exactly one status, and the earlier calls add none.
        events.await(QXWZ_STATUS_LOCATIONS_INITIALIZED);
        assertNull(service.getDeviceAdapter());
        assertEquals(codes(QXWZ_STATUS_LOCATIONS_INITIALIZED), events.statuses());

        service.setDeviceAdapter(adapter);
        // Once the service is live, the adapter is set asynchronously, so the test polls for it.
        assertTrue(PopTestEnv.await(() -> service.getDeviceAdapter() == adapter, 5000));
        service.close();
        assertTrue(PopTestEnv.await(() -> service.getDeviceAdapter() == null, 5000));
        // A second init on a live service reports INITIALIZED; on a closed one nothing comes.
        service.init(options(events));
        service.init(options(events));
        assertNull(service.getRtcmAccount());
        // One INITIALIZED is already recorded, so this waits 500 ms for a second one and must not
        // get it.
        assertFalse(events.await(QXWZ_STATUS_LOCATIONS_INITIALIZED, 2, 500));
    }
}
