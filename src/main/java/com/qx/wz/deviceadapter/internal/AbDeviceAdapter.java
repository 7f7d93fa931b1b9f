/*
 * Base class that runs all device work on one background HandlerThread. Public calls post
 * messages, and the callback dispatches each one to doConnect, doDisConnect, doWrite, lostDevice,
 * connectFailDisConnect or doDestroy. Subclasses supply reallyConnect, reallyDisConnect and
 * reallyWriteData, and report attach or loss through onDeviceAttach and deviceLoseConnect. After a
 * failed connect or a lost device, the option's first-connect-fail action chooses to do nothing,
 * wait for attach, disconnect, or retry every 500 ms until a count or a timeout stops it. mStatus
 * and the retry fields are shared between caller threads and the handler thread, and destroy quits
 * the thread, after which every post is ignored.
 */
package com.qx.wz.deviceadapter.internal;

import static com.qx.wz.common.code.QxSdkStatus.QXWZ_STATUS_DEVICE_CONNECTING;
import static com.qx.wz.common.code.QxSdkStatus.QXWZ_STATUS_DEVICE_CONNECT_FAIL;
import static com.qx.wz.common.code.QxSdkStatus.QXWZ_STATUS_DEVICE_CONNECT_FAIL_DISCONNECT;
import static com.qx.wz.common.code.QxSdkStatus.QXWZ_STATUS_DEVICE_CONNECT_FAIL_DO_NOTHING;
import static com.qx.wz.common.code.QxSdkStatus.QXWZ_STATUS_DEVICE_CONNECT_FAIL_WAITING_DEVICE_ATTACH;
import static com.qx.wz.common.code.QxSdkStatus.QXWZ_STATUS_DEVICE_CONNECT_SUCESS;
import static com.qx.wz.common.code.QxSdkStatus.QXWZ_STATUS_DEVICE_DISCONNECT;
import static com.qx.wz.common.code.QxSdkStatus.QXWZ_STATUS_DEVICE_RECONNECTING;
import static com.qx.wz.common.code.QxSdkStatus.QXWZ_STATUS_DEVICE_SDK_REQUEST_DISCONNECT;
import static com.qx.wz.common.code.QxSdkStatus.QXWZ_STATUS_WRITE_DEVICE_FAILURE;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.qx.wz.bizutils.BLog;
import com.qx.wz.bizutils.CloudLogUtil;
import com.qx.wz.deviceadapter.DeviceAdapter;
import com.qx.wz.deviceadapter.QxDeviceListener;
import com.qx.wz.deviceadapter.option.DeviceOption;
import com.qx.wz.deviceadapter.usb.UsbListener;
import com.qx.wz.utils.ObjectUtil;

public abstract class AbDeviceAdapter implements DeviceAdapter, UsbListener {
    /**
     * Used as the handler thread's name; initHandler reads it inside the base constructor, before
     * any subclass field initializer runs.
     */
    protected String DEVICENAME = "AbDeviceAdapter";

    /**
     * These codes are Handler message what values, and CONNECT, DISCONNECT and CONNECTING also
     * serve as values of mStatus.
     */
    protected final int CONNECT = 1;
    protected final int DISCONNECT = 2;
    protected final int WRITEDATA = 3;
    protected final int CONNECTING = 4;
    protected final int LOSTANDRETRY = 5;
    protected final int CONNECTFAIL = 6;
    protected final int DESTROY = 7;

    protected Handler mHandler;
    protected QxDeviceListener mListener;

    /**
     * Volatile because the handler thread and deviceLoseConnect write it while isConnected and
     * writeData read it from any thread.
     */
    protected volatile int mStatus = DISCONNECT;
    protected DeviceOption mDefaultOption;

    /**
     * Counts failed retries only when the disconnect time is negative; mCurIsRetrying tells the
     * first failure apart from later retries.
     */
    protected volatile int mCurConnectCount = 0;
    protected volatile boolean mCurIsRetrying = false;
    /**
     * Marks the delayed CONNECT that a retry queues, so a disconnect can drop it without dropping
     * a connect the user asked for after that disconnect.
     */
    private final Object mRetryToken = new Object();

