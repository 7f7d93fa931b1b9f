/*
 * Streams RTCM corrections from an NTRIP caster. start spawns one thread whose run loop repeats
 * session, which connects, requests the mountpoint, checks the status line, sends a GGA and
 * forwards each received chunk. sendGGA and stop come from other threads, and mLock guards the
 * live socket and output stream between them. getGGA runs on the thread that called sendGGA; the
 * other callbacks run on the worker.
 */
package com.qx.wz.ntrip;

import android.content.Context;

import com.qx.wz.dataservice.common.CloudLogCode;
import com.qx.wz.exception.WzException;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * NTRIP 1.0 client on its own thread: GET /mountpoint with Basic auth and the setting's headers,
 * then GGA sentences out and correction bytes in. "ICY 200 OK" reports NTRIP_ALREADY_CONNECT and
 * the first data NTRIP_ICY_200_OK; a 401 reports NTRIP_UNAUTHORIZED and ends the client; every
 * closed connection reports NTRIP_FINILLY_CLOSE and is retried after RETRY_MS until stop.
 */
public class NtripAlgorithm implements Runnable {
    private static final long RETRY_MS = 5000L;

    private final WzNtripSetting mSetting;
    /**
     * A start position of exactly 0,0 counts as none, so no initial GGA is sent.
     */
    private final double mLat;
    private final double mLng;
    private final Object mLock = new Object();
    /**
     * Every use copies it to a local first, so a concurrent setChangedCallback(null) cannot strike
     * between the check and the call.
     */
    private volatile NtripChangedCallback mCallback;
    private volatile boolean mRunning;
    private volatile boolean mSendGGAStatus;
    private volatile String mLastGGA;
    private Thread mThread;
    private Socket mSocket;
    private OutputStream mOut;

    public NtripAlgorithm(Context context, WzNtripSetting setting, double lat, double lng) {
        mSetting = setting;
        mLat = lat;
        mLng = lng;
    }

    public void setChangedCallback(NtripChangedCallback callback) {
        mCallback = callback;
    }

    public synchronized void start() {
        // Only the first call starts a thread.
        if (mThread == null) {
            mRunning = true;
            mThread = new Thread(this, "NtripAlgorithm");
            mThread.start();
        }
    }

    public void stop() {
        // mRunning is cleared before the socket closes, so the aborted read is not reported as an
        // error and run exits; notifyAll ends the retry wait.
        mRunning = false;
        synchronized (mLock) {
            closeQuietly(mSocket);
            mLock.notifyAll();
        }
    }

    /** Sends the sentence now when connected, and again on every new connection. */
    public void sendGGA(String gga) {
        // Stored first, so every new connection resends the latest sentence.
        mLastGGA = gga;
        mSendGGAStatus = write(gga);
        NtripChangedCallback callback = mCallback;
        if (mSendGGAStatus && callback != null) {
            callback.getGGA(gga);
        }
    }

    /** Whether the last sentence reached the caster's socket. */
    public boolean getSendGGAStatus() {
        return mSendGGAStatus;
    }

