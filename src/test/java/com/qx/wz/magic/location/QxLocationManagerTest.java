/*
 * Exercises the QxLocationManager singleton with each of its location sources: a receiver's NMEA
 * over a serial pty made by socat or over a simulated USB device, and Android's GPS played by
 * ShadowLocationManager. Recorder is the listener: it queues every callback and notes whether any
 * ran off its Looper, and until() idles the main looper while it polls. settle() drains the
 * manager's worker and the Loopers a test started, so that listener counts and callbacks are
 * final. Every test ends by closing the manager and checking that no GPS listener is left.
 */
package com.qx.wz.magic.location;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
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
import android.location.Location;
import android.net.ConnectivityManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Parcelable;

import com.qx.wz.bizutils.BLog;
import com.qx.wz.common.bean.QxLocation;
import com.qx.wz.deviceadapter.usb.UsbDeviceAdapter;
import com.qx.wz.locations.QxLocationSManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

/**
 * QxLocationManager over a receiver on a serial pty or on USB, over Android's GPS
 * (ShadowLocationManager), and its service holders; then the calls it refuses.
 */
@RunWith(RobolectricTestRunner.class)
public class QxLocationManagerTest {

    /**
     * The body has no "$" and no checksum; nmea() adds both. It holds 31°14.5678' N, 121°29.1234'
     * E, fix quality 4, 12.5 m altitude and 8.1 m geoid separation, which assertDeviceLocation
     * checks.
     */
    private static final String GGA = "GNGGA,123519.00,3114.5678,N,12129.1234,E,4,12,0.8,12.5,M,8.1,M,1.0,0000";
    private static final Predicate<Object> LOCATION = QxLocation.class::isInstance;

    private Application app;
    private QxLocationManager manager;
    private ShadowLocationManager androidGps;
    /**
     * Threads alive at setUp, so that settle() idles only the Loopers the test itself started.
     */
    private Set<Thread> threadsBefore;

    /** Records every callback and whether each ran on the Looper the listener was registered with. */
    static final class Recorder implements QxLocationListener {
        /**
         * Callbacks arrive on other threads while the test polls, hence a blocking queue.
         */
        final BlockingQueue<Object> events = new LinkedBlockingQueue<>();
        final Looper looper;
        volatile boolean offLooper;

        Recorder(Looper looper) {
            this.looper = looper;
        }

        Recorder() {
            this(Looper.getMainLooper());
        }

        private void add(Object event) {
            // The |= makes the flag sticky: one callback off the Looper keeps it true for the rest
            // of the test.
            offLooper |= Looper.myLooper() != looper;
            events.add(event);
        }

        @Override
        public void onLocationChanged(QxLocation location) {
            add(location);
        }

        @Override
        public void onStatusChanged(int status, Bundle extras) {
            add(status);
        }

        @Override
        public void onNmeaReceived(String nmea) {
            add(nmea);
        }

        /** The events up to the first that matches, idling the main looper meanwhile. */
        List<Object> until(Predicate<Object> wanted) throws InterruptedException {
            // Events are taken off the queue as they are seen, so the next call starts after the
            // match. Earlier events are returned with the match, which comes last. The deadline is
            // 20 s, and each 10 ms poll is preceded by an idle so that callbacks posted to the
            // main looper can run.
            List<Object> seen = new ArrayList<>();
            long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
            while (System.nanoTime() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Object event = events.poll(10, TimeUnit.MILLISECONDS);
                if (event != null) {
                    seen.add(event);
                    if (wanted.test(event)) {
                        return seen;
                    }
                }
            }
            throw new AssertionError("not seen, got " + seen);
        }

        QxLocation nextLocation() throws InterruptedException {
            List<Object> seen = until(LOCATION);
            return (QxLocation) seen.get(seen.size() - 1);
        }

        boolean quiet() {
            // Only callbacks already posted can show up here; nothing is waited for.
            shadowOf(Looper.getMainLooper()).idle();
            return events.isEmpty();
        }
    }

