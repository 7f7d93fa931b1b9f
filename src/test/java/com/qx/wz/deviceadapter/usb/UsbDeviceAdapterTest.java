/*
 * Drives the USB device adapter and its IO manager against a simulated CDC-ACM receiver that
 * exists only in Robolectric's USB shadows. RecordingConnection logs line-coding requests and bulk
 * transfers into one shared, ordered list, and keeps the last connection that made a control
 * transfer so tests can push receiver data into it. PermissionDialog holds each permission
 * request's PendingIntent so that the test plays the system's answer. This static state outlives a
 * single test, so a test that compares the log clears it first.
 */
package com.qx.wz.deviceadapter.usb;

import static com.qx.wz.common.code.QxSdkStatus.QXWZ_STATUS_DEVICE_CONNECTING;
import static com.qx.wz.common.code.QxSdkStatus.QXWZ_STATUS_DEVICE_CONNECT_FAIL_WAITING_DEVICE_ATTACH;
import static com.qx.wz.common.code.QxSdkStatus.QXWZ_STATUS_DEVICE_CONNECT_SUCESS;
import static com.qx.wz.common.code.QxSdkStatus.QXWZ_STATUS_DEVICE_DISCONNECT;
import static com.qx.wz.common.code.QxSdkStatus.QXWZ_STATUS_DEVICE_INITIAL;
import static com.qx.wz.common.code.QxSdkStatus.QXWZ_STATUS_USB_DEVICE_DETACHED;
import static com.qx.wz.common.code.QxSdkStatus.QXWZ_STATUS_WRITE_DEVICE_FAILURE;
import static com.qx.wz.deviceadapter.DeviceEvents.codes;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import com.qx.wz.deviceadapter.DeviceEvents;
import com.qx.wz.deviceadapter.usb.usbserial.driver.Command;
import com.qx.wz.deviceadapter.usb.usbserial.driver.UsbSerialPort;
import com.qx.wz.deviceadapter.usb.usbserial.driver.UsbSerialProber;
import com.qx.wz.deviceadapter.util.DeviceUtils;
import com.qx.wz.deviceadapter.util.HexDump;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.shadows.ShadowUsbManager;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * An MC120M receiver on USB, a CDC-ACM device under Robolectric's USB shadows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {UsbDeviceAdapterTest.RecordingConnection.class, UsbDeviceAdapterTest.PermissionDialog.class})
public class UsbDeviceAdapterTest {

    /**
     * Also records the line codings and the bulk writes, in the order they go out.
     */
    @Implements(UsbDeviceConnection.class)
    public static class RecordingConnection extends ShadowUsbDeviceConnection {
        /**
         * The adapter's threads write this list while the test reads it, hence a copy-on-write
         * list. Entries keep the order in which the transfers ran, and only the test clears them.
         */
        static final List<String> sSent = new CopyOnWriteArrayList<>();
        /**
         * Volatile because it is set on the adapter's threads and read on the test thread.
         */
        public static volatile RecordingConnection sLast;

        /**
         * Request 0x20 is the CDC SET_LINE_CODING request, whose data starts with the baud rate as
         * a little-endian 32-bit integer, so a 9600 setting is logged as "rate 9600". Returning
         * length reports every control transfer as fully done without calling into the shadow.
         */
        @Implementation
        @Override
        protected int controlTransfer(int requestType, int request, int value, int index, byte[] buffer, int length,
                                      int timeout) {
            sLast = this;
            if (request == 0x20) {
                sSent.add("rate " + ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN).getInt());
            }
            return length;
        }

