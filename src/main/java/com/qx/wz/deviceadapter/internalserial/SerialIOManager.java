/*
 * Runs a read/write pump for one InternalSerialPort on whatever thread executes it. Each step
 * reads from the port into a 4096-byte buffer and passes a copy to the listener, then flushes
 * bytes queued by writeAsync, and sleeps 10 ms between steps. A STOPPED/RUNNING/STOPPING state,
 * guarded by the instance lock, controls the loop: run moves STOPPED to RUNNING, stop moves
 * RUNNING to STOPPING, and leaving run always returns it to STOPPED. An exception ends the loop,
 * and it is reported as a disconnect only when no stop was requested.
 */
package com.qx.wz.deviceadapter.internalserial;

import android.util.Log;

import com.qx.wz.common.code.QxSdkStatus;
import com.qx.wz.deviceadapter.QxDeviceListener;

import java.io.IOException;
import java.nio.ByteBuffer;

public class SerialIOManager implements Runnable {

    private static final String TAG = SerialIOManager.class.getSimpleName();

    private static final boolean DEBUG = true;

    private enum State {
        STOPPED,
        RUNNING,
        STOPPING
    }

    /**
     * Read buffer *.
     */
    private final ByteBuffer mReadBuffer = ByteBuffer.allocate(4096);

    /**
     * Shared by writeAsync and step under its own lock, which is separate from the instance lock
     * that guards the state.
     */
    private final ByteBuffer mWriteBuffer = ByteBuffer.allocate(4096);

    private final InternalSerialPort mDriver;

    private QxDeviceListener mListener;

    /**
     * Default State.
     */
    private State mState = State.STOPPED;

    public SerialIOManager(InternalSerialPort driver) {
        this(driver, null);
    }

    public SerialIOManager(InternalSerialPort driver, QxDeviceListener listener) {
        mDriver = driver;
        mListener = listener;
    }

    public synchronized void setListener(QxDeviceListener listener) {
        mListener = listener;
    }

    public synchronized QxDeviceListener getListener() {
        return mListener;
    }

    public void writeAsync(byte[] data) {
        synchronized (mWriteBuffer) {
            // More than 4096 bytes queued between two steps makes put throw
            // BufferOverflowException in the caller.
            mWriteBuffer.put(data);
        }
    }

    public synchronized void stop() {
        // Has no effect unless the loop is running, so a stop issued before run starts is lost.
        if (getState() == State.RUNNING) {
            if (DEBUG) Log.i(TAG, "Stop requested");
            mState = State.STOPPING;
        }
    }

    private synchronized State getState() {
        return mState;
    }

    @Override
    public void run() {
        synchronized (this) {
            // A second run on an instance that is already running returns at once.
            if (getState() != State.STOPPED) {
                return;
            }
            mState = State.RUNNING;
        }
        if (DEBUG) Log.i(TAG, "Running ..");
        try {
            while (true) {
                if (getState() != State.RUNNING) {
                    if (DEBUG) Log.i(TAG, "Stopping mState=" + getState());
                    break;
                }
                step();
                // Sleeping here also means queued writes wait for the next step after a read
                // returns.
                Thread.sleep(10);
            }
        } catch (Exception e) {
            if (DEBUG) Log.w(TAG, "Run ending due to exception: " + e.getMessage(), e);
            // A read failing after stop() is the port being closed; one failing while running means
            // the device is gone, and the listener is told.
            QxDeviceListener listener = getListener();
            if (listener != null && getState() == State.RUNNING) {
                listener.onStatusChanged(QxSdkStatus.QXWZ_STATUS_DEVICE_DISCONNECT.getCode(),
                        QxSdkStatus.QXWZ_STATUS_DEVICE_DISCONNECT.getMessage() + ", " + e.getMessage());
            }
        } finally {
            synchronized (this) {
                mState = State.STOPPED;
                if (DEBUG) Log.i(TAG, "Stopped.");
            }
        }
    }

    private void step() throws IOException {
        //Handle incoming data.
        QxDeviceListener listener = getListener();
        // Reads into the backing array directly, so the buffer's position stays 0 and the get
        // below copies from the start.
        int len = mDriver.read(mReadBuffer.array(), 1000);
        if (len > 0) {
            // With no listener the bytes are dropped, but the buffer is still cleared.
            if (listener != null) {
                final byte[] data = new byte[len];
                mReadBuffer.get(data, 0, len);
                listener.onDataChanged(data);
            }
            // Resets the position to 0 so the next step's copy again starts at the beginning.
            mReadBuffer.clear();
        }
        // Handle outgoing data: what writeAsync queued goes out once per step.
        byte[] outBuff = null;
        synchronized (mWriteBuffer) {
            if (mWriteBuffer.position() > 0) {
                outBuff = new byte[mWriteBuffer.position()];
                mWriteBuffer.flip();
                mWriteBuffer.get(outBuff);
                // Copying under the lock and writing outside it keeps writeAsync callers from
                // waiting on the port write.
                mWriteBuffer.clear();
            }
        }
        if (outBuff != null) {
            mDriver.write(outBuff, 2000);
        }
    }
}