    @Before
    public void setUp() {
        // Taken before the manager is touched, so its threads count as started by the test unless
        // they already existed.
        threadsBefore = new HashSet<>(Thread.getAllStackTraces().keySet());
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // BLog takes its folder when first used: let that be the test app's, before the manager sets its own.
        BLog.e("test", "setUp");
        manager = QxLocationManager.getInstance();
        androidGps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
    }

    @After
    public void tearDown() {
        manager.close();
        // Closing must have released Android's GPS by the time the SDK has settled.
        assertEquals(0, gpsListeners());
    }

    /**
     * Lets the manager's worker, and the Loopers that this test started, finish what is queued: the
     * test then sees its effects, and Robolectric's reset at the test's end cuts nothing off.
     */
    private void settle() {
        // Idling one Looper can post work to another, so the pass is repeated four times.
        for (int round = 0; round < 4; round++) {
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                // The manager's worker is drained even if it predates the test, because the
                // singleton keeps it across tests.
                if (thread instanceof HandlerThread && thread.isAlive()
                        && (!threadsBefore.contains(thread) || thread.getName().equals("qx-location-manager"))) {
                    Looper looper = ((HandlerThread) thread).getLooper();
                    // A Looper can quit between the check and the idle; the idle then throws, and
                    // there is nothing left to run.
                    try {
                        shadowOf(looper).idle();
                    } catch (RuntimeException quitMeanwhile) {
                        // a Looper that quits has nothing left to run
                    }
                }
            }
        }
    }

    /** The listeners registered for Android's GPS provider once the SDK has settled. */
    private int gpsListeners() {
        settle();
        return androidGps.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size();
    }

    /**
     * The device id is fixed, and the provider and serial path vary by test.
     */
    private Options options(String provider, String serialPath) {
        return new Options.Builder().context(app).appKey("key").appSecret("secret")
                .deviceType("phone").deviceId("device-1").provider(provider).serialPath(serialPath).build();
    }

    private static Location fix(double latitude, long time) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(121.5);
        location.setTime(time);
        // Elapsed realtime follows the given time, so both clocks agree; for example, time 1000 ms
        // gives 1,000,000,000 ns.
        location.setElapsedRealtimeNanos(TimeUnit.MILLISECONDS.toNanos(time));
        return location;
    }

    static String nmea(String body) {
        // The checksum is the XOR of every character between "$" and "*", written as two uppercase
        // hex digits. For example, the body "A" gives 0x41, so the sentence is "$A*41\r\n".
        int sum = 0;
        for (char c : body.toCharArray()) {
            sum ^= c;
        }
        return String.format("$%s*%02X\r\n", body, sum);
    }

    private static void assertDeviceLocation(QxLocation location, int flag) {
        assertEquals("device", location.getProvider());
        // Degrees plus minutes over 60: 31 + 14.5678 / 60 ≈ 31.2427967 and 121 + 29.1234 / 60 ≈
        // 121.4853900.
        assertEquals(31 + 14.5678 / 60, location.getLatitude(), 1e-9);
        assertEquals(121 + 29.1234 / 60, location.getLongitude(), 1e-9);
        // The expected altitude is the GGA altitude plus the geoid separation, 12.5 + 8.1 = 20.6.
        assertEquals(12.5 + 8.1, location.getAltitude(), 1e-9);
        // The flag is the GGA's fix quality, and both extras must carry it.
        assertEquals(flag, location.getExtras().getInt(QxLocation.EXTRA_FLAG));
        assertEquals(flag, location.getExtras().getInt(QxLocation.CONFIDENCE_FLAG));
        assertEquals(3, location.getExtras().getFloatArray(QxLocation.CONFIDENCE_95).length);
    }

    @Test
    public void receiverNmeaOnSerialPortBecomesLocations() throws Exception {
        File dir = Files.createTempDirectory("pty").toFile();
        File sdkEnd = new File(dir, "sdk");
        File receiverEnd = new File(dir, "receiver");
        // socat links two raw ptys: whatever the test writes to the receiver end can be read on
        // the SDK end. ignoreeof keeps socat reading the SDK end when that end reports end of
        // file. The two -d flags make socat log its progress, and that log is merged into the
        // process output.
        Process socat = new ProcessBuilder("socat", "-d", "-d", "pty,raw,echo=0,ignoreeof,link=" + sdkEnd,
                "pty,raw,echo=0,link=" + receiverEnd).redirectErrorStream(true).start();
        HandlerThread thread = new HandlerThread("listener");
        thread.start();
        try {
            BufferedReader log = new BufferedReader(new InputStreamReader(socat.getInputStream()));
            // Reads socat's log until its transfer loop runs, so the ptys exist before the SDK
            // opens one. A null line means socat ended first.
            for (String line = ""; !line.contains("starting data transfer loop"); line = log.readLine()) {
                assertTrue("socat ended", line != null);
            }
            manager.init(options(QxLocationManager.DEVICE_PROVIDER, sdkEnd.getPath()));
            Recorder recorder = new Recorder(thread.getLooper());
            // Callbacks are requested on the listener thread's Looper, so offLooper checks that
            // thread instead of the main one.
            manager.requestLocationUpdates(0, 0, recorder, thread.getLooper());
            List<Object> seen = recorder.until(Integer.valueOf(11017)::equals); // device connected
            try (FileOutputStream receiver = new FileOutputStream(receiverEnd)) {
                // A GSV sentence with no satellites goes before the GGA, so the listener gets more
                // than one raw sentence.
                receiver.write((nmea("GPGSV,1,1,00") + nmea(GGA)).getBytes(StandardCharsets.US_ASCII));
                seen.addAll(recorder.until(LOCATION));
            }
            assertDeviceLocation((QxLocation) seen.get(seen.size() - 1), 4);
            assertTrue(seen.toString(), seen.contains(2002)); // engine started
            assertTrue(seen.toString(), seen.contains(11006)); // with the device id
            // Sentences reach the listener without their line ending, hence trim().
            assertTrue(seen.toString(), seen.contains(nmea("GPGSV,1,1,00").trim()));
            assertTrue(seen.toString(), seen.contains(nmea(GGA).trim()));
            assertFalse(recorder.offLooper);
        } finally {
            // The manager closes and settles before the listener thread quits and socat removes
            // the ptys.
            manager.close();
            settle();
            thread.quitSafely();
            socat.destroy();
        }
    }

    @Test
    public void receiverNmeaOnUsbBecomesLocations() throws Exception {
        // The device has only a data interface with its bulk pair, and no communications
        // interface.
        UsbInterface data = new UsbInterface(1, 0, "data", UsbConstants.USB_CLASS_CDC_DATA, 0, 0);
        data.setEndpoints(new Parcelable[]{new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "cdc", 0, 50);
        configuration.setInterfaces(new Parcelable[]{data});
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1546, 0x01a8, 2, 0, 0, "maker", "receiver",
                "1.0", new UsbConfiguration[]{configuration}, null, false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "1";
                    }
                });
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);

        manager.init(options(QxLocationManager.DEVICE_PROVIDER, ""));
        Recorder recorder = new Recorder();
        // Without a Looper argument the callbacks belong on the main looper, which is the
        // Recorder's default.
        manager.requestLocationUpdates(0, 0, recorder);
        recorder.until(Integer.valueOf(11017)::equals);
        Field field = UsbDeviceAdapter.class.getDeclaredField("mConnection");
        field.setAccessible(true);
        // Reads the adapter's private connection from the locations singleton, so that receiver
        // data can be pushed into it.
        UsbDeviceConnection connection = (UsbDeviceConnection) field.get(QxLocationSManager.getInstance().getDeviceAdapter());
        // The shadow hands a queued read only a full buffer, 4096 bytes here: the fix comes after line feeds.
        byte[] chunk = new byte[4096];
        Arrays.fill(chunk, (byte) '\n');
        // The fix quality is changed from 4 to 1, so the flag check below shows that the value
        // comes from this sentence.
        byte[] gga = nmea(GGA.replace(",E,4,", ",E,1,")).getBytes(StandardCharsets.US_ASCII);
        // The sentence fills the end of the chunk, so it is preceded by 4096 − length line feeds.
        System.arraycopy(gga, 0, chunk, chunk.length - gga.length, gga.length);
        shadowOf(connection).writeIncomingData(chunk);
        assertDeviceLocation(recorder.nextLocation(), 1);
        assertFalse(recorder.offLooper);
    }

    @Test
    public void androidGpsLocationsReachTheListenerAsMockAcrossASecondInit() throws Exception {
        // GPS and mock are both served from Android's GPS, and both deliver "mock" locations with
        // flag 0.
        for (String provider : new String[]{QxLocationManager.GPS_PROVIDER, QxLocationManager.MOCK_PROVIDER}) {
            manager.init(options(provider, null));
            Recorder recorder = new Recorder();
            // No Looper is given, so the callbacks come on the main looper.
            manager.requestLocationUpdates(recorder, null);
            assertEquals(1, gpsListeners());
            long now = System.currentTimeMillis();
            androidGps.simulateLocation(fix(31.25, now));
            QxLocation location = recorder.nextLocation();
            assertEquals("mock", location.getProvider());
            assertEquals(0, location.getExtras().getInt(QxLocation.EXTRA_FLAG, -1));
            assertEquals(31.25, location.getLatitude(), 0);
            assertFalse(recorder.offLooper);
            // a second init keeps the registered listener's updates on one GPS listener
            manager.init(options(provider, null));
            assertEquals(1, gpsListeners());
            // A fix two seconds later, so it is a new location.
            androidGps.simulateLocation(fix(31.5, now + 2000));
            assertEquals(31.5, recorder.nextLocation().getLatitude(), 0);
            // removing the last listener releases Android's GPS
            manager.removeUpdates(recorder);
            assertEquals(0, gpsListeners());
        }
    }

    @Test
    public void singleShotEndsAfterTheFirstLocation() throws Exception {
        manager.init(options(QxLocationManager.MOCK_PROVIDER, null));
        Recorder recorder = new Recorder();
        // The final true asks for a single location.
        manager.requestLocationUpdates(0, 0, recorder, null, true);
        assertEquals(1, gpsListeners());
        androidGps.simulateLocation(fix(31.25, 1000));
        // Size 1 means the location is the first event to arrive, with no status before it.
        assertEquals(1, recorder.until(LOCATION).size());
        // it was the last listener: the updates stop; the removal status stays inside the SDK
        assertEquals(0, gpsListeners());
        assertTrue(recorder.quiet());
    }

    @Test
    public void removeUpdatesDropsOnlyThatListener() throws Exception {
        manager.init(options(QxLocationManager.MOCK_PROVIDER, null));
        Recorder removed = new Recorder();
        Recorder kept = new Recorder();
        manager.requestLocationUpdates(0, 0, removed);
        manager.requestLocationUpdates(0, 0, kept);
        manager.removeUpdates(removed);
        // The kept listener still holds the one GPS listener.
        assertEquals(1, gpsListeners());
        androidGps.simulateLocation(fix(31.25, 1000));
        kept.nextLocation();
        // The kept listener's location has already come, so anything meant for the removed
        // listener would be queued by now.
        assertTrue(removed.quiet());
        manager.removeUpdates(kept);
        assertEquals(0, gpsListeners());
    }

    @Test
    public void locationsComeNoOftenerThanMinTimeAndMinDistance() throws Exception {
        manager.init(options(QxLocationManager.MOCK_PROVIDER, null));
        Recorder recorder = new Recorder();
        // At least 3000 ms and 50 m between delivered locations.
        manager.requestLocationUpdates(3000, 50, recorder);
        assertEquals(1, gpsListeners());
        // 0.0001° of latitude is about 11 m. Tracing the fixes: 31.0 is delivered first; 31.0001,
        // 4 s later, is dropped for being only 11 m on; 31.001, 5 s and about 111 m on, is
        // delivered; 31.01 comes just 1 s after that and is dropped; 31.02, 4 s and about 1.1 km
        // on, is delivered.
        double[] latitudes = {31.0, 31.0001 /* 11 m on */, 31.001, 31.01 /* 1 s on */, 31.02};
        long[] times = {10_000, 14_000, 15_000, 16_000, 19_000};
        for (int i = 0; i < latitudes.length; i++) {
            androidGps.simulateLocation(fix(latitudes[i], times[i]));
        }
        List<Object> seen = recorder.until(event -> LOCATION.test(event) && ((QxLocation) event).getLatitude() == 31.02);
        // Statuses seen along the way are left out; only the latitudes are compared.
        double[] delivered = seen.stream().filter(LOCATION).mapToDouble(e -> ((QxLocation) e).getLatitude()).toArray();
        assertArrayEquals(new double[]{31.0, 31.001, 31.02}, delivered, 0);
    }

    @Test
    public void aLostNetworkReachesTheListenerAsAStatus() throws Exception {
        manager.init(options(QxLocationManager.MOCK_PROVIDER, null));
        Recorder recorder = new Recorder();
        manager.requestLocationUpdates(0, 0, recorder);
        assertEquals(1, gpsListeners());
        // With no active network, the broadcast below tells the SDK that it has gone.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        recorder.until(Integer.valueOf(1004)::equals); // QXWZ_STATUS_NETWORK_UNAVAILABLE
    }

    @Test
    public void serviceHoldersFollowTheType() {
        assertTrue(manager.getQxLocationService(QxLocationManager.SERVICE_RTD) instanceof QxRtd);
        assertTrue(manager.getQxLocationService(QxLocationManager.SERVICE_DR) instanceof QxDr);
        assertTrue(manager.getQxLocationService(QxLocationManager.SERVICE_RTD_DR) instanceof QxDrRtd);
        // Type 0 falls back to the RTD holder.
        assertTrue(manager.getQxLocationService(0) instanceof QxRtd);
    }

    @Test
    public void illegalProviderAndNullListenerAreRefusedAndTheManagerGoesOn() throws Exception {
        // "wifi" is not an accepted provider, and the null listener is refused as well. The test
        // only requires that the next init still works.
        manager.init(options("wifi", null));
        manager.requestLocationUpdates(0, 0, null);
        manager.init(options(QxLocationManager.MOCK_PROVIDER, null));
        Recorder recorder = new Recorder();
        manager.requestLocationUpdates(0, 0, recorder);
        assertEquals(1, gpsListeners());
        androidGps.simulateLocation(fix(31.25, 1000));
        assertEquals("mock", recorder.nextLocation().getProvider());
    }

    @Test
    public void theTwentyFirstListenerIsRefused() throws Exception {
        manager.init(options(QxLocationManager.MOCK_PROVIDER, null));
        List<Recorder> recorders = new ArrayList<>();
        // All 21 listeners share one GPS listener, and only the first 20 are accepted.
        for (int i = 0; i < 21; i++) {
            recorders.add(new Recorder());
            manager.requestLocationUpdates(0, 0, recorders.get(i));
        }
        assertEquals(1, gpsListeners());
        androidGps.simulateLocation(fix(31.25, 1000));
        for (Recorder recorder : recorders.subList(0, 20)) {
            recorder.nextLocation();
        }
        // The other 20 have their locations by now, so a location for the 21st would already be
        // queued.
        assertTrue(recorders.get(20).quiet());
    }

    @Test
    public void removeUpdatesBeforeInitIsRefused() throws Exception {
        // closed, the manager is as before init
        Recorder early = new Recorder();
        // Requested before init, and yet kept: the listener receives a location below.
        manager.requestLocationUpdates(0, 0, early);
        manager.removeUpdates(early);
        manager.init(options(QxLocationManager.MOCK_PROVIDER, null));
        Recorder late = new Recorder();
        manager.requestLocationUpdates(0, 0, late);
        // One GPS listener serves both early and late.
        assertEquals(1, gpsListeners());
        androidGps.simulateLocation(fix(31.25, 1000));
        late.nextLocation();
        // the refused removal left the early listener registered
        early.nextLocation();
    }
}
