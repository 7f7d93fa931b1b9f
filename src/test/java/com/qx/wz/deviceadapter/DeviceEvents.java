/*
 * Listener that records, under this object's monitor, every status code and data byte that an
 * adapter or the locations SDK reports. Each callback appends and calls notifyAll. That wakes the
 * await methods, which wait on the same monitor until a count or byte total is reached or their
 * deadline passes. codes turns status constants into the int codes the list holds, so tests can
 * compare whole sequences with statuses(). awaitMovingClock alternates short waits with moving the
 * main looper's clock, for adapters whose next step sits in a delayed message.
 */
package com.qx.wz.deviceadapter;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.qx.wz.common.bean.QxLocation;
import com.qx.wz.common.code.QxSdkStatus;
import com.qx.wz.locations.QxLocationSListener;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Collects what an adapter, or the locations SDK, reports, on whatever thread it reports, so a
 * test can wait for it.
 */
public class DeviceEvents implements QxDeviceListener, QxLocationSListener {

    /**
     * Every status in arrival order, duplicates kept, so await can count repeats and tests can
     * compare full sequences.
     */
    private final List<Integer> statuses = new ArrayList<>();
    /**
     * Never cleared, so awaitData always returns everything received since construction.
     */
    private final ByteArrayOutputStream data = new ByteArrayOutputStream();

    public static List<Integer> codes(QxSdkStatus... statuses) {
        List<Integer> codes = new ArrayList<>();
        for (QxSdkStatus status : statuses) {
            codes.add(status.getCode());
        }
        return codes;
    }

    @Override
    public synchronized void onStatusChanged(int status, String msg) {
        statuses.add(status);
        // Wakes every waiter, since several may wait on different codes; each one rechecks its own
        // condition.
        notifyAll();
    }

    @Override
    public synchronized void onDataChanged(byte[] bytes) {
        data.write(bytes, 0, bytes.length);
        notifyAll();
    }

    @Override
    public void onDeviceDataChanged(byte[] bytes) {
        onDataChanged(bytes);
    }

    @Override
    public void onLocationChanged(QxLocation location) {
    }

    /**
     * Waits until the status code has come the given number of times; false if it did not within
     * the timeout.
     */
    public synchronized boolean await(int code, int times, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        // The whole list is recounted after each wake-up, so unrelated statuses or spurious
        // wake-ups just loop again.
        while (Collections.frequency(statuses, code) < times) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return false;
            }
            // Waits only the time left, so repeated wake-ups never push back the deadline.
            wait(left);
        }
        return true;
    }

    public boolean await(QxSdkStatus status, int times, long timeoutMillis) throws InterruptedException {
        return await(status.getCode(), times, timeoutMillis);
    }

    public void await(QxSdkStatus status) throws InterruptedException {
        // Fixed 15 s limit; on failure the error message lists the statuses seen so far.
        if (!await(status, 1, 15000)) {
            throw new AssertionError("no " + status + " in " + statuses());
        }
    }

    /**
     * Like await, for adapters that post delayed messages: the SDK's handlers run on Robolectric's
     * clock, which moves only when a test moves it, here 100 ms at a time.
     */
    public void awaitMovingClock(int code) throws InterruptedException {
        // 300 steps, each a 20 ms wait plus 100 ms of looper time, give the adapter at most 30 s
        // of its clock.
        for (int step = 0; step < 300; step++) {
            // Checked before moving the clock, so a status already reported returns without
            // running more messages.
            if (await(code, 1, 20)) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        throw new AssertionError("no " + code + " in " + statuses());
    }

    /**
     * Waits until at least length bytes of data have come, and returns all that came.
     */
    public synchronized byte[] awaitData(int length) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        // 15 s deadline; a timeout throws with the number of bytes that did arrive.
        while (data.size() < length) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                throw new AssertionError("only " + data.size() + " of " + length + " bytes came");
            }
            wait(left);
        }
        return data.toByteArray();
    }

    public synchronized List<Integer> statuses() {
        // Returns a copy, so callers can read it while callbacks keep appending.
        return new ArrayList<>(statuses);
    }
}