    /**
     * The handler thread is started before anything else, so messages can be posted as soon as
     * construction ends.
     */
    public AbDeviceAdapter(DeviceOption deviceOption) {
        initHandler();
        mDefaultOption = ObjectUtil.requireNonNull(deviceOption, "deviceOption == null");
        CloudLogUtil.saveAlways("12000", "deviceOption: " + deviceOption + " adapter: " + getClass().getSimpleName());
        BLog.e("12000", "deviceOption: " + deviceOption + " adapter: " + getClass().getSimpleName());
    }

    @Override
    public void connect() {
        connect(mDefaultOption);
    }

    @Override
    public void connect(DeviceOption deviceOption) {
        CloudLogUtil.saveAlways("12001", "deviceOption: " + deviceOption);
        BLog.e("12001", "deviceOption: " + deviceOption);
        if (deviceOption != null) {
            mDefaultOption = deviceOption;
        }
        setHandlerMessage(CONNECT);
    }

    @Override
    public boolean isConnected() {
        return mStatus == CONNECT;
    }

    @Override
    public void disconnect() {
        CloudLogUtil.saveAlways("12003", null);
        BLog.e("12003", "disconnect");
        setHandlerMessage(DISCONNECT);
    }

    @Override
    public void setListener(QxDeviceListener listener) {
        mListener = listener;
    }

    @Override
    public void writeData(byte[] data) {
        if (data == null || data.length == 0 || !isConnected()) {
            onStatusChangedToUser(QXWZ_STATUS_WRITE_DEVICE_FAILURE.getCode(), QXWZ_STATUS_WRITE_DEVICE_FAILURE.getMessage());
            return;
        }
        Message message = Message.obtain();
        message.what = WRITEDATA;
        message.obj = data;
        setHandlerMessage(message);
    }

    /**
     * Each adapter owns its own thread, whose looper feeds every message to mCallback.
     */
    private void initHandler() {
        if (mHandler == null) {
            HandlerThread handlerThread = new HandlerThread(DEVICENAME);
            handlerThread.start();
            mHandler = new Handler(handlerThread.getLooper(), mCallback);
        }
    }

