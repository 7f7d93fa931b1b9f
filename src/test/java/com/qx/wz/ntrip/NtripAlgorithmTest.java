/*
 * Drives NtripAlgorithm against a local NtripCaster that accepts one user and password, and checks
 * the status codes, GGA echoes and RTCM frames the client reports. setUp starts the caster and
 * publishes its port through the ntrip.port system property before any algorithm is built, and
 * tearDown clears it again. The shared callback turns each event into an entry on a blocking
 * queue, so a test can wait for events in order; nextStatus gives -1 after five seconds of
 * silence.
 */
package com.qx.wz.ntrip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.qx.wz.dataservice.common.CloudLogCode;
import com.qx.wz.exception.WzException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubserver.NtripCaster;

/**
 * Behind the licence check: the client against the caster stand-in with the credentials the test
 * gives it.
 */
@RunWith(RobolectricTestRunner.class)
public class NtripAlgorithmTest {
    private static final String GGA = "$GPGGA,023042.00,3112.3456,N,12128.7654,E,1,08,1.0,12.5,M,8.0,M,,*61";

    /**
     * Status codes in the order the callback got them; tests take them one at a time, so an
     * unexpected extra code shifts every later assertion.
     */
    private final BlockingQueue<Integer> statuses = new LinkedBlockingQueue<>();
    private final BlockingQueue<NtripSnippet> data = new LinkedBlockingQueue<>();
    private final BlockingQueue<String> sent = new LinkedBlockingQueue<>();
    /**
     * Errors are not recorded: the tests judge outcomes by the status, data and sent queues alone.
     */
    private final NtripChangedCallback callback = new NtripChangedCallback() {
        @Override
        public void onRtcmDatachanged(NtripSnippet ntripSnippet) {
            data.add(ntripSnippet);
        }

        @Override
        public void onStatusChanged(int code, String content) {
            statuses.add(code);
        }

        @Override
        public void onErrorChanged(String errorMessage, WzException errorType) {
        }

        @Override
        public void getGGA(String gga) {
            sent.add(gga);
        }
    };
    private NtripCaster caster;

    @Before
    public void setUp() throws Exception {
        caster = new NtripCaster().allow("ntrip-user", "ntrip-pass");
        // Set once the caster has its port, and cleared in tearDown so the property does not carry
        // into other tests.
        System.setProperty("ntrip.port", String.valueOf(caster.port()));
    }

    @After
    public void tearDown() throws Exception {
        caster.close();
        System.clearProperty("ntrip.port");
    }

    /**
     * The mountpoint and device info set here are what the first test looks for in the caster's
     * request. Only the password varies between tests, so the credential check is what separates
     * them.
     */
    private NtripAlgorithm start(String password) {
        WzNtripSetting setting = new WzNtripSetting.Builder().mountpoint("RTCM32_RTD_15").format("RTCM3")
                .deviceInfo("device-1|phone").clientInfo("Android_rtcm_Client|2.1.7").build();
        setting.setUser("ntrip-user");
        setting.setPassword(password);
        NtripAlgorithm algorithm = new NtripAlgorithm(RuntimeEnvironment.getApplication(), setting, 0, 0);
        algorithm.setChangedCallback(callback);
        algorithm.start();
        return algorithm;
    }

    /**
     * A timeout gives -1 rather than null, so a missing status fails as a mismatched code instead
     * of a NullPointerException on unboxing.
     */
    private int nextStatus() throws InterruptedException {
        Integer code = statuses.poll(5, TimeUnit.SECONDS);
        return code == null ? -1 : code;
    }

    @Test
    public void ggaOutRtcmFramesInUntilStop() throws Exception {
        NtripAlgorithm algorithm = start("ntrip-pass");
        assertEquals(CloudLogCode.NTRIP_ALREADY_CONNECT.getCode(), nextStatus());
        String request = caster.nextRequest(5000);
        assertTrue(request, request.startsWith("GET /RTCM32_RTD_15 HTTP/1.0") && request.contains("Ntrip-Device-Info: device-1|phone"));

        algorithm.sendGGA(GGA);
        assertTrue(algorithm.getSendGGAStatus());
        // The GGA is seen twice: once through the callback's getGGA and once as received by the
        // caster.
        assertEquals(GGA, sent.poll(5, TimeUnit.SECONDS));
        assertEquals(GGA, caster.nextGGA(5000));

        NtripSnippet frame = data.poll(5, TimeUnit.SECONDS);
        byte[] bytes = frame.getBuffer();
        // 0xD3 is the RTCM3 preamble. The message number is the 12 bits after the 3-byte header:
        // byte 3 shifted left by 4, joined with the high nibble of byte 4; for example, 0x3E and
        // 0xD0 give 0x3ED, which is 1005.
        assertEquals((byte) 0xD3, bytes[frame.getOffset()]);
        assertEquals(1005, ((bytes[3] & 0xff) << 4) | ((bytes[4] & 0xff) >> 4));
        // ICY 200 OK is the second status, after the connect code taken earlier.
        assertEquals(CloudLogCode.NTRIP_ICY_200_OK.getCode(), nextStatus());

        algorithm.stop();
        // After stop, the final close code is reported and sendGGA no longer succeeds, so
        // getSendGGAStatus turns false.
        assertEquals(CloudLogCode.NTRIP_FINILLY_CLOSE.getCode(), nextStatus());
        algorithm.sendGGA(GGA);
        assertFalse(algorithm.getSendGGAStatus());
    }

    @Test
    public void wrongPasswordIsUnauthorizedAndNotRetried() throws Exception {
        NtripAlgorithm algorithm = start("wrong");
        // A refused password gives unauthorized and then the final close, with no reconnect: the
        // caster sees the first request and then nothing for six seconds.
        assertEquals(CloudLogCode.NTRIP_UNAUTHORIZED.getCode(), nextStatus());
        assertEquals(CloudLogCode.NTRIP_FINILLY_CLOSE.getCode(), nextStatus());
        caster.nextRequest(5000);
        assertEquals(null, caster.nextRequest(6000));
        algorithm.stop();
    }
}
