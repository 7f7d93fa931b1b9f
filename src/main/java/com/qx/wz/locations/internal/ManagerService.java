/*
 * Runs a location SDK session on one worker thread. Each public method logs the call and posts a
 * message to the work thread, where a callback runs the matching do step, so state changes happen
 * on that thread in the order they were posted. Init must come first: the set-adapter, set-ID,
 * send-GGA, connect and disconnect steps log and return while the state is NONE. Device adapter
 * and RTCM callbacks become listener messages on a second handler, bound to the Options looper or
 * the main looper, which forwards them to the QxLocationSListener. Accepting a device ID can start
 * the RTCM service and a track thread, and RTCM data goes to the device adapter.
 */
package com.qx.wz.locations.internal;

import static com.qx.wz.utils.ObjectUtil.isNull;
import static com.qx.wz.utils.ObjectUtil.nonNull;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.qx.wz.bizutils.BLog;
import com.qx.wz.bizutils.CloudLogUtil;
import com.qx.wz.cloudlog.InitParams;
import com.qx.wz.cloudlog.utils.CommonUtil;
import com.qx.wz.common.bean.QxRtcmAccount;
import com.qx.wz.common.code.QxSdkStatus;
import com.qx.wz.common.code.SdkType;
import com.qx.wz.common.config.Config;
import com.qx.wz.deviceadapter.DeviceAdapter;
import com.qx.wz.deviceadapter.QxDeviceListener;
import com.qx.wz.locations.BuildConfig;
import com.qx.wz.locations.Options;
import com.qx.wz.locations.QxLocationSListener;
import com.qx.wz.logger.Logger;
import com.qx.wz.sdk.rtcm.RtcmSnippet;
import com.qx.wz.track.TrackThread;
import com.qx.wz.utils.ObjectUtil;
import com.qx.wz.utils.SharedUtil;
import com.qx.wz.utils.StringUtil;

public final class ManagerService {

    private static final String TAG = "ManagerService";
    private static final String WORK_THREAD_NAME = "work-thread";

    /**
     * Bound to mWorkThread's looper. Each public method reads it once into a local and treats null
     * as closed, because doClose sets it to null on the work thread while callers run on other
     * threads.
     */
    private volatile Handler mWorkHandler;
    /**
     * Created in doInit, so it is null before init and after close. Every device and RTCM callback
     * checks it for null before posting.
     */
    private volatile Handler mListenerHandler;

    /**
     * Set from the options in doInit and cleared in doClose; each broadcast method copies it into
     * a local before the null check.
     */
    private volatile QxLocationSListener mLocationSListener;
    private volatile Options mOptions;

    /**
     * Written only on the work thread but read on caller threads by getDeviceAdapter and on the
     * RTCM callback thread by writeRtcmDataToDevice.
     */
    private volatile DeviceAdapter mDeviceAdapter;
    /**
     * Used only on the work thread. The empty string means no ID is set, so the first non-blank ID
     * always differs from it. The value is copied into the RTCM and cloud log parameters.
     */
    private String mCurrentDeviceId = "";
    /**
     * Created lazily by startRtcm and reused for later device IDs. getRtcmAccount reads it from
     * the caller's thread.
     */
    private volatile IRtcm mRtcm;
    /**
     * Becomes true when the first device ID is accepted, so doSaveTrack starts at most one
     * TrackThread per session. doClose resets it.
     */
    private boolean mIsTracking;

    // Work-Handler Message
    private static final int WH_MSG_INIT = 100;
    /**
     * Codes for messages on the work handler. Each is dispatched by WorkHandlerCallback to one do
     * step.
     */
    private static final int WH_MSG_SET_DEVICE_ADAPTER = 101;
    private static final int WH_MSG_SET_DEVICE_ID = 102;
    private static final int WH_MSG_SEND_GGA = 103;
    private static final int WH_MSG_CLOSE = 104;
    private static final int WH_MSG_STOP_RTCM_AND_NOTIFY = 105;
    private static final int WH_MSG_CONNECT = 106;
    private static final int WH_MSG_DISCONNECT = 107;
    /**
     * Dispatched to doTrackResult with a Boolean in obj. The work handler is handed to TrackThread
     * in doSaveTrack.
     */
    private static final int WH_MSG_TRACK_RESULT = 24;

    // Listener-Handler Message
    private static final int LH_MSG_INITIALIZED = 200;
    /**
     * Codes for messages on mListenerHandler. ListenerHandlerCallback turns each into a status or
     * data call on the listener.
     */
    private static final int LH_MSG_SET_NULL_DEVICE_ADAPTER = 201;
    private static final int LH_MSG_SET_NULL_DEVICE_ID = 202;
    private static final int LH_MSG_NULL_RTCM_SNIPPET = 203;
    private static final int LH_MSG_EMPTY_RTCM_DATA = 204;
    private static final int LH_MSG_RTCM_ON_STATUS_CHANGED = 205;
    private static final int LH_MSG_DEVICE_ON_STATUS_CHANGED = 206;
    private static final int LH_MSG_DEVICE_ON_DATA_CHANGED = 207;
    private static final int LH_MSG_NOT_USE_INTERNAL_RTCM = 208;
    private static final int LH_MSG_INVALID_GGA_FORMAT = 209;
    private static final int LH_MSG_SET_DEVICE_ID_SUCCESS = 210;


