/*
 * Adapts a built-in serial port to the generic device adapter lifecycle: connect opens the port, a
 * background reader pumps data to the listener, and disconnect tears both down. A port object is
 * chosen by probing a table with the option's module and IC values. The port's open runs on a
 * separate thread while the connecting thread waits on a condition variable, which either the open
 * or a disconnect releases. Reading happens in a SerialIOManager submitted to a single-thread
 * executor, and writes go straight to the port.
 */
package com.qx.wz.deviceadapter.internalserial;

import android.os.ConditionVariable;
import android.os.Message;
import android.util.Log;

import com.qx.wz.common.code.QxSdkStatus;
import com.qx.wz.deviceadapter.internal.AbDeviceAdapter;
import com.qx.wz.deviceadapter.usb.UsbDeviceOption;
import com.qx.wz.logger.Logger;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class InternalSerialAdapter extends AbDeviceAdapter {

    private static final String TAG = "InternalSerialAdapter";
    private SerialIOManager mSerialIoManager;
    /**
     * One thread runs every SerialIOManager submitted here, so a newly submitted reader starts
     * only after the previous one's run() has returned.
     */
    private final ExecutorService mExecutor= Executors.newSingleThreadExecutor();
    private InternalSerialPort mSPort;
    private UsbDeviceOption mUsbDeviceOption;
    /**
     * Closed by reallyConnect before each open and opened by OpenThread or disconnect();
     * ConditionVariable.block returns at once while it is open.
     */
    private final ConditionVariable mOpenCond = new ConditionVariable();

    static {
        try {
            System.loadLibrary("serial_port");
        } catch (Throwable ue) {
            // Load failure is only logged rather than thrown, so the class still loads and the
            // adapter can be constructed.
            Log.w(TAG,"serial_port.so is not exist,or loadLibrary fail! \n"+ue.getMessage());
        }
    }

    public InternalSerialAdapter(UsbDeviceOption usbDeviceOption) {
        super(usbDeviceOption);
        DEVICENAME = "magic_internalSerial";
        mUsbDeviceOption = usbDeviceOption;
        // May be null when no port class matches the option; reallyConnect repeats the lookup.
        mSPort = findSerialPort();
    }

    public InternalSerialPortImpl findSerialPort() {
        InternalSerialPortImpl sPort = null;
        // Try to find the device
        final List<InternalSerialPortImpl> drivers =
                InternalSerialProber.getDefaultProber().findAllPorts(mUsbDeviceOption.getModule(),mUsbDeviceOption.getIC());
        //找到设备
        if (drivers.size() > 0) {
            //选取对应的设备
            sPort = drivers.get(0);
        } else {
            sPort = null;
        }
        // findAllPorts always returns exactly one element, and that element is null when the probe
        // table has no class for the pair, so sPort can be null here.
        Log.w(TAG, "findSerialPort sPort == " + sPort + " UsbDeviceOption: "+mUsbDeviceOption.toString());
        return sPort;
    }

    @Override
    protected boolean reallyConnect() {
        if(mSPort == null) {
            // Listener and init are applied here only to a port found on this retry; a port found
            // in the constructor gets them from init().
            mSPort = findSerialPort();
            if(mSPort == null) {
                Log.e(TAG ,"reallyConnect fail, because mSPort is null !");
                return false;
            }
            mSPort.setListener(mListener);
            mSPort.init(mUsbDeviceOption);
        }

        // The open runs on its own thread. The condition is closed before the thread starts, so
        // the block waits until OpenThread signals, whether or not the open succeeded, or until
        // disconnect() releases the wait.
        if(mOpenCond != null) {
            mOpenCond.close();
            new OpenThread().start();
            mOpenCond.block();
        }
        // False when the open produced no descriptor or the wait was released by disconnect before
        // the open finished; in both cases no reader is started.
        if (mSPort.isSerialEnable() == false) {
            return false;
        }
        startIoManager();
        return true;
    }


    @Override
    protected boolean reallyDisConnect() {
        // The reader is moved to STOPPING before the port closes, so the read error the close
        // causes is not reported as a device disconnect.
        stopIoManager();
        closePort();
        return true;
    }

    private void closePort() {
        if(mSPort != null) {
            try {
                mSPort.close();
            } catch (IOException e) {
                Logger.e("closePort Error : " + e.getMessage());
            }
        }
    }

    @Override
    protected boolean reallyWriteData(byte[] data) {
        if (mSPort == null) {
            return false;
        }
        try {
            // The port's write returns src.length on success or -1 on failure and ignores the
            // timeout, so this is true only when the whole array was accepted.
            return mSPort.write(data, 2000) == data.length;
        } catch (IOException e) {
            Logger.e("reallyWriteData Error : " + e.getMessage());
            return false;
        }
    }

    @Override
    protected void recieverMessage(Message msg) {
        super.recieverMessage(msg);
    }


    private void stopIoManager() {
        if (mSerialIoManager != null) {
            mSerialIoManager.stop();
            // The reference is dropped so the next connect builds a fresh manager, whose state
            // starts at STOPPED.
            mSerialIoManager = null;
        }
    }

    private void startIoManager() {
        if (mSPort != null) {
            mSerialIoManager = new SerialIOManager(mSPort,mListener);
            mExecutor.submit(mSerialIoManager);
        }
    }

    @Override
    public void connect() {
        super.connect();
    }

    @Override
    public void disconnect() {
        if(mOpenCond != null) {
            // Opened before the base disconnect so a thread still blocked in reallyConnect wakes
            // and sees whether the port has a descriptor.
            mOpenCond.open();
        }
        super.disconnect();
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    @Override
    protected void doDestroy() {
        super.doDestroy();
        // Runs after the messages queued before destroy(), so no reader is submitted afterwards.
        mExecutor.shutdown();
    }


    private class OpenThread extends Thread {
        @Override
        public void run() {
            try {
                mSPort.open();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Always reached, because open's IOException is caught, so the waiting connect never
            // blocks on a failed open.
            mOpenCond.open();
        }
    }

    @Override
    public void init() {
        if(mSPort != null) {
            mSPort.setListener(mListener);
            mSPort.init(mUsbDeviceOption);
            // The initial status is reported only when a port object exists.
            onStatusChangedToUser(QxSdkStatus.QXWZ_STATUS_DEVICE_INITIAL.getCode(),QxSdkStatus.QXWZ_STATUS_DEVICE_INITIAL.getMessage());
        }
    }
}
