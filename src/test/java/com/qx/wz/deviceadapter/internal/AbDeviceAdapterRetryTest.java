/*
 * Tests AbDeviceAdapter's handling of failed connects through an InternalSerialAdapter whose every
 * connect fails. Each test sets the fail action, retry count or disconnect time on
 * UsbDeviceOption. It then compares the exact status sequence a DeviceEvents listener collects.
 * Retries run on the main looper's shadowed clock, so awaitMovingClock or idleFor drives them.
 * After the last expected status, some tests move the clock further to show that no stray retry
 * starts.
 */
package com.qx.wz.deviceadapter.internal;

import static com.qx.wz.common.code.QxSdkStatus.QXWZ_STATUS_DEVICE_CONNECTING;
import static com.qx.wz.common.code.QxSdkStatus.QXWZ_STATUS_DEVICE_CONNECT_FAIL;
import static com.qx.wz.common.code.QxSdkStatus.QXWZ_STATUS_DEVICE_CONNECT_FAIL_DISCONNECT;
import static com.qx.wz.common.code.QxSdkStatus.QXWZ_STATUS_DEVICE_CONNECT_FAIL_DO_NOTHING;
import static com.qx.wz.common.code.QxSdkStatus.QXWZ_STATUS_DEVICE_CONNECT_FAIL_WAITING_DEVICE_ATTACH;
import static com.qx.wz.common.code.QxSdkStatus.QXWZ_STATUS_DEVICE_DISCONNECT;
import static com.qx.wz.common.code.QxSdkStatus.QXWZ_STATUS_DEVICE_RECONNECTING;
import static com.qx.wz.common.code.QxSdkStatus.QXWZ_STATUS_DEVICE_SDK_REQUEST_DISCONNECT;
import static com.qx.wz.deviceadapter.DeviceEvents.codes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.qx.wz.common.code.QxSdkStatus;
import com.qx.wz.deviceadapter.DeviceEvents;
import com.qx.wz.deviceadapter.internalserial.InternalSerialAdapter;
import com.qx.wz.deviceadapter.usb.UsbDeviceOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * What AbDeviceAdapter does after a failed connect, driven by an adapter whose port is never
 * found (no such module), so every connect fails at once.
 */
@RunWith(RobolectricTestRunner.class)
public class AbDeviceAdapterRetryTest {

    private static UsbDeviceOption.Builder noReceiver() {
        // A fresh builder on each call, so options set in one test never reach another.
        return new UsbDeviceOption.Builder().context(RuntimeEnvironment.getApplication()).module("NONE").ic("NONE");
    }

    /**
     * Connects once, moves the clock until the given last status arrives, then destroys the
     * adapter. The returned events hold the whole sequence.
     */
    private static DeviceEvents connect(UsbDeviceOption option, QxSdkStatus last) throws InterruptedException {
        DeviceEvents events = new DeviceEvents();
        InternalSerialAdapter adapter = new InternalSerialAdapter(option);
        adapter.setListener(events);
        adapter.connect();
        events.awaitMovingClock(last.getCode());
        adapter.destroy();
        return events;
    }

    @Test
    public void failActionsReportWaitOrDisconnect() throws Exception {
        // Action 0: the failure is followed by "do nothing" and no retry.
        assertEquals(codes(QXWZ_STATUS_DEVICE_CONNECTING, QXWZ_STATUS_DEVICE_CONNECT_FAIL,
                        QXWZ_STATUS_DEVICE_CONNECT_FAIL_DO_NOTHING),
                connect(noReceiver().firstConnectFailAction(0).build(), QXWZ_STATUS_DEVICE_CONNECT_FAIL_DO_NOTHING)
                        .statuses());
        // With no action set, the builder's default ends in waiting for a device to attach.
        assertEquals(codes(QXWZ_STATUS_DEVICE_CONNECTING, QXWZ_STATUS_DEVICE_CONNECT_FAIL,
                        QXWZ_STATUS_DEVICE_CONNECT_FAIL_WAITING_DEVICE_ATTACH),
                connect(noReceiver().build(), QXWZ_STATUS_DEVICE_CONNECT_FAIL_WAITING_DEVICE_ATTACH).statuses());
        // Action 3 turns the failure into a disconnect, reported as fail-disconnect and then
        // disconnect.
        assertEquals(codes(QXWZ_STATUS_DEVICE_CONNECTING, QXWZ_STATUS_DEVICE_CONNECT_FAIL,
                        QXWZ_STATUS_DEVICE_CONNECT_FAIL_DISCONNECT, QXWZ_STATUS_DEVICE_DISCONNECT),
                connect(noReceiver().firstConnectFailAction(3).build(), QXWZ_STATUS_DEVICE_DISCONNECT).statuses());
    }