    // state
    private int mCurrentState = STATE_NONE;
    /**
     * STATE_NONE marks both "not yet initialized" and "closed". It is the only value any guard
     * tests, so CONNECTED and DISCONNECTED are treated the same as INITIALIZED.
     */
    private static final int STATE_NONE = 300;
    private static final int STATE_INITIALIZED = 301;
    private static final int STATE_CONNECTED = 302;
    private static final int STATE_DISCONNECTED = 303;

    /**
     * Field initializers run before the constructor body, so the thread already exists when the
     * constructor starts it.
     */
    HandlerThread mWorkThread = new HandlerThread(WORK_THREAD_NAME);

    /**
     * HandlerThread.getLooper blocks until the new thread has prepared its looper, so the handler
     * can be bound at once.
     */
    public ManagerService() {
        mWorkThread.start();
        mWorkHandler = new Handler(mWorkThread.getLooper(), new WorkHandlerCallback());
    }

    /**
     * The options are posted even when null. doInit rejects a null value on the work thread and
     * leaves the state at NONE.
     */
    public void init(Options options) {
        CloudLogUtil.saveAlways("10200", "options: " + options);
        BLog.e("10200", "options: " + options);
        Handler handler = mWorkHandler;

        if (isNull(handler)) {
            new IllegalStateException(
                    QxSdkStatus.QXWZ_STATUS_LOCATIONS_SDK_CLOSED.toString()
            ).printStackTrace();
            Logger.e(QxSdkStatus.QXWZ_STATUS_LOCATIONS_SDK_CLOSED.toString());
            return;
        }

        Message.obtain(handler, WH_MSG_INIT, options).sendToTarget();
    }

    /**
     * A null adapter is still posted. doSetDeviceAdapter reports it to the listener.
     */
    public void setDeviceAdapter(DeviceAdapter deviceAdapter) {
        CloudLogUtil.saveAlways("10202", null);
        BLog.e("10202", "deviceAdapter: " + deviceAdapter);
        Handler handler = mWorkHandler;

        if (isNull(handler)) {
            new IllegalStateException(
                    QxSdkStatus.QXWZ_STATUS_LOCATIONS_SDK_CLOSED.toString()
            ).printStackTrace();
            Logger.e(QxSdkStatus.QXWZ_STATUS_LOCATIONS_SDK_CLOSED.toString());
            return;
        }

        Message.obtain(handler, WH_MSG_SET_DEVICE_ADAPTER, deviceAdapter).sendToTarget();
    }

    /**
     * Returns the field directly on the caller's thread, so the result does not reflect a
     * setDeviceAdapter that is still queued.
     */
    public DeviceAdapter getDeviceAdapter() {
        Handler handler = mWorkHandler;

        if (isNull(handler)) {
            new IllegalStateException(
                    QxSdkStatus.QXWZ_STATUS_LOCATIONS_SDK_CLOSED.toString()
            ).printStackTrace();
            Logger.e(QxSdkStatus.QXWZ_STATUS_LOCATIONS_SDK_CLOSED.toString());
            return null;
        }

        return mDeviceAdapter;
    }

    /**
     * Blank and repeated IDs are still posted. doSetDeviceId filters them on the work thread.
     */
    public void setDeviceId(String deviceId) {
        CloudLogUtil.saveAlways("10216", "deviceId: " + deviceId);
        BLog.e("10216", "deviceId: " + deviceId);
        Handler handler = mWorkHandler;

        if (isNull(handler)) {
            new IllegalStateException(
                    QxSdkStatus.QXWZ_STATUS_LOCATIONS_SDK_CLOSED.toString()
            ).printStackTrace();
            Logger.e(QxSdkStatus.QXWZ_STATUS_LOCATIONS_SDK_CLOSED.toString());
            return;
        }

        Message.obtain(handler, WH_MSG_SET_DEVICE_ID, deviceId).sendToTarget();
    }

    /**
     * GGA is posted unchecked. The RTCM and format checks run in doSendGga.
     */
    public void sendGga(String gga) {
        CloudLogUtil.saveOnlyOne("10218", "gga: " + gga);
        BLog.e("10218", "gga: " + gga);
        Handler handler = mWorkHandler;

        if (isNull(handler)) {
            new IllegalStateException(
                    QxSdkStatus.QXWZ_STATUS_LOCATIONS_SDK_CLOSED.toString()
            ).printStackTrace();
            Logger.e(QxSdkStatus.QXWZ_STATUS_LOCATIONS_SDK_CLOSED.toString());
            return;
        }

        Message.obtain(handler, WH_MSG_SEND_GGA, gga).sendToTarget();
    }

