package com.qx.wz.deviceadapter.usb;

import android.util.Log;

import com.qx.wz.common.code.QxSdkStatus;
import com.qx.wz.deviceadapter.QxDeviceListener;
import com.qx.wz.deviceadapter.usb.usbserial.driver.UsbSerialPort;
import com.qx.wz.deviceadapter.util.BuildInfo;
import com.qx.wz.deviceadapter.util.HexDump;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Polling read loop. One run() per STOPPED state; reads are handed to the listener.
 */
public class UsbIOManager implements Runnable {
    private static final String TAG = UsbIOManager.class.getSimpleName();
    private static final boolean DEBUG = true;

    private UsbSerialPort mDriver;
    private UsbDeviceAdapter mCallback;
    private final ByteBuffer mReadBuffer = ByteBuffer.allocate(BuildInfo.BUFSIZ);
    private final ByteBuffer mWriteBuffer = ByteBuffer.allocate(BuildInfo.BUFSIZ);
    private int mReadEmptyCount = 0;
    private int mDeviceResendCommandCount = 0;

    private enum State {
        STOPPED, RUNNING, STOPPING
    }

    private State mState = State.STOPPED;
    private QxDeviceListener mListener;

    public UsbIOManager(UsbSerialPort driver) {
        this(driver, null);
    }

    public UsbIOManager(UsbSerialPort driver, QxDeviceListener listener) {
        mDriver = driver;
        mListener = listener;
    }

    public synchronized void setListener(QxDeviceListener listener) {
        mListener = listener;
    }

    public synchronized void setDriver(UsbSerialPort driver) {
        mDriver = driver;
    }

    public synchronized void setCallback(UsbDeviceAdapter callback) {
        mCallback = callback;
    }

    public synchronized QxDeviceListener getListener() {
        return mListener;
    }

    /**
     * Queues data in the write buffer.
     *
     * @param data the data which will be queued
     */
    public void writeAsync(byte[] data) {
        // Guarded by the buffer's own monitor, not this. The loop sends the queue after each read;
        // put throws BufferOverflowException once more than BUFSIZ (4096) bytes wait for it.
        synchronized (mWriteBuffer) {
            mWriteBuffer.put(data);
        }
    }

    /**
     * Requests the running loop to stop.
     */
    public synchronized void stop() {
        // Only RUNNING becomes STOPPING. The loop sees it on its next pass, up to READ_WAIT_MILLIS
        // plus READ_SERIAL_TIME_GAP later.
        if (getState() == State.RUNNING) {
            Log.i(TAG, "Stop requested");
            mState = State.STOPPING;
        }
    }

    public synchronized void start() {
        // Only cancels a stop the loop has not yet seen. A loop already STOPPED needs run() again.
        if (getState() == State.STOPPING) {
            Log.i(TAG, "start requested");
            mState = State.RUNNING;
        }
    }

    private synchronized State getState() {
        return mState;
    }

    /**
     * Continuously reads from the driver until {@link #stop()} is
     * called, or until an exception is raised.
     * 循环读取数据，直到异常抛出或者手动停止
     */
    @Override
    public void run() {
        // Check and set happen under one lock, so a second concurrent run() returns at once.
        synchronized (this) {
            if (getState() != State.STOPPED) {
                return;
            }
            mState = State.RUNNING;
        }

        Log.i(TAG, "Running ..");
        try {
            while (true) {
                if (getState() != State.RUNNING) {
                    Log.i(TAG, "Stopping mState=" + getState());
                    break;
                }

                step();
                Thread.sleep(BuildInfo.READ_SERIAL_TIME_GAP);
            }
        } catch (Exception e) {
            Log.w(TAG, "Run ending due to exception: " + e.getMessage(), e);
            // A read failing after stop() is the port being closed; one failing while running means
            // the device is gone, and the listener is told.
            final QxDeviceListener listener = getListener();
            if (listener != null && getState() == State.RUNNING) {
                listener.onStatusChanged(QxSdkStatus.QXWZ_STATUS_DEVICE_DISCONNECT.getCode(),
                        QxSdkStatus.QXWZ_STATUS_DEVICE_DISCONNECT.getMessage() + ", " + e.getMessage());
            }
        } finally {
            // Reset on every exit, including exceptions, so run() can be entered again.
            synchronized (this) {
                mState = State.STOPPED;
                Log.i(TAG, "Stopped.");
            }
        }
    }

    private void step() throws IOException {
        // Handle incoming data.
        final QxDeviceListener listener = getListener();
        long start = System.currentTimeMillis();
        // Reads straight into the backing array. The position stays 0, so the get below copies
        // from the start.
        int len = mDriver.read(mReadBuffer.array(), BuildInfo.READ_WAIT_MILLIS);
        Log.w("liming", "step read finish time gap: " + (System.currentTimeMillis() - start) + "  len:" + len);
        if (len > 0) {
            // The bytes are copied and delivered only when a listener is set; otherwise they are
            // dropped.
            if (DEBUG && listener != null) {
                byte[] data = new byte[len];
                mReadBuffer.get(data, 0, len);
                checkDataValid(data);
                listener.onDataChanged(data);
            }
            mReadEmptyCount = 0;
            // The get advanced the position; clear() rewinds it for the next read.
            mReadBuffer.clear();
        } else {
            // Capped at 10000 so the counter cannot overflow. The warning starts after more than
            // 10 consecutive empty reads.
            if (mReadEmptyCount < 10000) {
                mReadEmptyCount++;
            }
            if (mReadEmptyCount > 10) {
                Log.w("qxsdk", "step read error,device may be power down? ReadEmptyCount= " + mReadEmptyCount + " date: " + getDate());
            }
        }

        // Handle outgoing data: what writeAsync queued goes out once per step.
        byte[] outBuff = null;
        synchronized (mWriteBuffer) {
            if (mWriteBuffer.position() > 0) {
                outBuff = new byte[mWriteBuffer.position()];
                mWriteBuffer.flip();
                mWriteBuffer.get(outBuff);
                mWriteBuffer.clear();
            }
        }
        if (outBuff != null) {
            mDriver.write(outBuff, 2000);
        }
    }

    // Resends the command when the data starts with zero bytes; always reports the data as valid.
    private boolean checkDataValid(byte[] data) {
        String dump = HexDump.dumpHexString(data);
        if (dump.contains("0x00000000 00 00 00 00 00 00 00 00 00 00")) {
            mCallback.sendCommand(false);
            // Same 10000 cap as mReadEmptyCount.
            if (mDeviceResendCommandCount < 10000) {
                mDeviceResendCommandCount++;
            }
            Log.w("qxsdk", "checkDataValid,data is 0x00,may be repower happen, ResendCommandCount= " + mDeviceResendCommandCount + " date: " + getDate());
        }
        return true;
    }

    private String getDate() {
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        Date date = calendar.getTime();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd :HH:mm:ss");
        return dateFormat.format(date);
    }

}