    @Override
    public void run() {
        // session returns false after a 401 or once stopped, which ends the thread; otherwise the
        // loop waits RETRY_MS before reconnecting.
        while (mRunning && session()) {
            synchronized (mLock) {
                try {
                    // Checked under mLock so that a stop which has already notified does not leave
                    // the thread waiting the full interval.
                    if (mRunning) {
                        mLock.wait(RETRY_MS);
                    }
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    /** One connection; false when it must not be retried. */
    private boolean session() {
        Socket socket = new Socket();
        try {
            // Checking mRunning and publishing mSocket in one locked step means stop either closes
            // this socket or has already made session return.
            synchronized (mLock) {
                if (!mRunning) {
                    return false;
                }
                mSocket = socket;
            }
            socket.connect(new InetSocketAddress(mSetting.getHost(), mSetting.getPort()), 10000);
            InputStream in = new BufferedInputStream(socket.getInputStream());
            // Example: user "u" and password "p" give "Authorization: Basic dTpw"; the extra
            // headers follow, and an empty line ends the request.
            StringBuilder request = new StringBuilder("GET /" + mSetting.getMountpoint() + " HTTP/1.0\r\n")
                    .append("User-Agent: NTRIP NtripAlgorithm/1.0\r\n")
                    .append("Authorization: Basic ").append(Base64.getEncoder().encodeToString(
                            (mSetting.getUser() + ":" + mSetting.getPassword()).getBytes(StandardCharsets.UTF_8))).append("\r\n");
            for (String header : mSetting.getHeaders()) {
                request.append(header).append("\r\n");
            }
            OutputStream out = socket.getOutputStream();
            out.write(request.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
            out.flush();

            // Read from the same buffered stream as the data, so bytes that arrived with the
            // status line are kept.
            String status = readLine(in);
            if (status.contains(" 401")) {
                status(CloudLogCode.NTRIP_UNAUTHORIZED, status);
                return false;
            }
            if (!status.startsWith("ICY 200")) {
                throw new IOException("caster answered: " + status);
            }
            synchronized (mLock) {
                // Published only after the caster has accepted, so sendGGA writes nothing before
                // then.
                mOut = out;
            }
            status(CloudLogCode.NTRIP_ALREADY_CONNECT, status);
            String gga = mLastGGA != null ? mLastGGA : initialGGA();
            if (gga != null) {
                sendGGA(gga);
            }
            byte[] buffer = new byte[4096];
            boolean first = true;
            // A return of -1 when the caster closes ends the session normally, and run reconnects.
            for (int n; (n = in.read(buffer)) > 0; ) {
                if (first) {
                    first = false;
                    status(CloudLogCode.NTRIP_ICY_200_OK, null);
                }
                NtripChangedCallback callback = mCallback;
                if (callback != null) {
                    // The buffer is reused by the next read, so each snippet gets its own copy.
                    callback.onRtcmDatachanged(new NtripSnippet(Arrays.copyOf(buffer, n), 0, n));
                }
            }
            return true;
        } catch (IOException e) {
            NtripChangedCallback callback = mCallback;
            if (mRunning && callback != null) {
                callback.onErrorChanged(e.getMessage(), new WzException(CloudLogCode.NTRIP_CONNECT_FAILURE.getCode(),
                        CloudLogCode.NTRIP_CONNECT_FAILURE.getMsg() + ": " + e.getMessage()));
            }
            return true;
        } finally {
            // Runs on every exit, including a stop before connecting and a 401, so
            // NTRIP_FINILLY_CLOSE is reported each time.
            synchronized (mLock) {
                mSocket = null;
                mOut = null;
            }
            mSendGGAStatus = false;
            closeQuietly(socket);
            status(CloudLogCode.NTRIP_FINILLY_CLOSE, null);
        }
    }

    private boolean write(String gga) {
        // Holding mLock keeps teardown from clearing or closing mOut mid-write.
        synchronized (mLock) {
            if (mOut == null || gga == null) {
                return false;
            }
            try {
                mOut.write((gga + "\r\n").getBytes(StandardCharsets.US_ASCII));
                mOut.flush();
                return true;
            } catch (IOException e) {
                return false;
            }
        }
    }

    private void status(CloudLogCode code, String content) {
        NtripChangedCallback callback = mCallback;
        if (callback != null) {
            callback.onStatusChanged(code.getCode(), content);
        }
    }

    /** A GGA at the start position, or null when none was given. */
    private String initialGGA() {
        if (mLat == 0D && mLng == 0D) {
            return null;
        }
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        double lat = Math.abs(mLat);
        double lng = Math.abs(mLng);
        // GGA fields: UTC time, ddmm.mmmm latitude, dddmm.mmmm longitude, fix quality 1, 8
        // satellites, HDOP 1.0 and zero heights. Latitude 31.5 gives "3130.0000,N", and longitude
        // -121.25 gives "12115.0000,W".
        String body = String.format(Locale.US, "GPGGA,%02d%02d%02d.00,%02d%07.4f,%s,%03d%07.4f,%s,1,08,1.0,0.0,M,0.0,M,,",
                now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), now.get(Calendar.SECOND),
                (int) lat, (lat - (int) lat) * 60, mLat < 0 ? "S" : "N",
                (int) lng, (lng - (int) lng) * 60, mLng < 0 ? "W" : "E");
        // XOR of every character between '$' and '*', written as two uppercase hex digits; GgaUtil
        // checks the same rule.
        int sum = 0;
        for (char c : body.toCharArray()) {
            sum ^= c;
        }
        return "$" + body + String.format("*%02X", sum);
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        // Drops '\r' and stops at '\n', so "ICY 200 OK\r\n" yields "ICY 200 OK".
        for (int b; (b = in.read()) != '\n'; ) {
            if (b < 0) {
                throw new IOException("connection closed before the caster answered");
            }
            if (b != '\r') {
                line.write(b);
            }
        }
        return line.toString("US-ASCII");
    }

    private static void closeQuietly(Socket socket) {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            // ignore
        }
    }
}