        @Implementation
        @Override
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
            // Only the slice buffer[offset, offset + length) is dumped, and the call then goes on
            // to the shadow so the transfer still moves data.
            sSent.add(HexDump.dumpHexString(Arrays.copyOfRange(buffer, offset, offset + length)));
            return super.bulkTransfer(endpoint, buffer, offset, length, timeout);
        }
    }

    /**
     * Hands each permission request's PendingIntent to the test, as the system's dialog gets it.
     */
    @Implements(UsbManager.class)
    public static class PermissionDialog extends ShadowUsbManager {
        static final BlockingQueue<PendingIntent> sRequests = new LinkedBlockingQueue<>();

        /**
         * The shadow never answers by itself, so the test alone decides, by sending the
         * PendingIntent, when the adapter hears back.
         */
        @Implementation
        protected void requestPermission(UsbDevice device, PendingIntent answer) {
            sRequests.add(answer);
        }
    }

    public static UsbDevice cdcAcmReceiver() {
        // Class COMM with subclass 2 and protocol 1 marks an Abstract Control Model interface,
        // which makes the device CDC-ACM. Its single endpoint, 0x83, is an interrupt IN endpoint.
        UsbInterface control = new UsbInterface(0, 0, "control", UsbConstants.USB_CLASS_COMM, 2, 1);
        control.setEndpoints(new UsbEndpoint[]{new UsbEndpoint(0x83, UsbConstants.USB_ENDPOINT_XFER_INT, 16, 10)});
        UsbInterface data = new UsbInterface(1, 0, "data", UsbConstants.USB_CLASS_CDC_DATA, 0, 0);
        // Bit 7 of an endpoint address is its direction: 0x81 is the bulk IN endpoint that
        // receiver data arrives on, and 0x01 is the bulk OUT endpoint for commands.
        data.setEndpoints(new UsbEndpoint[]{new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "serial", 0x80, 50);
        configuration.setInterfaces(new UsbInterface[]{control, data});
        return new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1546, 0x01a8, UsbConstants.USB_CLASS_COMM, 0, 0,
                "maker", "receiver", "1.00", new UsbConfiguration[]{configuration}, "1", false, false, false,
                false, false).build(new IUsbSerialReader.Default());
    }

    /**
     * A receiver streams NMEA; the driver reads a whole buffer (4096 bytes) at a time.
     */
    public static byte[] nmeaStream() {
        byte[] stream = new byte[4096];
        byte[] gga = "$GPGGA,092750.000,5321.6802,N,00630.3372,W,1,8,1.03,61.7,M,55.2,M,,*76\r\n"
                .getBytes(StandardCharsets.US_ASCII);
        // The 72-byte sentence repeats until the buffer is full: 56 × 72 = 4032, so the buffer
        // holds 56 whole sentences and the first 64 bytes of a 57th. The tests compare raw bytes,
        // so the cut-off sentence does not matter.
        for (int i = 0; i < stream.length; i++) {
            stream[i] = gga[i % gga.length];
        }
        return stream;
    }

    @Test
    public void mc120mGetsCommandsAtBothRatesAndHandsOnNmeaUntilDetachedThenReconnectsWhenAttached() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UsbDevice device = cdcAcmReceiver();
        // Granting permission as the device is added lets the adapter open it without asking.
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
        // The log may still hold transfers from earlier tests, and the comparison below needs
        // exactly this connect's transfers.
        RecordingConnection.sSent.clear();
        DeviceEvents events = new DeviceEvents();
        UsbDeviceAdapter adapter = new UsbDeviceAdapter(new UsbDeviceOption.Builder().context(app)
                .defaultBaudRate(9600).realBaudRate(115200).module("MC120M").build());
        adapter.setListener(events);
        adapter.init();
        adapter.connect();
        events.await(QXWZ_STATUS_DEVICE_CONNECT_SUCESS);

        // The log must match exactly: the 9600 line coding, the five commands as bytes in this
        // order, then the 115200 line coding. Any extra, missing or reordered transfer fails the
        // assertEquals.
        List<String> expected = new ArrayList<>();
        expected.add("rate 9600");
        for (String[] command : new String[][]{Command.cmd10_str, Command.cmd15_str, Command.cmd22_str,
                Command.cmd23_str, Command.cmd13_str}) {
            expected.add(HexDump.dumpHexString(DeviceUtils.Strings2Bytes(command)));
        }
        expected.add("rate 115200");
        assertEquals(expected, RecordingConnection.sSent);

        byte[] stream = nmeaStream();
        // awaitData waits until that many bytes have reached the listener. Here all 4096 arrive,
        // because the driver reads a whole buffer.
        RecordingConnection.sLast.writeIncomingData(stream);
        assertArrayEquals(stream, events.awaitData(stream.length));

        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        // Broadcasts reach the adapter's receiver only when the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        events.await(QXWZ_STATUS_DEVICE_CONNECT_FAIL_WAITING_DEVICE_ATTACH);
        assertFalse(adapter.isConnected());
        adapter.writeData(stream);
        // The write made while detached must be reported as the last of these six statuses, and
        // nothing else may come between them.
        assertEquals(codes(QXWZ_STATUS_DEVICE_INITIAL, QXWZ_STATUS_DEVICE_CONNECTING,
                QXWZ_STATUS_DEVICE_CONNECT_SUCESS, QXWZ_STATUS_USB_DEVICE_DETACHED,
                QXWZ_STATUS_DEVICE_CONNECT_FAIL_WAITING_DEVICE_ATTACH, QXWZ_STATUS_WRITE_DEVICE_FAILURE),
                events.statuses());

        // Plugged back in within the disconnect time: it reconnects without a new connect().
        RecordingConnection connection = RecordingConnection.sLast;
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        shadowOf(Looper.getMainLooper()).idle();
        // Waits up to 15 s for the success status to have arrived twice in total; the first one
        // came from the initial connect.
        assertTrue(events.await(QXWZ_STATUS_DEVICE_CONNECT_SUCESS, 2, 15000));
        // A different connection shows that the adapter reopened the device instead of reusing the
        // one from before the detach.
        assertNotSame(connection, RecordingConnection.sLast);
        RecordingConnection.sLast.writeIncomingData(stream);
        // The listener's byte count is cumulative: 4096 from before the detach plus 4096 now gives
        // 8192.
        assertEquals(2 * stream.length, events.awaitData(2 * stream.length).length);
        adapter.destroy();
    }

    /** Without permission the adapter asks for it, and connects once the system's answer grants it. */
    @Test
    public void connectsWhenThePermissionItAskedForIsGranted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UsbDevice device = cdcAcmReceiver();
        ShadowUsbManager usbManager = shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE));
        // Without permission, connect has to go through requestPermission, which PermissionDialog
        // holds.
        usbManager.addOrUpdateUsbDevice(device, false);
        DeviceEvents events = new DeviceEvents();
        UsbDeviceAdapter adapter = new UsbDeviceAdapter(new UsbDeviceOption.Builder().context(app)
                .defaultBaudRate(9600).realBaudRate(115200).module("MC120A").build());
        adapter.setListener(events);
        adapter.init();
        adapter.connect();
        PendingIntent answer = PermissionDialog.sRequests.poll(15, TimeUnit.SECONDS);
        // The system adds the answer as extras: from Android 12 that takes a mutable intent.
        assertTrue((shadowOf(answer).getFlags() & PendingIntent.FLAG_MUTABLE) != 0);
        // Permission is granted in the shadow before the answer is sent, so the device can be
        // opened when the adapter acts on the answer.
        usbManager.addOrUpdateUsbDevice(device, true);
        // The device and the granted flag go in as fill-in extras, as the system adds them. They
        // reach the adapter only because its PendingIntent is mutable, which was checked above.
        answer.send(app, 0, new Intent().putExtra(UsbManager.EXTRA_DEVICE, device)
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        shadowOf(Looper.getMainLooper()).idle();
        events.await(QXWZ_STATUS_DEVICE_CONNECT_SUCESS);
        adapter.destroy();
    }

    /** What a caller queues with the IO manager's writeAsync goes out to the receiver. */
    @Test
    public void ioManagerWritesWhatIsQueued() throws Exception {
        // The port is already open, so this test exercises the loop without any adapter.
        UsbSerialPort port = openReceiverPort();
        UsbIOManager manager = new UsbIOManager(port);
        new Thread(manager).start();
        byte[] rtcm = {(byte) 0xD3, 0, 4, 0x3E, (byte) 0xD0, 0, 3, 0x12, 0x34, 0x56};
        InputStream sent = RecordingConnection.sLast.getOutgoingDataStream();
        // readFully blocks until exactly rtcm.length bytes have gone out. The IOException is
        // rethrown unchecked because a supplier cannot throw it.
        CompletableFuture<byte[]> received = CompletableFuture.supplyAsync(() -> {
            byte[] bytes = new byte[rtcm.length];
            try {
                new DataInputStream(sent).readFully(bytes);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return bytes;
        });
        manager.writeAsync(rtcm);
        // The loop sends what is queued after each read.
        RecordingConnection.sLast.writeIncomingData(nmeaStream());
        assertArrayEquals(rtcm, received.get(15, TimeUnit.SECONDS));
        // The loop is stopped before the port is closed, because a close under a running loop
        // counts as a failed read, as the next test shows.
        manager.stop();
        port.close();
    }

    /** A read that fails under the running loop, as when the receiver is pulled out, is reported. */
    @Test
    public void ioManagerReportsAFailedRead() throws Exception {
        UsbSerialPort port = openReceiverPort();
        DeviceEvents events = new DeviceEvents();
        new Thread(new UsbIOManager(port, events)).start();
        // Closing the port under the running loop makes its next read fail, just as pulling out
        // the receiver would.
        port.close();
        events.await(QXWZ_STATUS_DEVICE_DISCONNECT);
    }

    /** The receiver's serial port, opened on a connection the app has permission for. */
    private static UsbSerialPort openReceiverPort() throws IOException {
        UsbManager usbManager = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        UsbDevice device = cdcAcmReceiver();
        shadowOf(usbManager).addOrUpdateUsbDevice(device, true);
        // The default prober recognises the CDC-ACM interfaces, and the single port is at index 0.
        UsbSerialPort port = UsbSerialProber.getDefaultProber().probeDevice(device).getPorts().get(0);
        port.open(usbManager.openDevice(device));
        return port;
    }
}