    /**
     * Synchronized with setHandlerMessage, so no post can slip in between clearing the queue and
     * nulling mHandler.
     */
    private synchronized void closeHandler() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.getLooper().quit();
            mHandler = null;
        }
    }

    /**
     * Returning false lets Handler.handleMessage run afterwards. Codes other than the seven listed
     * above go to recieverMessage.
     */
    private Handler.Callback mCallback = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case CONNECT:
                    doConnect();
                    break;
                case DISCONNECT:
                    doDisConnect(msg);
                    break;
                case WRITEDATA:
                    doWrite((byte[]) msg.obj);
                    break;
                case LOSTANDRETRY:
                    lostDevice();
                    break;
                case CONNECTFAIL:
                    connectFailDisConnect();
                    break;
                case DESTROY:
                    doDestroy();
                    break;
                default:
                    recieverMessage(msg);
            }
            return false;
        }
    };

    /**
     * Any queued message with the same what is removed first, so rapid repeats collapse into one.
     * For CONNECT this also drops a delayed retry carrying mRetryToken.
     */
    protected synchronized void setHandlerMessage(int what) {
        if (mHandler != null) {
            mHandler.removeMessages(what);
            mHandler.sendEmptyMessage(what);
        }
    }

    /**
     * Sends with no deduplication; writeData depends on this to keep every write.
     */
    protected synchronized void setHandlerMessage(Message message) {
        if (mHandler != null) {
            mHandler.sendMessage(message);
        }
    }

    /**
     * Runs on the handler thread and returns false both when a connect is already in progress or
     * done and when reallyConnect fails. mStatus is set to CONNECTING before the blocking call, so
     * a CONNECT arriving meanwhile is skipped.
     */
    protected boolean doConnect() {
        if (mStatus == CONNECT || mStatus == CONNECTING) {
            return false;
        }
        mStatus = CONNECTING;
        onStatusChangedToUser(QXWZ_STATUS_DEVICE_CONNECTING.getCode(), QXWZ_STATUS_DEVICE_CONNECTING.getMessage());
        CloudLogUtil.saveAlways("12100", QXWZ_STATUS_DEVICE_CONNECTING.getCode());
        BLog.e("12100", QXWZ_STATUS_DEVICE_CONNECTING);
        boolean connect = reallyConnect();
        if (connect) {
            mStatus = CONNECT;
            resetTryAttr();
            onStatusChangedToUser(QXWZ_STATUS_DEVICE_CONNECT_SUCESS.getCode(), QXWZ_STATUS_DEVICE_CONNECT_SUCESS.getMessage());
            CloudLogUtil.saveAlways("12101", QXWZ_STATUS_DEVICE_CONNECT_SUCESS.getCode());
            BLog.e("12101", QXWZ_STATUS_DEVICE_CONNECT_SUCESS);
        } else {
            mStatus = DISCONNECT;
            onStatusChangedToUser(QXWZ_STATUS_DEVICE_CONNECT_FAIL.getCode(), QXWZ_STATUS_DEVICE_CONNECT_FAIL.getMessage());
            CloudLogUtil.saveAlways("12103", "connectFailAction: " + mDefaultOption.getFirstConnectFailAction());
            BLog.e("12103", "connectFailAction: " + mDefaultOption.getFirstConnectFailAction());
            connectFailAction();
        }
        return connect;
    }

    /**
     * Sends a second, more specific status after the generic connect-fail one. An unknown action
     * does nothing, and CONNECT_FAIL_DISCONNECT queues a DISCONNECT instead of running it inline.
     */
    private void connectFailAction() {
        switch (mDefaultOption.getFirstConnectFailAction()) {
            case DeviceOption.DO_NOTHING:
                onStatusChangedToUser(QXWZ_STATUS_DEVICE_CONNECT_FAIL_DO_NOTHING.getCode(), QXWZ_STATUS_DEVICE_CONNECT_FAIL_DO_NOTHING.getMessage());
                break;
            case DeviceOption.TRY_CONNECT:
                tryConnect();
                break;
            case DeviceOption.WAITING_DEVICE_ATTACH:
                onStatusChangedToUser(QXWZ_STATUS_DEVICE_CONNECT_FAIL_WAITING_DEVICE_ATTACH.getCode(), QXWZ_STATUS_DEVICE_CONNECT_FAIL_WAITING_DEVICE_ATTACH.getMessage());
                break;
            case DeviceOption.CONNECT_FAIL_DISCONNECT:
                onStatusChangedToUser(QXWZ_STATUS_DEVICE_CONNECT_FAIL_DISCONNECT.getCode(), QXWZ_STATUS_DEVICE_CONNECT_FAIL_DISCONNECT.getMessage());
                disconnect();
                break;
            default:
                break;
        }
    }

    /**
     * A lost device gets the same handling as a failed connect. In WAITING_DEVICE_ATTACH mode a
     * timeout is also armed: if no attach reconnects within disconnectTime ms, CONNECTFAIL gives
     * up. A success cancels it through resetTryAttr, and a negative time waits with no limit.
     */
    protected void lostDevice() {
        connectFailAction();
        switch (mDefaultOption.getFirstConnectFailAction()) {
            case DeviceOption.WAITING_DEVICE_ATTACH:
                // 开始计时CONNECTFAIL
                if (mHandler != null && mDefaultOption.getDisconnectTime() >= 0) {
                    mHandler.sendEmptyMessageDelayed(CONNECTFAIL, mDefaultOption.getDisconnectTime());
                }
                break;
            default:
                break;
        }
    }

    protected void doDisConnect(Message msg) {
        // State is reset before reallyDisConnect, so the listener sees DISCONNECT even if the call
        // fails. A pending retry and its timeout are dropped, so retrying does not reconnect.
        mStatus = DISCONNECT;
        mCurConnectCount = 0;
        mCurIsRetrying = false;
        if (mHandler != null) {
            mHandler.removeMessages(CONNECTFAIL);
            mHandler.removeMessages(CONNECT, mRetryToken);
        }
        onStatusChangedToUser(QXWZ_STATUS_DEVICE_DISCONNECT.getCode(), QXWZ_STATUS_DEVICE_DISCONNECT.getMessage());
        // The result is only logged; mStatus stays DISCONNECT whatever the subclass returns.
        boolean result = reallyDisConnect();
        CloudLogUtil.saveAlways("12102", QXWZ_STATUS_DEVICE_DISCONNECT.getCode() + " result: " + result);
        BLog.e("12102", QXWZ_STATUS_DEVICE_DISCONNECT + " result: " + result);
    }

    /**
     * Runs on the handler thread after every earlier message. closeHandler then clears the queue
     * and quits the looper, so anything posted later is dropped.
     */
    protected void doDestroy() {
        closeHandler();
        CloudLogUtil.saveAlways("12004", null);
        BLog.e("12004", "destroy");
    }

    protected void doWrite(byte[] data) {
        reallyWriteData(data);
    }

    @Override
    public void onStatusChanged(int status, String msg) {
        onStatusChangedToUser(status, msg);
    }

    @Override
    public void onDataChanged(byte[] data) {
        if (mListener != null) {
            mListener.onDataChanged(data);
        }
    }

    protected abstract boolean reallyConnect();

    protected abstract boolean reallyDisConnect();

    protected abstract boolean reallyWriteData(byte[] data);

    /**
     * Listener callbacks run on the calling thread: the handler thread for connection events, the
     * caller's thread for a rejected writeData.
     */
    protected void onStatusChangedToUser(int status, String msg) {
        if (mListener != null) {
            mListener.onStatusChanged(status, msg);
        }
    }

    /**
     * Hook for message codes a subclass posts beyond the seven handled above.
     */
    protected void recieverMessage(Message message) {}


    /**
     * Safe to call when already connected, since doConnect ignores a CONNECT while connected or
     * connecting.
     */
    protected void onDeviceAttach() {
        setHandlerMessage(CONNECT);
    }

    protected void deviceLoseConnect() {
        // Set at once so isConnected and writeData see the loss before the handler thread runs
        // lostDevice.
        mStatus = DISCONNECT;
        // 通知Handler处理设备断开
        setHandlerMessage(LOSTANDRETRY);
    }

    /**
     * Example with tryConnectCount 3 and disconnectTime -1: the first failure only sets the flag,
     * and retries 1, 2 and 3 raise the count to 3. connectFailDisConnect then clears the flag, so
     * the check below queues no fourth retry. With disconnectTime of 0 or more, retries go on
     * until the CONNECTFAIL timeout fires.
     */
    protected void tryConnect() {
        // 提醒用户在尝试重连
        onStatusChangedToUser(QXWZ_STATUS_DEVICE_RECONNECTING.getCode(), QXWZ_STATUS_DEVICE_RECONNECTING.getMessage());
        // 判断是第一次重连还是正在重连
        if (mCurIsRetrying) {
            if (mDefaultOption.getDisconnectTime() >= 0) {
                connectWithTime();
            } else {
                connectWithCount();
            }
        } else {
            mCurIsRetrying = true;
            if (mDefaultOption.getDisconnectTime() >= 0 && mHandler != null) {
                mHandler.sendEmptyMessageDelayed(CONNECTFAIL, mDefaultOption.getDisconnectTime());
            }
        }
        // The flag is read again here because connectWithCount may have just cleared it. The token
        // lets doDisConnect drop only this retry.
        if (mCurIsRetrying && mHandler != null) {
            mHandler.sendMessageDelayed(mHandler.obtainMessage(CONNECT, mRetryToken), 500L);
        }
    }

    protected void connectWithCount() {
        mCurConnectCount++;
        // With tryConnectCount 0 or 1, retrying gives up after the first failed retry.
        if (mCurConnectCount >= mDefaultOption.getTryConnectCount())  {
            connectFailDisConnect();
        }
    }

    /**
     * In time mode only the CONNECTFAIL timeout ends retrying, so nothing is counted per attempt.
     */
    protected void connectWithTime() {
    }

    protected void connectFailDisConnect() {
        // The flag, the pending timeout and a pending retry are cleared before the disconnect is
        // queued.
        resetTryAttr();
        onStatusChangedToUser(QXWZ_STATUS_DEVICE_SDK_REQUEST_DISCONNECT.getCode(), QXWZ_STATUS_DEVICE_SDK_REQUEST_DISCONNECT.getMessage());
        disconnect();
    }

    /**
     * Removes every pending CONNECT, whether a retry or one the user asked for, not only those
     * carrying mRetryToken.
     */
    protected void resetTryAttr() {
        mCurIsRetrying = false;
        mCurConnectCount = 0;
        if (mHandler != null) {
            mHandler.removeMessages(CONNECTFAIL);
            mHandler.removeMessages(CONNECT);
        }
    }

    @Override
    public void destroy() {
        setHandlerMessage(DESTROY);
    }
}
