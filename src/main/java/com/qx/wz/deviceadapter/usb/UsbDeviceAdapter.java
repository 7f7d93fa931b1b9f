/*
 * Connects to a serial device over USB host mode. It probes a serial port, asks for USB
 * permission, and opens the port at the default baud rate. For modules other than MC120A it then
 * sends setup frames, switches to the real rate and starts a reader thread. A ConditionVariable
 * gates the connecting thread, which blocks on it while waiting for the permission answer and
 * while CommandThread sends frames; the broadcast receiver, disconnect(), init() and CommandThread
 * open it. An attach broadcast replaces the port and reconnects when a connect is pending, and a
 * detach closes a connected port.
 */
package com.qx.wz.deviceadapter.usb;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.ConditionVariable;
import android.os.Message;
import android.util.Log;

import com.qx.wz.bizutils.BLog;
import com.qx.wz.bizutils.CloudLogUtil;
import com.qx.wz.common.code.QxSdkStatus;
import com.qx.wz.deviceadapter.DeviceConstant;
import com.qx.wz.deviceadapter.internal.AbDeviceAdapter;
import com.qx.wz.deviceadapter.usb.usbserial.driver.Command;
import com.qx.wz.deviceadapter.usb.usbserial.driver.UsbSerialDriver;
import com.qx.wz.deviceadapter.usb.usbserial.driver.UsbSerialPort;
import com.qx.wz.deviceadapter.usb.usbserial.driver.UsbSerialProber;
import com.qx.wz.deviceadapter.util.DeviceUtils;
import com.qx.wz.logger.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class UsbDeviceAdapter extends AbDeviceAdapter {
    private String TAG = "UsbDeviceAdapter";
    private UsbManager mUsbManager = null;
    private final Context mContext;
    /**
     * Gate shared by the connecting thread, CommandThread and the receiver: close() arms it,
     * block() waits, and open() releases.
     */
    private final ConditionVariable mUsbCond = new ConditionVariable();

    private UsbSerialPort mSPort = null;
    private UsbDeviceOption mUsbDeviceOption;
    private UsbIOManager mSerialIoManager;
    private Thread mIOThread = null;
    /**
     * True after a failed connect or a detach while connected; an attach broadcast calls connect()
     * only when it is set.
     */
    private boolean mIsConnectPending = false;
    private final int DEVICESTATE_NORMAL = 0, DEVICESTATE_ATTACHED = 1, DEVICESTATE_DETACHED = 2, DEVICESTATE_PERMISSION_AUTHORITY = 3;
    private int mDeviceState = DEVICESTATE_NORMAL;
    /**
     * Written by connect() and disconnect() and read by CommandThread between frames, hence
     * volatile.
     */
    private volatile boolean isInterrupted = false;

    private CommandThread mCommandThread = null;
    private boolean mReceiverRegistered;

    public UsbDeviceAdapter(UsbDeviceOption deviceOption) {
        super(deviceOption);
        DEVICENAME = "magic_usb";
        mUsbDeviceOption = deviceOption;
        mContext = deviceOption.getContext();
        if (mContext != null) {
            mUsbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
        }
        // Probes all drivers at once; with no device plugged in, mSPort stays null and
        // reallyConnect() fails until an attach broadcast supplies a port.
        mSPort = findUsbDriver(null);
    }

    /**
     * With a null device, collects the ports of every driver the default prober finds; otherwise
     * probes only that device. Returns the first port or null: for example, drivers with 2 and 1
     * ports give a list of 3 and the first port of the first driver.
     */
    public UsbSerialPort findUsbDriver(UsbDevice device) {
        List<UsbSerialPort> result = new ArrayList<UsbSerialPort>();
        UsbSerialPort sPort = null;
        if (device == null) {
            List<UsbSerialDriver> drivers = UsbSerialProber.getDefaultProber().findAllDrivers(mUsbManager);
            for (final UsbSerialDriver driver : drivers) {
                final List<UsbSerialPort> ports = driver.getPorts();
                Logger.w(String.format("+ %s: %s port%s", driver, ports.size(), ports.size() == 1 ? "" : "s"));
                result.addAll(ports);
            }
        } else {
            UsbSerialDriver driver = UsbSerialProber.getDefaultProber().probeDevice(device);
            if (driver != null) {
                result = driver.getPorts();
            }

        }
        if (result != null && result.size() > 0) {
            sPort = result.get(0);
        } else {
            sPort = null;
        }
        Log.w("qxsdk", "findUsbDriver   sPort == " + sPort);
        return sPort;
    }

    @Override
    protected boolean reallyConnect() {
        if (mSPort == null) {
            mIsConnectPending = true;
            Log.w(TAG, "reallyConnect fail, Because mSPort is null ! ");
            return false;
        }
        // When the port reports no device, nothing is opened and true is returned.
        UsbDevice currDevice = mSPort.getDriver().getDevice();
        if (currDevice != null) {
            if (mUsbManager == null) {
                mIsConnectPending = true;
                Log.w(TAG, "reallyConnect fail,Because currDevice is null ! ");
                return false;
            }
            // Blocks the calling thread until the permission broadcast, disconnect() or init()
            // opens mUsbCond. close() first so an earlier open() does not let block() return at
            // once, and before the request so an answer that comes at once is not erased.
            if (!hasPermission(currDevice)) {
                if (mUsbCond != null) {
                    mUsbCond.close();
                    requestPermiss(currDevice);
                    mUsbCond.block();
                }
                // Checked again because block() also returns on a denial, disconnect() or init().
                if (!hasPermission(currDevice)) {
                    mIsConnectPending = true;
                    Log.e(TAG, "reallyConnect fail！Because usb permission is not be granted!");
                    return false;
                }
            }

            // Kept in a field so destroy() can close it.
            mConnection = mUsbManager.openDevice(currDevice);
            if (mConnection == null) {
                Log.w(TAG, "reallyConnect fail, mConnection is null ！");
                mIsConnectPending = true;
                return false;
            }

            try {
                mSPort.open(mConnection);
                mSPort.setParameters(mUsbDeviceOption.getDefaultBaudRate(), UsbSerialPort.DATABITS_8, UsbSerialPort.STOPBITS_1, UsbSerialPort.PARITY_NONE);
                // Waits for CommandThread to finish the setup frames, still at the default rate,
                // before any rate change; for MC120A it returns at once.
                sendCommand(true);
                if (mUsbDeviceOption.getDefaultBaudRate() != mUsbDeviceOption.getRealBaudRate()) {
                    // The attach receiver may have replaced mSPort, possibly with null, while this
                    // thread waited.
                    if (mSPort == null) {
                        mIsConnectPending = true;
                        Log.w(TAG, "reallyConnect fail2, Because mSPort is null ！");
                        return false;
                    }
                    mSPort.setParameters(mUsbDeviceOption.getRealBaudRate(), UsbSerialPort.DATABITS_8, UsbSerialPort.STOPBITS_1, UsbSerialPort.PARITY_NONE);
                }
                startIoManager();
                mIsConnectPending = false;
                return true;
            } catch (IOException e) {
                mIsConnectPending = true;
                closePort();
                Log.w(TAG, "reallyConnect fail, Because " + e.getMessage());
                return false;
            }
        }
        return true;
    }

    @Override
    protected boolean reallyDisConnect() {
        // A disconnect after a detach keeps the connect pending, so a re-plugged device
        // reconnects; any other disconnect clears it.
        stopIoManager();
        closePort();
        if (mDeviceState == DEVICESTATE_DETACHED) {
            mIsConnectPending = true;
        } else {
            mIsConnectPending = false;
        }
        return true;
    }

    /**
     * Closes but keeps mSPort, so the same port object is reopened by the next reallyConnect().
     */
    private void closePort() {
        if (mSPort != null) {
            try {
                mSPort.close();
            } catch (IOException e) {
                Logger.e("closePort Error : " + e.getMessage());
            }
        }
    }

    @Override
    protected boolean reallyWriteData(byte[] data) {
        // Writes with a 2000 ms timeout; false comes only from an IOException, and with no port
        // nothing is written and true is returned.
        if (mSPort != null) {
            try {
                mSPort.write(data, 2000);
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * Skipped for MC120A. Sends five frames from Command 500 ms apart, about 2.5 s in all,
     * checking isInterrupted after each pause so disconnect() can end the run early; cmd13_str
     * goes last. The result of each write is not used, so one failed frame does not stop the rest.
     * An InterruptedException, as from destroy(), ends the run.
     */
    private void sendCommandsForMC120M() {
        if (!"MC120A".equals(mUsbDeviceOption.getModule())) {
            try {
                reallyWriteData(DeviceUtils.Strings2Bytes(Command.cmd10_str));
                Thread.sleep(500);
                if (isInterrupted) return;
                reallyWriteData(DeviceUtils.Strings2Bytes(Command.cmd15_str));
                Thread.sleep(500);
                if (isInterrupted) return;
                reallyWriteData(DeviceUtils.Strings2Bytes(Command.cmd22_str));
                Thread.sleep(500);
                if (isInterrupted) return;
                reallyWriteData(DeviceUtils.Strings2Bytes(Command.cmd23_str));
                Thread.sleep(500);
                if (!isInterrupted) {
                    reallyWriteData(DeviceUtils.Strings2Bytes(Command.cmd13_str));
                    Thread.sleep(500);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    // BroadcastReceiver when insert/remove the device USB plug into/from a USB port
    private void registerUsbStateListener() {
        // Guards against registering the same receiver twice.
        if (mReceiverRegistered)
            return;

        mReceiverRegistered = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction(DeviceConstant.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        filter.addAction(DeviceConstant.ACTION_USB_PERMISSION);/* //授权完成的广播，必须先注册,否则不能收到 */
        filter.addAction(UsbManager.ACTION_USB_ACCESSORY_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_ACCESSORY_DETACHED);
        // From Android 13 the export flag can be given; not exported limits senders to the system
        // and this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(mUsbStateListener, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(mUsbStateListener, filter);
        }
    }

    private void unregisterUsbStateListener() {
        // unregisterReceiver throws IllegalArgumentException if the receiver is not registered, so
        // this call belongs after a registerUsbStateListener().
        mReceiverRegistered = false;
        mContext.unregisterReceiver(mUsbStateListener);
    }

    final BroadcastReceiver mUsbStateListener = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Re-probes only the attached device and replaces mSPort. It reconnects only if a
            // connect is pending: an earlier connect failed or a connected device was detached.
            if (action.equals(DeviceConstant.ACTION_USB_DEVICE_ATTACHED) || action.equals(UsbManager.ACTION_USB_DEVICE_ATTACHED)) {
                onStatusChangedToUser(QxSdkStatus.QXWZ_STATUS_USB_DEVICE_ATTACHED.getCode(), QxSdkStatus.QXWZ_STATUS_USB_DEVICE_ATTACHED.getMessage());
                UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                mSPort = findUsbDriver(device);
                mDeviceState = DEVICESTATE_ATTACHED;
                if (mIsConnectPending) {
                    connect();
                }
            } else if (action.equals(UsbManager.ACTION_USB_DEVICE_DETACHED)) {
                onStatusChangedToUser(QxSdkStatus.QXWZ_STATUS_USB_DEVICE_DETACHED.getCode(), QxSdkStatus.QXWZ_STATUS_USB_DEVICE_DETACHED.getMessage());
                mDeviceState = DEVICESTATE_DETACHED;
                // Tears down the port only if it was connected, and leaves the connect pending so
                // the next attach reconnects.
                if (isConnected()) {
                    mIsConnectPending = true;
                    deviceLoseConnect();
                    stopIoManager();
                    closePort();
                }
            } else if (action.equals(DeviceConstant.ACTION_USB_PERMISSION)) {
                // A grant and a denial both open mUsbCond, so a blocked reallyConnect() wakes and
                // then reads hasPermission() itself to tell them apart. A denial also reports a
                // status to the user and logs it.
                boolean granted = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
                if (granted) {
                    if (mUsbCond != null) {
                        mUsbCond.open();
                    }
                } else {
                    onStatusChangedToUser(QxSdkStatus.QXWZ_STATUS_DEVICE_NO_USB_PERMISS.getCode(), QxSdkStatus.QXWZ_STATUS_DEVICE_NO_USB_PERMISS.getMessage());
                    CloudLogUtil.saveAlways("70300", null);
                    BLog.e("70300", "NO_USB_PERMISS");
                    if (mUsbCond != null) {
                        mUsbCond.open();
                    }
                }
            }
        }
    };

    /**
     * Opened by reallyConnect(); destroy() closes it and clears the field.
     */
    UsbDeviceConnection mConnection;

    void requestPermiss(UsbDevice device) {
        Intent permissionResult = new Intent(DeviceConstant.ACTION_USB_PERMISSION);
        // Restricts the answer broadcast to this app's package, which the non-exported receiver
        // accepts.
        permissionResult.setPackage(mContext.getPackageName());
        // The system adds its answer as extras, so the intent is mutable; from Android 12 the flag
        // must be given.
        PendingIntent permissionIntent = PendingIntent.getBroadcast(mContext, 0, permissionResult,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
        mUsbManager.requestPermission(device, permissionIntent); //发送授权广播，弹出提示框
    }

    @Override
    protected void recieverMessage(Message message) {
        super.recieverMessage(message);
    }

    /*判断是否有权限*/
    private boolean hasPermission(UsbDevice usbDevice) {
        return mUsbManager.hasPermission(usbDevice);
    }

    /**
     * Nulled after stop so startIoManager() builds a new manager.
     */
    private void stopIoManager() {
        if (mSerialIoManager != null) {
            mSerialIoManager.stop();
            mSerialIoManager = null;
        }
    }

    /**
     * Reuses an existing manager but rebinds listener, port and callback, since mSPort may have
     * changed, and runs it on a new thread each time.
     */
    private void startIoManager() {
        if (mSerialIoManager == null) {
            mSerialIoManager = new UsbIOManager(mSPort, mListener);
        }
        mSerialIoManager.setListener(mListener);
        mSerialIoManager.setDriver(mSPort);
        mSerialIoManager.setCallback(this);

        mIOThread = new Thread(mSerialIoManager);
        mIOThread.start();
    }

    @Override
    public void connect() {
        // Cleared so a setup run started by this connect is not cut short by an earlier
        // disconnect().
        isInterrupted = false;
        super.connect();
    }

    @Override
    public void disconnect() {
        // Set first so CommandThread stops at its next check; mUsbCond is then opened so a
        // reallyConnect() blocked on permission or commands returns.
        isInterrupted = true;
        if (mUsbCond != null) {
            mUsbCond.open();
        }
        super.disconnect();
    }

    @Override
    public void destroy() {
        super.destroy();
        Log.w(TAG, "destroy ?? mIOThread = " + mIOThread);
        unregisterUsbStateListener();
        // Interrupting wakes CommandThread from its sleep, and the caught exception ends the frame
        // run.
        if (mCommandThread != null) {
            mCommandThread.interrupt();
        }
        if (mUsbCond != null) {
            mUsbCond.close();
        }
        if (mConnection != null) {
            mConnection.close();
            mConnection = null;
        }
    }

    @Override
    public void init() {
        Log.w(TAG, "init ?? mSPort = " + mSPort);
        // Registering here, before any connect, is what lets the permission answer reach
        // mUsbStateListener.
        registerUsbStateListener();
        mDeviceState = DEVICESTATE_NORMAL;
        mIsConnectPending = false;
        // Opened to release any thread still blocked on mUsbCond from an earlier connect.
        if (mUsbCond != null) {
            mUsbCond.open();
        }
        onStatusChangedToUser(QxSdkStatus.QXWZ_STATUS_DEVICE_INITIAL.getCode(), QxSdkStatus.QXWZ_STATUS_DEVICE_INITIAL.getMessage());
    }

    /**
     * Runs the setup frames off the connecting thread and opens mUsbCond once the run returns,
     * which releases a sendCommand(true) caller.
     */
    private class CommandThread extends Thread {
        public CommandThread() {

        }

        @Override
        public void run() {
            sendCommandsForMC120M();
            mUsbCond.open();
        }
    }

    /**
     * With block set to true the caller waits on mUsbCond until CommandThread opens it; with false
     * it returns after starting the thread. MC120A modules get no frames and return at once.
     */
    public void sendCommand(boolean block) {
        if ("MC120A".equals(mUsbDeviceOption.getModule()))
            return;
        // a thread can be started only once, so reconnecting needs a fresh one
        if (mCommandThread == null || mCommandThread.getState() != Thread.State.NEW) {
            mCommandThread = new CommandThread();
        }
        // Closed before the thread starts, so a sequence that ends at once still wakes the caller.
        if (block && mUsbCond != null) {
            mUsbCond.close();
        }
        mCommandThread.start();
        if (block) {
            if (mUsbCond != null) {
                mUsbCond.block();
            }
        }
    }

}