    /**
     * Runs on the caller's thread and returns null either when closed or when no RTCM object has
     * been created yet. The error text lists the three causes that can lead to that.
     */
    public QxRtcmAccount getRtcmAccount() {
        Handler handler = mWorkHandler;

        if (isNull(handler)) {
            new IllegalStateException(
                    QxSdkStatus.QXWZ_STATUS_LOCATIONS_SDK_CLOSED.toString()
            ).printStackTrace();
            Logger.e(QxSdkStatus.QXWZ_STATUS_LOCATIONS_SDK_CLOSED.toString());
            return null;
        }

        IRtcm rtcm = mRtcm;
        if (isNull(rtcm)) {
            new IllegalStateException(
                    QxSdkStatus.QXWZ_STATUS_LOCATIONS_SDK_CLOSED.toString() + " or " +
                            QxSdkStatus.QXWZ_STATUS_NOT_USE_INTERNAL_RTCM.toString() + " or " +
                            QxSdkStatus.QXWZ_STATUS_NULL_DEVICE_ID.toString()
            ).printStackTrace();
            Logger.e(QxSdkStatus.QXWZ_STATUS_LOCATIONS_SDK_CLOSED.toString() + " or " +
                    QxSdkStatus.QXWZ_STATUS_NOT_USE_INTERNAL_RTCM.toString() + " or " +
                    QxSdkStatus.QXWZ_STATUS_NULL_DEVICE_ID.toString());

            return null;
        }

        return rtcm.getRtcmAccount();
    }

    /**
     * Removing any pending close before posting collapses repeated calls into one queued close.
     * Messages posted before it still run first, and doClose then drops anything queued after it.
     */
    public void close() {
        CloudLogUtil.saveAlways("10212", null);
        BLog.e("10212", "close");
        Handler handler = mWorkHandler;
        if (isNull(handler)) {
            new IllegalStateException(
                    QxSdkStatus.QXWZ_STATUS_LOCATIONS_SDK_CLOSED.toString()
            ).printStackTrace();
            Logger.e(QxSdkStatus.QXWZ_STATUS_LOCATIONS_SDK_CLOSED.toString());
            return;
        }
        handler.removeMessages(WH_MSG_CLOSE);

        Message.obtain(handler, WH_MSG_CLOSE).sendToTarget();
    }

    /**
     * Dropping a pending connect first means a burst of calls leaves a single connect in the
     * queue.
     */
    public void connect() {
        CloudLogUtil.saveAlways("10204", null);
        BLog.e("10204", "connect");
        Handler handler = mWorkHandler;
        if (isNull(handler)) {
            new IllegalStateException(
                    QxSdkStatus.QXWZ_STATUS_LOCATIONS_SDK_CLOSED.toString()
            ).printStackTrace();
            Logger.e(QxSdkStatus.QXWZ_STATUS_LOCATIONS_SDK_CLOSED.toString());
            return;
        }

        handler.removeMessages(WH_MSG_CONNECT);

        Message.obtain(handler, WH_MSG_CONNECT).sendToTarget();
    }

    /**
     * Same dedupe as connect. This path logs through Log rather than Logger.
     */
    public void disconnect() {
        CloudLogUtil.saveAlways("10210", null);
        BLog.e("10210", "disconnect");
        Handler handler = mWorkHandler;
        if (isNull(handler)) {
            new IllegalStateException(
                    QxSdkStatus.QXWZ_STATUS_LOCATIONS_SDK_CLOSED.toString()
            ).printStackTrace();
            Log.e(TAG, QxSdkStatus.QXWZ_STATUS_LOCATIONS_SDK_CLOSED + "");
            return;
        }
        handler.removeMessages(WH_MSG_DISCONNECT);
        Message.obtain(handler, WH_MSG_DISCONNECT).sendToTarget();
    }

