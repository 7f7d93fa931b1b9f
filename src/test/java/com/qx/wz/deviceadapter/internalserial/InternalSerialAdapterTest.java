/*
 * Runs InternalSerialAdapter and SerialIOManager over a real serial link. A socat process joins
 * two ptys; the SDK opens one end by path, and the test reads and writes the other as a plain
 * file. Each test starts its own pair in startPtyPair and ends socat in stopPtyPair. Reads at the
 * receiver end run in a CompletableFuture started before the SDK writes, so the test can trigger
 * the write and then wait with a timeout. Statuses and incoming data reach the test through
 * DeviceEvents.
 */
package com.qx.wz.deviceadapter.internalserial;

import static com.qx.wz.common.code.QxSdkStatus.QXWZ_STATUS_DEVICE_CONNECTING;
import static com.qx.wz.common.code.QxSdkStatus.QXWZ_STATUS_DEVICE_CONNECT_SUCESS;
import static com.qx.wz.common.code.QxSdkStatus.QXWZ_STATUS_DEVICE_DISCONNECT;
import static com.qx.wz.common.code.QxSdkStatus.QXWZ_STATUS_DEVICE_INITIAL;
import static com.qx.wz.deviceadapter.DeviceEvents.codes;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.qx.wz.deviceadapter.DeviceEvents;
import com.qx.wz.deviceadapter.usb.UsbDeviceOption;
import com.qx.wz.deviceadapter.usb.usbserial.driver.Command;
import com.qx.wz.deviceadapter.util.DeviceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * MC120M and MC120A receivers on an internal serial port, played by one end of a socat pty
 * pair.
 */
@RunWith(RobolectricTestRunner.class)
public class InternalSerialAdapterTest {

    /**
     * A complete NMEA sentence with CRLF, which the adapter must hand on byte for byte.
     */
    private static final String GGA = "$GPGGA,092750.000,5321.6802,N,00630.3372,W,1,8,1.03,61.7,M,55.2,M,,*76\r\n";

    private Process mSocat;
    private File mSdkEnd;
    private File mReceiverEnd;

    @Before
    public void startPtyPair() throws Exception {
        File dir = Files.createTempDirectory("pty").toFile();
        mSdkEnd = new File(dir, "sdk");
        mReceiverEnd = new File(dir, "receiver");
        // Both ends are raw with echo off, so bytes pass unchanged and nothing comes back to its
        // writer. The links give fixed paths inside the temp directory.
        mSocat = new ProcessBuilder("socat", "-d", "-d", "pty,raw,echo=0,link=" + mSdkEnd,
                "pty,raw,echo=0,link=" + mReceiverEnd).redirectErrorStream(true).start();
        BufferedReader log = new BufferedReader(new InputStreamReader(mSocat.getInputStream()));
        String line;
        // With -d -d, socat logs its progress to the merged output. Reading until the
        // transfer-loop line ensures both links exist before a test opens them. If socat exits
        // first, readLine returns null and the assertion fails.
        do {
            line = log.readLine();
            assertTrue("socat ended before its transfer loop", line != null);
        } while (!line.contains("starting data transfer loop"));
    }

    @After
    public void stopPtyPair() {
        // Ends socat; every test gets a new pair in a new directory.
        mSocat.destroy();
    }

    @Test
    public void mc120mGetsItsCommandsAndHandsOnNmea() throws Exception {
        ByteArrayOutputStream commands = new ByteArrayOutputStream();
        // The commands this module is expected to receive on connect, concatenated in this order.
        for (String[] command : new String[][]{Command.cmd10_str, Command.cmd15_str, Command.cmd22_str,
                Command.cmd23_str, Command.cmd13_str}) {
            commands.write(DeviceUtils.Strings2Bytes(command));
        }
        DeviceEvents events = new DeviceEvents();
        InternalSerialAdapter adapter = initAdapter("MC120M", events);
        try (FileInputStream fromSdk = new FileInputStream(mReceiverEnd);
             FileOutputStream toSdk = new FileOutputStream(mReceiverEnd)) {
            // Started before connect with the exact total length, so it completes once every
            // command byte has arrived.
            CompletableFuture<byte[]> received = read(fromSdk, commands.size());
            adapter.connect();
            assertArrayEquals(commands.toByteArray(), received.get(15, TimeUnit.SECONDS));
            events.await(QXWZ_STATUS_DEVICE_CONNECT_SUCESS);

            toSdk.write(GGA.getBytes(StandardCharsets.US_ASCII));
            // data holds everything received, so equality also proves nothing extra came before
            // the sentence.
            byte[] data = events.awaitData(GGA.length());
            assertEquals(GGA, new String(data, StandardCharsets.US_ASCII));

            byte[] rtcm = {(byte) 0xD3, 0, 4, 0x3E, (byte) 0xD0, 0, 3, 0x12, 0x34, 0x56};
            // A new reader for the bytes that writeData sends toward the receiver.
            received = read(fromSdk, rtcm.length);
            adapter.writeData(rtcm);
            assertArrayEquals(rtcm, received.get(15, TimeUnit.SECONDS));
        }
        adapter.disconnect();
        events.await(QXWZ_STATUS_DEVICE_DISCONNECT);
        // INITIAL comes first, reported by init in initAdapter, then one connect and one
        // disconnect with nothing in between.
        assertEquals(codes(QXWZ_STATUS_DEVICE_INITIAL, QXWZ_STATUS_DEVICE_CONNECTING,
                QXWZ_STATUS_DEVICE_CONNECT_SUCESS, QXWZ_STATUS_DEVICE_DISCONNECT), events.statuses());
        adapter.destroy();
    }