    @Test
    public void tryConnectCountEndsRetryingWithADisconnect() throws Exception {
        // The first retry is not counted: with a count of 3 there are four attempts.
        List<Integer> expected = new ArrayList<>();
        // Each attempt reports connecting, fail and reconnecting. A count of 3 gives 4 rounds, 12
        // statuses, before the disconnect pair.
        for (int attempt = 0; attempt < 4; attempt++) {
            expected.addAll(codes(QXWZ_STATUS_DEVICE_CONNECTING, QXWZ_STATUS_DEVICE_CONNECT_FAIL,
                    QXWZ_STATUS_DEVICE_RECONNECTING));
        }
        // Once the count is spent, the SDK requests a disconnect and the disconnect follows.
        expected.addAll(codes(QXWZ_STATUS_DEVICE_SDK_REQUEST_DISCONNECT, QXWZ_STATUS_DEVICE_DISCONNECT));
        assertEquals(expected, connect(noReceiver().firstConnectFailAction(1).tryConnectCount(3).build(),
                QXWZ_STATUS_DEVICE_DISCONNECT).statuses());
    }

    @Test
    public void disconnectTimeEndsRetryingForGood() throws Exception {
        DeviceEvents events = new DeviceEvents();
        InternalSerialAdapter adapter = new InternalSerialAdapter(
                noReceiver().firstConnectFailAction(1).disconnectTime(1200).build());
        adapter.setListener(events);
        adapter.connect();
        events.awaitMovingClock(QXWZ_STATUS_DEVICE_DISCONNECT.getCode());
        List<Integer> statuses = events.statuses();
        // Attempts so far; one more connecting status after the disconnect would mean the cycle
        // restarted.
        int attempts = Collections.frequency(statuses, QXWZ_STATUS_DEVICE_CONNECTING.getCode());
        assertEquals(codes(QXWZ_STATUS_DEVICE_SDK_REQUEST_DISCONNECT, QXWZ_STATUS_DEVICE_DISCONNECT),
                statuses.subList(statuses.size() - 2, statuses.size()));
        // A retry already queued when the time ran out must not start the cycle again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // Waits 500 ms of wall time for one extra connecting; false is the expected result.
        assertFalse(events.statuses().toString(), events.await(QXWZ_STATUS_DEVICE_CONNECTING, attempts + 1, 500));
        adapter.destroy();
    }

    @Test
    public void disconnectWhileRetryingStaysDisconnected() throws Exception {
        DeviceEvents events = new DeviceEvents();
        InternalSerialAdapter adapter = new InternalSerialAdapter(noReceiver().firstConnectFailAction(1).build());
        adapter.setListener(events);
        adapter.connect();
        // The first retry must already be scheduled when the user disconnects.
        events.await(QXWZ_STATUS_DEVICE_RECONNECTING);
        adapter.disconnect();
        events.await(QXWZ_STATUS_DEVICE_DISCONNECT);
        // Past the queued retry and the 60 s timeout: neither may act after the user's disconnect.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // Only the first connect may report connecting, so asking for two must time out.
        assertFalse(events.statuses().toString(), events.await(QXWZ_STATUS_DEVICE_CONNECTING, 2, 500));
        // The full sequence is one failed attempt, one reconnecting, then the user's disconnect,
        // with nothing after it.
        assertEquals(codes(QXWZ_STATUS_DEVICE_CONNECTING, QXWZ_STATUS_DEVICE_CONNECT_FAIL,
                QXWZ_STATUS_DEVICE_RECONNECTING, QXWZ_STATUS_DEVICE_DISCONNECT), events.statuses());
        adapter.destroy();
    }
}