    /**
     * Runs on the work thread. Returning false lets Handler.handleMessage run afterwards as well.
     */
    private final class WorkHandlerCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case WH_MSG_INIT:
                    doInit((Options) msg.obj);
                    break;
                case WH_MSG_SET_DEVICE_ADAPTER:
                    doSetDeviceAdapter((DeviceAdapter) msg.obj);
                    break;
                case WH_MSG_SET_DEVICE_ID:
                    doSetDeviceId((String) msg.obj);
                    break;
                case WH_MSG_SEND_GGA:
                    doSendGga((String) msg.obj);
                    break;
                case WH_MSG_CLOSE:
                    doClose();
                    break;
                // Posted by DeviceListener when the device reports a disconnect request and
                // internal RTCM is on. Clearing the device ID lets the same ID be set again,
                // because doSetDeviceId ignores an ID equal to the current one.
                case WH_MSG_STOP_RTCM_AND_NOTIFY:
                    stopRtcm();
                    mCurrentDeviceId = "";
                    Message.obtain(mListenerHandler, LH_MSG_RTCM_ON_STATUS_CHANGED,
                            QxSdkStatus.QXWZ_STATUS_STOP_INTERNAL_RTCM_AFTER_DEVICE_DISCONNECTED_TIME_OUT.getCode(), 0,
                            QxSdkStatus.QXWZ_STATUS_STOP_INTERNAL_RTCM_AFTER_DEVICE_DISCONNECTED_TIME_OUT.getMessage()).sendToTarget();
                    CloudLogUtil.saveAlways("10213",
                            QxSdkStatus.QXWZ_STATUS_STOP_INTERNAL_RTCM_AFTER_DEVICE_DISCONNECTED_TIME_OUT.getCode());
                    BLog.e("10213",
                            QxSdkStatus.QXWZ_STATUS_STOP_INTERNAL_RTCM_AFTER_DEVICE_DISCONNECTED_TIME_OUT);
                    break;
                case WH_MSG_CONNECT:
                    doConnect();
                    break;
                case WH_MSG_DISCONNECT:
                    doDisconnect();
                    break;
                case WH_MSG_TRACK_RESULT:
                    doTrackResult((Boolean) msg.obj);
                    break;
                default:
                    break;
            }
            return false;
        }
    }

    /**
     * Example: a second init while INITIALIZED ignores the new options and only posts
     * LH_MSG_INITIALIZED. The listener therefore hears INITIALIZED only on a repeat call, while
     * the first call just logs success.
     */
    private void doInit(Options options) {
        // skip the reinit operation.
        if (mCurrentState != STATE_NONE) {
            Message.obtain(mListenerHandler, LH_MSG_INITIALIZED).sendToTarget();
            return;
        }

        // Runs before the options check, so it happens on every init attempt from NONE. It wraps
        // whatever default handler is current at that moment.
        setupDefaultUncaughtExceptionHandler();

        Logger.e("doInit: " + options);
        // Refuses null options before any field or the state is changed, so the state stays
        // NONE. Thrown here, it would end the work thread.
        try {
            checkOptions(options);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return;
        }

        Looper looper = options.getLooper();
        // The listener handler needs a looper, so a null looper in the options falls back to the
        // main looper. Listener callbacks then run on that thread.
        mListenerHandler = new Handler(looper == null ? Looper.getMainLooper() : looper, new ListenerHandlerCallback());
        mLocationSListener = options.getQxLocationSListener();
        mOptions = options;
        // Track upload and cloud log act only for the SDK type in Config.
        Config.sCurrentSdkType = SdkType.ANDROID_LOCATIONS_SDK;
        // From this point the other work steps accept requests.
        updateState(STATE_INITIALIZED);
        CloudLogUtil.saveAlways("10206",
                QxSdkStatus.QXWZ_STATUS_LOCATIONS_INITIAL_SUCCESS.getCode());
        BLog.e("10206",
                QxSdkStatus.QXWZ_STATUS_LOCATIONS_INITIAL_SUCCESS);
    }

    /**
     * setListener is called before init so that any status the adapter reports during init can be
     * delivered. A null adapter leaves the current one unchanged.
     */
    private void doSetDeviceAdapter(DeviceAdapter deviceAdapter) {
        if (mCurrentState == STATE_NONE) {
            new IllegalStateException(
                    QxSdkStatus.QXWZ_STATUS_LOCATIONS_NOT_INITIAL.toString()
            ).printStackTrace();
            Logger.e(QxSdkStatus.QXWZ_STATUS_LOCATIONS_NOT_INITIAL.toString());
            return;
        }

        if (isNull(deviceAdapter)) {
            Message.obtain(mListenerHandler, LH_MSG_SET_NULL_DEVICE_ADAPTER).sendToTarget();
            return;
        }

        mDeviceAdapter = deviceAdapter;
        mDeviceAdapter.setListener(new DeviceListener());
        mDeviceAdapter.init();
        BLog.e("10207",
                QxSdkStatus.QXWZ_STATUS_DEVICEADAPTER_TYPE.toString() + " " + mDeviceAdapter.getClass().getSimpleName());
        CloudLogUtil.saveAlways("10207",
                QxSdkStatus.QXWZ_STATUS_DEVICEADAPTER_TYPE.getCode() + " " + mDeviceAdapter.getClass().getSimpleName());
    }

    /**
     * Example: setting "A" posts success, may start RTCM and starts tracking. Setting "A" again
     * only logs, with no listener message. Setting null or a blank ID posts NULL_DEVICE_ID and
     * keeps "A".
     */
    private void doSetDeviceId(String deviceId) {


        if (mCurrentState == STATE_NONE) {
            new IllegalStateException(
                    QxSdkStatus.QXWZ_STATUS_LOCATIONS_NOT_INITIAL.toString()
            ).printStackTrace();
            Logger.e(QxSdkStatus.QXWZ_STATUS_LOCATIONS_NOT_INITIAL.toString());
            return;
        }

        if (StringUtil.isBlank(deviceId)) {
            Message.obtain(mListenerHandler, LH_MSG_SET_NULL_DEVICE_ID).sendToTarget();
            Logger.e(QxSdkStatus.QXWZ_STATUS_SET_DEVICEID_FAILURE.toString() + "deviceId:" + deviceId
                    + " mPrevDeviceId:" + mCurrentDeviceId);
            return;
        }

        if (deviceId.equals(mCurrentDeviceId)) {
            Logger.e(QxSdkStatus.QXWZ_STATUS_SET_DEVICEID_FAILURE.toString() + "deviceId:" + deviceId
                    + " mPrevDeviceId:" + mCurrentDeviceId);
            return;
        }

        mCurrentDeviceId = deviceId;
        // Success is posted before RTCM starts, so the listener sees it ahead of any RTCM status.
        Message.obtain(mListenerHandler, LH_MSG_SET_DEVICE_ID_SUCCESS).sendToTarget();

        // start internal rtcm service
        if (mOptions.isUseInternalRtcm()) {
            startRtcm();
        }

        // Called for every accepted ID, but only the first call in a session starts a track.
        doSaveTrack();
    }

    /**
     * The checks run in this order: not initialized, internal RTCM off, no RTCM object, bad GGA
     * format. The first one that fails decides which status the listener gets.
     */
    private void doSendGga(String gga) {
        if (mCurrentState == STATE_NONE) {
            new IllegalStateException(
                    QxSdkStatus.QXWZ_STATUS_LOCATIONS_NOT_INITIAL.toString()
            ).printStackTrace();
            Logger.e(QxSdkStatus.QXWZ_STATUS_LOCATIONS_NOT_INITIAL.toString());
            return;
        }

        if (!mOptions.isUseInternalRtcm()) {
            Message.obtain(mListenerHandler, LH_MSG_NOT_USE_INTERNAL_RTCM).sendToTarget();
            return;
        }

        // startRtcm is reached only from doSetDeviceId, so a null mRtcm here means no device ID
        // has been accepted yet. This is why it is reported as NULL_DEVICE_ID.
        if (isNull(mRtcm)) {
            Message.obtain(mListenerHandler, LH_MSG_SET_NULL_DEVICE_ID).sendToTarget();
            return;
        }

        if (!GgaUtil.isGgaSentence(gga)) {
            Message.obtain(mListenerHandler, LH_MSG_INVALID_GGA_FORMAT).sendToTarget();
            return;
        }

        // The GGA reaches the RTCM service only after every check passes.
        mRtcm.sendGga(gga);
    }

    /**
     * Quitting the looper lets this message finish but drops the rest of the queue. The thread
     * therefore stops even when close comes before init, which then returns early.
     */
    private void doClose() {
        if (mWorkThread != null) {
            mWorkThread.getLooper().quit();
            mWorkThread = null;
        }

        if (mWorkHandler != null) {
            mWorkHandler.removeCallbacksAndMessages(null);
            mWorkHandler = null;
        }
        if (mCurrentState == STATE_NONE) {
            new IllegalStateException(
                    QxSdkStatus.QXWZ_STATUS_LOCATIONS_SDK_CLOSED.toString()
                            + "or " + QxSdkStatus.QXWZ_STATUS_LOCATIONS_NOT_INITIAL.toString()
            ).printStackTrace();
            Logger.e(QxSdkStatus.QXWZ_STATUS_LOCATIONS_NOT_INITIAL.toString());
            return;
        }

        // The device is disconnected and destroyed before RTCM stops, and the cloud log is closed
        // last.
        closeDevice();
        stopRtcm();
        CloudLogUtil.close();

        // Drops listener messages not yet delivered, so the listener is not called after close.
        // After this the handler reference itself is cleared.
        mListenerHandler.removeCallbacksAndMessages(null);

        mWorkHandler = null;
        mListenerHandler = null;
        mLocationSListener = null;
        mOptions = null;
        mDeviceAdapter = null;
        mRtcm = null;
        mCurrentDeviceId = "";
        mIsTracking = false;
        // Back to NONE, so the work steps refuse requests again.
        updateState(STATE_NONE);
    }

    /**
     * The state becomes CONNECTED even when no adapter has been set; only the adapter call is
     * skipped.
     */
    private void doConnect() {
        if (mCurrentState == STATE_NONE) {
            new IllegalStateException(
                    QxSdkStatus.QXWZ_STATUS_LOCATIONS_SDK_CLOSED.toString()
                            + "or " + QxSdkStatus.QXWZ_STATUS_LOCATIONS_NOT_INITIAL.toString()
            ).printStackTrace();
            Log.e(TAG, QxSdkStatus.QXWZ_STATUS_LOCATIONS_NOT_INITIAL + "");
            return;
        }

        if (nonNull(mDeviceAdapter)) {
            mDeviceAdapter.connect();
        }
        updateState(STATE_CONNECTED);
    }

    /**
     * As with connect, the state changes whether or not an adapter exists.
     */
    private void doDisconnect() {
        if (mCurrentState == STATE_NONE) {
            new IllegalStateException(
                    QxSdkStatus.QXWZ_STATUS_LOCATIONS_SDK_CLOSED.toString()
                            + "or " + QxSdkStatus.QXWZ_STATUS_LOCATIONS_NOT_INITIAL.toString()
            ).printStackTrace();
            Log.e(TAG, QxSdkStatus.QXWZ_STATUS_LOCATIONS_NOT_INITIAL + "");
            return;
        }
        if (nonNull(mDeviceAdapter)) {
            Logger.e(TAG, "real disconnectDevice mDeviceAdapter == " + mDeviceAdapter.toString());
            mDeviceAdapter.disconnect();
        }
        updateState(STATE_DISCONNECTED);
    }

    /**
     * Reads the options and the current device ID, so it must run after mCurrentDeviceId is
     * updated. The work handler is handed to TrackThread.
     */
    private void doSaveTrack() {
        Logger.e("doSaveTrack: " + mIsTracking);
        if (!mIsTracking) {
            mIsTracking = true;
            new TrackThread(
                    mOptions.getContext(),
                    mOptions.getAppKey(),
                    mOptions.getAppSecret(),
                    mCurrentDeviceId,
                    mOptions.getDeviceType(),
                    BuildConfig.VERSION_NAME,
                    SdkType.ANDROID_LOCATIONS_SDK,
                    CommonUtil.getGlobalTrackId(),
                    0,
                    mWorkHandler
            ).start();
        }
    }

    /**
     * On success the cloud log is initialized from the current options and device ID, and a stored
     * "resultMessage" preference is logged. Catching Throwable keeps an error here from escaping
     * handleMessage and ending the work thread's loop.
     */
    private void doTrackResult(boolean result) {
        Logger.e("doTrackResult: " + result);
        try {
            if (result) {
                CloudLogUtil.init(buildInitParams());
                Logger.e(QxSdkStatus.QXWZ_STATUS_CREATE_TRACK_SUCESS.toString() +
                        SharedUtil.getPreferStr(mOptions.getContext(), "resultMessage"));
                CloudLogUtil.saveAlways(QxSdkStatus.QXWZ_STATUS_CREATE_TRACK_SUCESS.getCode() + "",
                        QxSdkStatus.QXWZ_STATUS_CREATE_TRACK_SUCESS.getMessage() +
                                SharedUtil.getPreferStr(mOptions.getContext(), "resultMessage"));
            } else {
                Logger.e(QxSdkStatus.QXWZ_STATUS_CREATE_TRACK_FAILURE.toString());
            }
        } catch (Throwable e) {
            Logger.e("doTrackResult failed: " + e);
        }
    }

    private void checkOptions(Options options) {
        ObjectUtil.checkNonNull(options, QxSdkStatus.QXWZ_STATUS_NULL_OPTIONS.toString());
    }

    /**
     * Reads mCurrentDeviceId, so it must be built after the ID is updated. Each call creates a new
     * QxRtcmListener.
     */
    private RtcmOptions buildRtcmOptions() {
        return new RtcmOptions.Builder()
                .context(mOptions.getContext())
                .appKey(mOptions.getAppKey())
                .appSecret(mOptions.getAppSecret())
                .deviceId(mCurrentDeviceId)
                .deviceType(mOptions.getDeviceType())
                .rtcmType(mOptions.getRtcmType())
                .rtcmListener(new QxRtcmListener())
                .build();
    }

    /**
     * Also reads the current device ID, so the cloud log is tagged with the ID that was current
     * when the track result arrived.
     */
    private InitParams buildInitParams() {
        return new InitParams.Builder()
                .setContext(mOptions.getContext())
                .setAppKey(mOptions.getAppKey())
                .setDeviceId(mCurrentDeviceId)
                .setAppSecret(mOptions.getAppSecret())
                .setTrackId(CommonUtil.getGlobalTrackId())
                .setSdkType(SdkType.ANDROID_LOCATIONS_SDK)
                .setLimit(20)
                .bulid();
    }

    /**
     * The adapter is disconnected before it is destroyed. The field is left set here and cleared
     * by doClose.
     */
    private void closeDevice() {
        Logger.e("disconnectDevice: " + mDeviceAdapter);
        if (nonNull(mDeviceAdapter)) {
            mDeviceAdapter.disconnect();
            mDeviceAdapter.destroy();
            Logger.e("real disconnectDevice");
        }
    }

    /**
     * Example: for ID "A" a new RealRtcm is made and started. When "B" is set later, the running
     * instance is stopped and started again with options that carry "B".
     */
    private void startRtcm() {
        Logger.e("startRtcm");
        if (isNull(mRtcm)) {
            mRtcm = new RealRtcm();
            Logger.e("startRtcm firstly");
        } else {
            if (mRtcm.isStarted()) {
                stopRtcm();
            }
        }

        RtcmOptions options = buildRtcmOptions();
        mRtcm.startRtcm(options);
    }

    /**
     * Stops only a started instance, so it can be called when RTCM was never created or has
     * already stopped.
     */
    private void stopRtcm() {
        Logger.e("stopRtcm: " + mRtcm);
        if (nonNull(mRtcm) && mRtcm.isStarted()) {
            mRtcm.stop();
            Logger.e("real stopRtcm");
        }
    }

    /**
     * The volatile field is copied into a local so the null check and the write use the same
     * adapter. The caller ensures rtcmData is non-null and non-empty.
     */
    private void writeRtcmDataToDevice(byte[] rtcmData) {
        Logger.e("writeRtcmDataToDevice rtcmData: " + rtcmData.length);
        DeviceAdapter adapter = mDeviceAdapter;
        if (nonNull(adapter)) {
            Logger.e("real writeRtcmDataToDevice");
            adapter.writeData(rtcmData);
        }
    }

    /**
     * mCurrentState is not volatile. It is read and written only by the do steps on the work
     * thread.
     */
    private void updateState(int state) {
        mCurrentState = state;
    }

    /**
     * Runs on the RTCM service's callback thread. It reads only volatile fields and posts to the
     * listener handler, except that data is written straight to the adapter.
     */
    private class QxRtcmListener implements RtcmListener {

        @Override
        public void onRtcmDataChanged(RtcmSnippet rtcmSnippet) {
            // Logs the buffer length or "null" without touching a null snippet or buffer.
            Logger.e("onRtcmDataChanged: " + (isNull(rtcmSnippet) || isNull(rtcmSnippet.getBuffer())
                    ? "null" : String.valueOf(rtcmSnippet.getBuffer().length)));
            if (isNull(rtcmSnippet)) {
                Handler handler = mListenerHandler;
                if (nonNull(handler)) {
                    Message.obtain(handler, LH_MSG_NULL_RTCM_SNIPPET).sendToTarget();
                }

                return;
            }

            byte[] data = rtcmSnippet.getBuffer();

            // Null or zero-length buffers are reported to the listener and never written to the
            // device.
            if (isNull(data) || data.length == 0) {
                Handler handler = mListenerHandler;
                if (nonNull(handler)) {
                    Message.obtain(handler, LH_MSG_EMPTY_RTCM_DATA).sendToTarget();
                }

                return;
            }

            // publish the rtcm data.
            writeRtcmDataToDevice(data);
            BLog.e("10214",
                    QxSdkStatus.QXWZ_STATUS_REQUEST_RTCM_DATA_SUCCESS);
            CloudLogUtil.saveOnlyOne("10214",
                    QxSdkStatus.QXWZ_STATUS_REQUEST_RTCM_DATA_SUCCESS.toString());
        }

        @Override
        public void onStatusChanged(int code, String message) {
            // Code and message go to the listener unchanged through the listener handler.
            Logger.e("onStatusChanged code: " + code + " message: " + message);
            Handler handler = mListenerHandler;
            if (nonNull(handler)) {
                Message msg = Message.obtain();
                msg.what = LH_MSG_RTCM_ON_STATUS_CHANGED;
                msg.arg1 = code;
                msg.obj = message;
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Turns device adapter callbacks into listener messages. A disconnect request also triggers an
     * RTCM stop on the work thread.
     */
    private class DeviceListener implements QxDeviceListener {

        @Override
        public void onStatusChanged(int code, String message) {
            Handler handler = mListenerHandler;
            if (nonNull(handler)) {
                Message msg = Message.obtain();
                msg.what = LH_MSG_DEVICE_ON_STATUS_CHANGED;
                msg.arg1 = code;
                msg.obj = message;
                handler.sendMessage(msg);
            }

            // The status has already been forwarded. This part only decides whether RTCM must
            // stop, which needs the work thread to still be running.
            Handler workHandler = mWorkHandler;

            if (isNull(workHandler)) {
                new IllegalStateException(
                        QxSdkStatus.QXWZ_STATUS_LOCATIONS_SDK_CLOSED.toString()
                ).printStackTrace();
                return;
            }

            Options options = mOptions;
            // Only the disconnect-request code stops RTCM, and only when the options enable
            // internal RTCM. The stop runs as WH_MSG_STOP_RTCM_AND_NOTIFY on the work thread.
            if (code == QxSdkStatus.QXWZ_STATUS_DEVICE_SDK_REQUEST_DISCONNECT.getCode()) {
                if (nonNull(options) && options.isUseInternalRtcm()) {
                    Message.obtain(workHandler, WH_MSG_STOP_RTCM_AND_NOTIFY).sendToTarget();
                }
            }
        }

        @Override
        public void onDataChanged(byte[] data) {
            Handler handler = mListenerHandler;
            if (nonNull(handler)) {
                // The array is posted as it is and reaches the listener on the listener looper.
                Message.obtain(handler, LH_MSG_DEVICE_ON_DATA_CHANGED, data).sendToTarget();
            }
        }
    }

    /**
     * A null status is ignored. Otherwise its code and message go to the listener, if one is still
     * set.
     */
    private void broadcastStatus(QxSdkStatus status) {
        if (isNull(status)) {
            return;
        }

        QxLocationSListener listener = mLocationSListener;
        if (nonNull(listener)) {
            listener.onStatusChanged(status.getCode(), status.getMessage());
        }
    }

    private void broadcastStatus(int code, String message) {
        QxLocationSListener listener = mLocationSListener;
        if (nonNull(listener)) {
            listener.onStatusChanged(code, message);
        }
    }

    private void broadcastDeviceData(byte[] data) {
        QxLocationSListener listener = mLocationSListener;
        if (nonNull(listener)) {
            listener.onDeviceDataChanged(data);
        }
    }

    /**
     * Runs on the Options looper or the main looper. Every case forwards to the listener, and some
     * also write log entries.
     */
    private class ListenerHandlerCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case LH_MSG_INITIALIZED:
                    broadcastStatus(QxSdkStatus.QXWZ_STATUS_LOCATIONS_INITIALIZED);

                    break;
                case LH_MSG_SET_NULL_DEVICE_ADAPTER:
                    broadcastStatus(QxSdkStatus.QXWZ_STATUS_LOCATIONS_NULL_DEVICE_ADAPTER);
                    break;
                case LH_MSG_SET_NULL_DEVICE_ID:
                    broadcastStatus(QxSdkStatus.QXWZ_STATUS_NULL_DEVICE_ID);
                    CloudLogUtil.saveOnlyOne("70102", null);
                    BLog.e("70102", "NULL_DEVICE_ID");
                    break;
                case LH_MSG_NULL_RTCM_SNIPPET:
                    broadcastStatus(QxSdkStatus.QXWZ_STATUS_NULL_RTCM_SNIPPET);
                    CloudLogUtil.saveOnlyOne("70100", null);
                    BLog.e("70100", "NULL_RTCM_SNIPPET");
                    break;
                case LH_MSG_EMPTY_RTCM_DATA:
                    broadcastStatus(QxSdkStatus.QXWZ_STATUS_EMPTY_RTCM_DATA);
                    CloudLogUtil.saveOnlyOne("70103", null);
                    BLog.e("70103", "EMPTY_RTCM_DATA");
                    break;
                case LH_MSG_RTCM_ON_STATUS_CHANGED:
                    // RTCM status codes are passed through as arg1 and the message as obj.
                    broadcastStatus(msg.arg1, (String) msg.obj);
                    break;
                case LH_MSG_DEVICE_ON_STATUS_CHANGED:
                    broadcastStatus(msg.arg1, (String) msg.obj);
                    BLog.e("10208", String.format("%s %s", msg.arg1, msg.obj));
                    CloudLogUtil.saveOnlyOne("10208", String.format("%s %s", msg.arg1, msg.obj));
                    break;
                case LH_MSG_DEVICE_ON_DATA_CHANGED:
                    broadcastDeviceData((byte[]) msg.obj);
                    // Null or empty data is still forwarded to the listener; only the logging is
                    // skipped.
                    if (msg.obj != null && ((byte[]) msg.obj).length > 0) {
                        BLog.e("10209",
                                QxSdkStatus.QXWZ_STATUS_DEVICE_CALLBACKDATA_SUCCESS);
                        CloudLogUtil.saveOnlyOne("10209",
                                QxSdkStatus.QXWZ_STATUS_DEVICE_CALLBACKDATA_SUCCESS.getCode());
                    }
                    break;
                case LH_MSG_NOT_USE_INTERNAL_RTCM:
                    broadcastStatus(QxSdkStatus.QXWZ_STATUS_NOT_USE_INTERNAL_RTCM);
                    break;
                case LH_MSG_INVALID_GGA_FORMAT:
                    broadcastStatus(QxSdkStatus.QXWZ_STATUS_INVALID_GGA_FORMAT);
                    break;
                case LH_MSG_SET_DEVICE_ID_SUCCESS:
                    broadcastStatus(QxSdkStatus.QXWZ_STATUS_SET_DEVICEID_SUCCESS);
                    BLog.e("10215",
                            QxSdkStatus.QXWZ_STATUS_SET_DEVICEID_SUCCESS);
                    CloudLogUtil.saveOnlyOne("10215", null);
                    break;
                default:
                    break;
            }
            return false;
        }
    }

    /**
     * Installs the wrapper as the process-wide default, so uncaught exceptions on any thread are
     * logged first.
     */
    private void setupDefaultUncaughtExceptionHandler() {
        Thread.setDefaultUncaughtExceptionHandler(new WrapperExceptionHandler(Thread.getDefaultUncaughtExceptionHandler()));
    }

    /**
     * Logs the thread name and the exception under its code, then passes both to the handler that
     * was the default when the wrapper was made.
     */
    private static class WrapperExceptionHandler implements Thread.UncaughtExceptionHandler {

        private Thread.UncaughtExceptionHandler mDefaultHandler;

        public WrapperExceptionHandler(Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler) {
            mDefaultHandler = defaultUncaughtExceptionHandler;
        }

        @Override
        public void uncaughtException(Thread t, Throwable e) {
            CloudLogUtil.saveOnlyOneException("70101", e);
            BLog.e("70101", "Thread : " + t.getName() + " " + e);
            mDefaultHandler.uncaughtException(t, e);
        }
    }
}