    /**
     * MC120A sends no commands, so its open can finish before connect() starts waiting for it;
     * every connect must still succeed.
     */
    @Test
    public void mc120aConnectsEveryTime() throws Exception {
        // Forty fresh adapters on the same pty pair. Each round must reach success within 5 s, and
        // is disconnected and destroyed before the next.
        for (int round = 0; round < 40; round++) {
            DeviceEvents events = new DeviceEvents();
            InternalSerialAdapter adapter = initAdapter("MC120A", events);
            adapter.connect();
            assertTrue("round " + round + ": " + events.statuses(),
                    events.await(QXWZ_STATUS_DEVICE_CONNECT_SUCESS, 1, 5000));
            adapter.disconnect();
            events.await(QXWZ_STATUS_DEVICE_DISCONNECT);
            adapter.destroy();
        }
    }

    /**
     * A driver read that fails under the running IO manager, as when the receiver goes away, is
     * reported.
     */
    @Test
    public void ioManagerReportsAFailedRead() throws Exception {
        DeviceEvents events = new DeviceEvents();
        // A port that is never opened and whose read always throws, so the manager's first read
        // fails. The listener passed to the manager receives the resulting status.
        new Thread(new SerialIOManager(new InternalSerialPortImpl() {
            @Override
            public int read(byte[] dest, int timeoutMillis) throws IOException {
                throw new IOException("Input/output error");
            }
        }, events)).start();
        // The failed read must lead to a disconnect status within 15 s.
        events.await(QXWZ_STATUS_DEVICE_DISCONNECT);
    }

    /** What a caller queues with the IO manager's writeAsync reaches the receiver. */
    @Test
    public void ioManagerWritesWhatIsQueued() throws Exception {
        System.loadLibrary("serial_port"); // as InternalSerialAdapter does, for SerialPort's natives
        InternalSerialPortImpl port = new InternalSerialPortImpl();
        port.setSerialPath(mSdkEnd.getPath());
        port.setBaudrate(115200);
        port.open();
        // Built without a listener, since only writes are checked here.
        SerialIOManager manager = new SerialIOManager(port);
        new Thread(manager).start();
        byte[] rtcm = {(byte) 0xD3, 0, 4, 0x3E, (byte) 0xD0, 0, 3, 0x12, 0x34, 0x56};
        try (FileInputStream fromSdk = new FileInputStream(mReceiverEnd)) {
            CompletableFuture<byte[]> received = read(fromSdk, rtcm.length);
            // The bytes reach the receiver end from the manager's thread, not from this call.
            manager.writeAsync(rtcm);
            assertArrayEquals(rtcm, received.get(15, TimeUnit.SECONDS));
        }
        // The manager is stopped first. The test opened the port itself, so it closes it too.
        manager.stop();
        port.close();
    }

    /** An initialised adapter for the module's u-blox port at the SDK's end of the pty. */
    private InternalSerialAdapter initAdapter(String module, DeviceEvents events) {
        InternalSerialAdapter adapter = new InternalSerialAdapter(new UsbDeviceOption.Builder()
                .context(RuntimeEnvironment.getApplication())
                .module(module).ic("UBLOX").serialPath(mSdkEnd.getPath()).build());
        adapter.setListener(events);
        // setListener comes first so that the INITIAL status from init is recorded.
        adapter.init();
        return adapter;
    }

    private static CompletableFuture<byte[]> read(FileInputStream fromSdk, int length) {
        // Runs on the common pool. readFully blocks until length bytes arrive; any failure, end of
        // stream included, fails the future, and get reports it as an ExecutionException.
        return CompletableFuture.supplyAsync(() -> {
            byte[] bytes = new byte[length];
            try {
                // The DataInputStream is left unclosed, so fromSdk stays open for the next read.
                new DataInputStream(fromSdk).readFully(bytes);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return bytes;
        });
    }
}
