/*
 * Runs an RTCM correction session on Android. Construction validates the credentials and the
 * native signature library. requestRtcmUpdate then fetches server config, acquires an NTRIP
 * account, signs the NTRIP settings and starts an NtripAlgorithm that streams correction data. GGA
 * sentences from the caller are throttled, forwarded to the algorithm and turned into locations
 * for upload. Corrections, errors, cloud-log items and waypoints are posted as Messages to one
 * HandlerThread, where handleResult passes them to the listeners or to ChipDiffDataManager.
 * mStatus orders the lifecycle, so sendGGA needs an earlier request, and close shuts the handler
 * thread down.
 */
package com.qx.wz.sdk.rtcm;

import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.pop.android.common.beans.AppInfo;
import com.pop.android.common.beans.WzOutLocation;
import com.pop.android.common.beans.WzSdkType;
import com.pop.android.common.util.ConditionsTrueDo;
import com.pop.android.common.util.NmeaLocationConversion;
import com.pop.android.common.util.ObjectPool;
import com.pop.android.common.util.PublicLib;
import com.pop.android.common.util.Ulog;
import com.pop.android.common.util.network.NetworkChangedCallback;
import com.pop.android.common.util.network.NetworkManager;
import com.pop.android.common.util.nmea.parser.GGAParser;
import com.pop.android.net.WzSdkSwitcher;
import com.qx.wz.dataservice.common.CloudLogCode;
import com.qx.wz.dataservice.common.NetworkFlowType;
import com.qx.wz.dataservice.dataManager.ChipDiffDataManager;
import com.qx.wz.exception.WzException;
import com.alibaba.fastjson.JSON;
import com.qx.wz.ntrip.NtripAlgorithm;
import com.qx.wz.ntrip.NtripChangedCallback;
import com.qx.wz.ntrip.NtripSnippet;
import com.qx.wz.ntrip.WzNtripSetting;
import com.qx.wz.pop.PopApiServiceFactory;
import com.qx.wz.pop.rpc.apiService.ShadowService;
import com.qx.wz.pop.rpc.common.Protocol;
import com.qx.wz.pop.rpc.dto.NtripAccount;
import com.qx.wz.pop.rpc.dto.ServerConfig;
import com.qx.wz.pop.rpc.dto.Track;
import com.qx.wz.pop.rpc.result.NtripAccountResult;
import com.qx.wz.pop.rpc.result.Result;
import com.qx.wz.util.WzUtils;
import com.qx.wz.util.internal.CommonUtils;
import com.qx.wz.wznativeglue.WzNativeGlueUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Receives NTRIP data and status through NtripChangedCallback, connectivity through
 * NetworkChangedCallback, and queued cloud-log items through the ConditionsTrueListener's
 * getParam; all three feed the same handler.
 */
public class WzRtcmManagerImpl implements WzRtcmManager, NtripChangedCallback, NetworkChangedCallback,
        ConditionsTrueDo.ConditionsTrueListener<CloudLogDao> {
    private String mAppKey;
    private String mAppSecret;
    private String mDeviceId;
    private String mDeviceType;
    private ServerConfig mServerConfig;
    private Context mApplicationContext;
    NtripAlgorithm mNtripAlgorithm;
    PopApiServiceFactory mService;
    ShadowService mShadowService;
    private WzRtcmAccount mRtcmAccount;
    private WzNtripSetting mWzNtripSetting;
    /**
     * Start coordinates from requestRtcmUpdate, kept so that NtripAlgorithm can be built with them
     * and a reconnect can repeat the request.
     */
    private double mInitLat;
    private double mInitLng;
    /**
     * Generated once per instance and sent with both the track upload and the ChipDiffDataManager,
     * so the two records share one id.
     */
    private long mTrackId;

    /**
     * Time in ms of the last valid GGA. It is volatile because sendGGA writes it and
     * onRtcmDatachanged reads it, and these may run on different threads.
     */
    volatile long mLastRtcmUpdate = 0L;
    /**
     * Time in ms of the last GGA actually forwarded to the algorithm. It drives the send throttle
     * in sendGGAAndStoreLocation.
     */
    private long mLastGGASend = 0;
    /**
     * Holds seconds, since it is multiplied by 1000 against ms. The start value applies only until
     * the request task replaces it with the server config's userSetGGATime.
     */
    private long mUserSetGgaTime = 25000;

    /**
     * Extras passed to requestRtcmUpdate, kept only so onNetworkChanged can repeat that request
     * with the same arguments.
     */
    private Map<String, String> extras;
    WzRtcmListener mLatestRtcmListener;
    /**
     * A copy-on-write set, so listeners added or removed while status or RTCM callbacks iterate do
     * not break the loop. close sets it to null, which is why every user checks for null.
     */
    Set<WzRtcmListener> mRtcmListeners = new CopyOnWriteArraySet<>();

    /**
     * Starts as the shared instance and is replaced by a configured manager inside the request
     * task, after server config is known.
     */
    ChipDiffDataManager mCloudLog;

    private HandlerThread handlerThread;
    private Handler mHandler;

    /**
     * The status values are ordered, and sendGGA and requestRtcmUpdate compare them with < as
     * stages. A new state must keep that order. RTCMSEND also doubles as the Message.what for RTCM
     * delivery.
     */
    final int RTCMNOFLAG = 0;
    final int RTCMINIT = 1;
    final int RTCMREQUESTUPDATE = 2;
    final int RTCMSEND = 3;
    final int RTCMREMOVEUPDATE = 4;
    final int RTCMCLOSE = 5;
    volatile int mStatus = RTCMNOFLAG;
    /**
     * True until the constructor finishes, and true again only once the queued close task has run
     * on the handler thread.
     */
    private boolean isClosed = true;

    /**
     * Message.what codes for handleResult. They must differ from each other and from RTCMSEND
     * wherever both are dispatched in the same switch.
     */
    final int ACTIONCLOUDLOG = 1;
    final int ACTIONERROR = 2;
    final int ACTIONUSERLOCATION = 3;
    final int ACTIONUSERSTATUS = 4;
    final int ACTIONWAYPOINT = 5;

    boolean mConnected = false;
    ConditionsTrueDo<CloudLogDao> mCloudLogs;
    NetworkManager mNetworkManager;
    SendErrorToService mSendError;
    ObjectPool<CloudLogDao> mCloudLogsPool;
    /**
     * True while mServerConfig holds the built-in fallback, so that getServerConfig keeps trying
     * the server on later calls.
     */
    boolean isDefaultConfig;
    /**
     * Once true, saveTrack returns at once, so the track is uploaded at most once per instance.
     */
    boolean isSaveTrackSuccess;
    /**
     * Set in the request task's finally block, even after a failed network check or an exception.
     * This lets onNetworkChanged retry a start-up that did not complete.
     */
    private boolean isStartedRtcmSdk;//是否已开启SDK
    /**
     * Starts false, so the first valid GGA is always forwarded. It is then taken from the
     * algorithm's own report of whether the send worked.
     */
    private boolean doesSendGGASuccessfully;

    private final String SDK_VERSION = "2.1.7";//RTCM SDK版本号

    private final String HOST = "rtd.ntrip.example";
    private final String MOUNT_POINT = "RTCM32_RTD_15";
    private final String FORMAT = "RTCM3";

    /**
     * Every validation failure throws a WzException through notifyUserAndStop and stops
     * construction. The listener set is still empty at this point, so the caller learns of the
     * failure only from the exception.
     */
    public WzRtcmManagerImpl(Context context, String appKey, String appSecret, String deviceId, String deviceType
            , WzNtripSetting wzNtripSetting) throws WzException {

        if (TextUtils.isEmpty(appKey)) {
            notifyUserAndStop(WzRtcmCode.QXWZ_STATUS_NULL_APP_KEY.getCode(), WzRtcmCode.QXWZ_STATUS_NULL_APP_KEY.getMessage());
        }
        if (TextUtils.isEmpty(appSecret)) {
            notifyUserAndStop(WzRtcmCode.QXWZ_STATUS_NULL_APP_SECRET.getCode(), WzRtcmCode.QXWZ_STATUS_NULL_APP_SECRET.getMessage());
        }
        if (TextUtils.isEmpty(deviceId)) {
            notifyUserAndStop(WzRtcmCode.QXWZ_STATUS_NULL_DEVICE_ID.getCode(), WzRtcmCode.QXWZ_STATUS_NULL_DEVICE_ID.getMessage());
        }
        if (TextUtils.isEmpty(deviceType)) {
            notifyUserAndStop(WzRtcmCode.QXWZ_STATUS_NULL_DEVICE_TYPE.getCode(), WzRtcmCode.QXWZ_STATUS_NULL_DEVICE_TYPE.getMessage());
        }
        // Either check can fail when the native library is missing. Both helpers catch Throwable
        // and return null or false instead, so a link error ends up here as a load failure.
        if (TextUtils.isEmpty(getSignatureSoVersion()) || !isSignatureSoLoaded()) {
            notifyUserAndStop(WzRtcmCode.QXWZ_STATUS_SO_LOADED_FAILURE.getCode(), WzRtcmCode.QXWZ_STATUS_SO_LOADED_FAILURE.getMessage());
        }

        // Only for config type 1 is the default host replaced with HOST.
        if (WzSdkSwitcher.getInstance().getConfigType() == 1) {
            WzSdkSwitcher.getInstance().setDefault_host(HOST);
        }

        mCloudLogsPool = new ObjectPool<>();
        mSendError = new SendErrorToService(0l, appKey, appSecret, deviceId, context);
        // From here on the instance counts as initialised and open; requestRtcmUpdate checks both
        // values.
        mStatus = RTCMINIT;
        isClosed = false;
        mCloudLogs = new ConditionsTrueDo<>(this);
        mApplicationContext = context.getApplicationContext();
        mAppKey = appKey;
        mAppSecret = appSecret;
        // The trimmed ids are stored before initWzNtripSetting, which builds the device info
        // string from mDeviceId and mDeviceType; calling it earlier would embed nulls.
        mDeviceId = deviceId.trim();
        mDeviceType = deviceType.trim();
        mTrackId = CommonUtils.generateTrackId();

        initWzNtripSetting(wzNtripSetting);

        // The dedicated thread serialises all Message handling and the request task, so
        // handleResult never runs concurrently with itself.
        handlerThread = new HandlerThread(context.getPackageName());
        handlerThread.start();
        mHandler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                handleResult(msg);
            }
        };

        NetworkManager.init(context);
        mNetworkManager = NetworkManager.getIntance();
        // From now on connectivity changes call onNetworkChanged. close undoes this registration.
        mNetworkManager.registerCallback(this);

        // The REST service factory supplies the shadow, SDK and server-config services used later
        // for track upload, account acquisition and config fetch.
        mService = PopApiServiceFactory.getInstance(Protocol.REST, appKey, appSecret, mDeviceId, context);
        mShadowService = mService.getShadowService();
        mCloudLog = ChipDiffDataManager.getInstance();
    }

    @Override
    public void setServerConfig(ServerConfig serverConfig) {
        mServerConfig = serverConfig;
    }

    @Override
    public void requestRtcmUpdate(final WzRtcmListener wzRtcmListener, final double lat, final double lon,
                                  final Map<String, String> extras)
            throws Exception {
        // A null listener throws at once. It is still recorded as mLatestRtcmListener only if this
        // check passes.
        if (wzRtcmListener == null) {
            notifyUserAndStop(WzRtcmCode.QXWZ_STATUS_ILLEGAL_RTCM_LISTENER.getCode()
                    , WzRtcmCode.QXWZ_STATUS_ILLEGAL_RTCM_LISTENER.getMessage());
        }
        mLatestRtcmListener = wzRtcmListener;
        // close sets the set to null, so it is rebuilt here. After a close, though, the status
        // check below throws.
        if (mRtcmListeners == null) {
            mRtcmListeners = new CopyOnWriteArraySet<>();
        }
        mRtcmListeners.add(wzRtcmListener);
        // The request is rejected unless the constructor has moved mStatus to at least RTCMINIT,
        // or the instance is already closed.
        if (mStatus < RTCMINIT) {
            notifyUserAndStop(WzRtcmCode.QXWZ_STATUS_RTCM_INITIAL_FAILURE.getCode()
                    , WzRtcmCode.QXWZ_STATUS_RTCM_INITIAL_FAILURE.getMessage());
        }
        if (mStatus == RTCMCLOSE || isClosed) {
            notifyUserAndStop(WzRtcmCode.QXWZ_STATUS_RTCM_ALREADY_CLOSE.getCode()
                    , WzRtcmCode.QXWZ_STATUS_RTCM_ALREADY_CLOSE.getMessage());
        }
        try {
            // The status is set before the task is posted, so sendGGA stops throwing as soon as
            // this call returns, even though config and account are loaded about a second later.
            mStatus = RTCMREQUESTUPDATE;
            this.extras = extras;
            this.mInitLat = lat;
            this.mInitLng = lon;
            // The task runs on the handler thread 1000 ms from now, so the network work stays off
            // the caller's thread. Each request posts a new task with its own counter.
            mHandler.postDelayed(new Runnable() {
                int failedChecks = 0;

                void noNetwork() {
                    // Example: with no network, checks run at about 1, 2, 3, 4, 5 and 6 s. Each of
                    // the first five raises failedChecks to 5 and reposts the task. The sixth sees
                    // 5, reports the network as unavailable and stops trying.
                    if (failedChecks == 5) {
                        onStatusToUser(WzRtcmCode.QXWZ_STATUS_NETWORK_UNAVAILABLE.getCode()
                                , WzRtcmCode.QXWZ_STATUS_NETWORK_UNAVAILABLE.getMessage());
                    } else {
                        failedChecks++;
                        mHandler.postDelayed(this, 1000L);
                    }
                }

                @Override
                public void run() {
                    try {
                        if (!mNetworkManager.isNetworkAvailable()) {
                            noNetwork();
                            return;
                        }
                        // Config must be loaded first: the ChipDiffDataManager below takes
                        // mServerConfig, and mUserSetGgaTime is read from it later.
                        getServerConfig();

                        mCloudLog = ChipDiffDataManager.getChipDiffDataManager(mApplicationContext,
                                mAppKey,
                                mAppSecret,
                                mDeviceId,
                                mTrackId,
                                WzSdkType.ANDROID_RTCM_SDK,
                                mServerConfig);

                        // Acquiring the account also fills mWzNtripSetting with credentials and a
                        // signature, which the NtripAlgorithm built below depends on.
                        WzNtripAccount wzNtripAccount = getNtripUser(mDeviceId, mDeviceType);

                        saveTrack();

                        // A null account means acquisition failed and the failure has already been
                        // reported. The algorithm then stays unstarted, and a later reconnect can
                        // retry the whole task.
                        if (wzNtripAccount != null) {
                            mSendError.setNtripId(mWzNtripSetting.getNtripUserId());

                            mConnected = true;
                            // Passes the connection state to mCloudLogs. close later sets it back
                            // to false the same way.
                            mCloudLogs.setFlag(mConnected);
                            mUserSetGgaTime = mServerConfig.getUserSetGGATime();
                            // startRtcmFetchAlgorithm does nothing if an algorithm exists, so a
                            // repeated task does not start a second stream.
                            startRtcmFetchAlgorithm();
                            mNtripAlgorithm.setChangedCallback(WzRtcmManagerImpl.this);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        onStatusToUser(WzRtcmCode.QXWZ_STATUS_SDK_INTERNAL_ERROR.getCode()
                                , WzRtcmCode.QXWZ_STATUS_SDK_INTERNAL_ERROR.getMessage() + ":" + e.getMessage());
                    } finally {
                        // Because this is in finally, an early return after a failed network check
                        // also marks the SDK as started.
                        isStartedRtcmSdk = true;
                    }
                }
            }, 1000);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sendGGA(String gga) throws Exception {
        // Sending needs a prior requestRtcmUpdate; without one this throws.
        if (mStatus < RTCMREQUESTUPDATE) {
            notifyUserAndStop(WzRtcmCode.QXWZ_STATUS_RTCM_INITIAL_FAILURE.getCode(), WzRtcmCode.QXWZ_STATUS_RTCM_INITIAL_FAILURE.getMessage());
        }

        // An empty sentence is only reported here. It still goes on to sendGGAAndStoreLocation.
        if (TextUtils.isEmpty(gga)) {
            onStatusToUser(WzRtcmCode.QXWZ_STATUS_ILLEGAL_GGA.getCode(), WzRtcmCode.QXWZ_STATUS_ILLEGAL_GGA.getMessage());
        }

        sendGGAAndStoreLocation(gga);

    }

    /**
     * A sentence that the parser rejects, or that has no position, is logged and dropped before
     * any state changes.
     */
    void sendGGAAndStoreLocation(String gga) throws Exception {
        GGAParser ggaParser = null;
        try {
            ggaParser = new GGAParser(gga);
            ggaParser.getPosition();

        } catch (Exception e) {
            Log.e("RtcmManager", "gga is invalid:" + e.getMessage());
            return;
        }

        long now = System.currentTimeMillis();
        // Every valid GGA refreshes this time, even when throttling skips the send. That keeps
        // RTCM forwarding alive in onRtcmDatachanged.
        mLastRtcmUpdate = now;
        // Example with sendGGASendTime 60: after a successful send at 0 s, a GGA at 30 s is not
        // forwarded and one at 60 s is. After a failed send, the next GGA is forwarded whatever
        // the gap.
        if (!doesSendGGASuccessfully || (now - mLastGGASend >= mServerConfig.getSendGGASendTime() * 1000L)) {
            //send gga
            mStatus = RTCMSEND;
            // The send is logged through onStatusChanged, which also writes a cloud log entry.
            onStatusChanged(CloudLogCode.RTCM_SENDGGA.getCode(), null);
            mLastGGASend = now;
            // The algorithm is null until the request task has acquired an account, or after
            // close. The GGA is then not sent, but it is still stored as a location.
            if (null != mNtripAlgorithm) {
                mNtripAlgorithm.sendGGA(gga.trim());
                doesSendGGASuccessfully = mNtripAlgorithm.getSendGGAStatus();
            }

            //gga to Location
            String[] bits = gga.split(",");
            // In a GGA sentence, fields 2 and 4 after splitting on commas are latitude and
            // longitude in NMEA degree-minute form. nmeaToDot turns them into decimal degrees.
            Location location = new Location("GGA");
            location.setLatitude(NmeaLocationConversion.nmeaToDot(bits[2]));
            location.setLongitude(NmeaLocationConversion.nmeaToDot(bits[4]));
            location.setTime(now);


            // Failures while building or queueing the upload location are ignored, so they never
            // affect the GGA send that already happened.
            try {
                storeLocation(ggaParser, location);
            } catch (Exception e) {
                //ignore
            }
        }
    }

    @Override
    public void removeUpdate(WzRtcmListener wzRtcmListener) {
        try {
            // Removing a listener that is not registered changes nothing. Any exception here is
            // swallowed.
            if (mRtcmListeners != null && !mRtcmListeners.isEmpty()) {
                mRtcmListeners.remove(wzRtcmListener);
                // A network that comes back restarts with a listener still registered, or none.
                if (wzRtcmListener == mLatestRtcmListener) {
                    mLatestRtcmListener = mRtcmListeners.isEmpty() ? null : mRtcmListeners.iterator().next();
                }
            }
        } catch (Exception e) {
            //ignore
        }
    }

    @Override
    public WzRtcmAccount getRtcmAccount() {
        // The account object is created lazily and shared with setRtmcAccount. App key and device
        // fields are refreshed on each call, and the NTRIP credentials stay as last set.
        if (mRtcmAccount == null) {
            mRtcmAccount = new WzRtcmAccount();
        }
        mRtcmAccount.setWzAppkey(mAppKey);
        mRtcmAccount.setWzDeviceID(mDeviceId);
        mRtcmAccount.setWzDeviceType(mDeviceType);
        return mRtcmAccount;
    }

    @Override
    public void close() {
        // Posted to the front of the queue, the close task runs before already-queued messages. It
        // then clears those messages and quits the looper, so no later message is delivered.
        mHandler.postAtFrontOfQueue(new Runnable() {
            @Override
            public void run() {
                try {
                    // The closed connection state is passed to mCloudLogs before anything else is
                    // torn down.
                    mConnected = false;
                    mCloudLogs.setFlag(mConnected);

                    mStatus = RTCMCLOSE;
                    if (mNtripAlgorithm != null) {
                        mNtripAlgorithm.stop();
                    }
                    // Clearing the algorithm and the start flag keeps a later network change from
                    // restarting or touching the old stream.
                    mNtripAlgorithm = null;
                    isStartedRtcmSdk = false;
                    // With the set null, onStatusToUser and the RTCM delivery in handleResult do
                    // nothing from now on.
                    mRtcmListeners = null;
                    mHandler.removeCallbacksAndMessages(null);
                    mNetworkManager.unregisterCallback(WzRtcmManagerImpl.this);
                    if (mCloudLog != null) {
                        mCloudLog.closeDataManager();
                    }
                    // After the looper quits, further posts to mHandler are not run, so the
                    // instance cannot be reused. isClosed is set only as the last step.
                    mHandler.getLooper().quit();
                    isClosed = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void startRtcmFetchAlgorithm() throws Exception {
        // At most one algorithm exists at a time. It is built from the signed mWzNtripSetting and
        // the start coordinates.
        if (mNtripAlgorithm == null) {
            mNtripAlgorithm = new NtripAlgorithm(mApplicationContext, mWzNtripSetting, mInitLat, mInitLng);
            mNtripAlgorithm.start();
        }
    }


    private WzNtripAccount getNtripUser(String deviceId, String deviceType) {
        return getNtripUserByStrategy( deviceId, deviceType);
    }


    private WzNtripAccount getNtripUserByStrategy(String deviceId, String deviceType) {
        // Counts failed attempts. The loop runs while it is at most 5, so up to six acquire calls
        // can be made.
        int createUser = 0;
        WzNtripAccount wzNtripAccount = null;
        NtripAccountResult mNtripAccountResult = null;
        while (createUser <= 5) {
            try {
                NtripAccount ntripAccount = null;
                // ntripAccount is always null here, so every pass calls acquireDsk.
                if (null == ntripAccount || ntripAccount.getId() == -1) {
                    mNtripAccountResult = null;
                    mNtripAccountResult = mService.getSdkService().acquireDsk(deviceId, deviceType);
                    // checkApiResult throws WzException for an error result, which sends control
                    // to the retry handling below.
                    ResultUtil.checkApiResult(mNtripAccountResult);
                    ntripAccount = mNtripAccountResult.getData();
                }

                if (null != ntripAccount) {
                    // An account near expiry is still used; the user is only warned.
                    if(ntripAccount.isToExpire()){
                        onStatusToUser(WzRtcmCode.QXWZ_STATUS_OPENAPI_ACCOUNT_WILL_EXPIRE.getCode()
                                , WzRtcmCode.QXWZ_STATUS_OPENAPI_ACCOUNT_WILL_EXPIRE.getMessage());
                    }

                    wzNtripAccount = new WzNtripAccount(ntripAccount.getId(), ntripAccount.getName(), ntripAccount.getPassword(), ntripAccount.getExpireTime(), ntripAccount.isToExpire());

                    // This fills mWzNtripSetting with a fresh signature and the account
                    // credentials before the algorithm is built.
                    resetNtripSetting(ntripAccount);

                    Ulog.d("NtripAccount", "NAME = " + ntripAccount.getName()
                            +" ID = "+ntripAccount.getId());
                    setRtmcAccount(wzNtripAccount);


                }
                // The loop ends after any pass that did not throw, even if the service returned no
                // account data. The method then returns null.
                break;
            } catch (WzException e) {
                createUser++;
                // These codes cannot be cured by retrying, so each one is logged, reported to the
                // user and ends the loop at once.
                if (null != e && e.getCode() == WzRtcmCode.QXWZ_STATUS_NTRIP_USER_MAX.getCode()) {
                    onStatusChanged(CloudLogCode.RTCM_MAX_USER.getCode(), null);
                    onStatusToUser(WzRtcmCode.QXWZ_STATUS_NTRIP_USER_MAX.getCode()
                            , WzRtcmCode.QXWZ_STATUS_NTRIP_USER_MAX.getMessage());
                    break;
                }

                if (null != e && e.getCode() == WzRtcmCode.QXWZ_STATUS_ILLEGAL_APP_KEY.getCode()) {
                    onStatusChanged(CloudLogCode.RTCM_NO_USER.getCode(), null);
                    onStatusToUser(WzRtcmCode.QXWZ_STATUS_ILLEGAL_APP_KEY.getCode()
                            , WzRtcmCode.QXWZ_STATUS_ILLEGAL_APP_KEY.getMessage());
                    break;
                }

                if (null != e && e.getCode() == WzRtcmCode.QXWZ_STATUS_OPENAPI_DISABLED_ACCOUNT.getCode()) {
                    onStatusChanged(CloudLogCode.RTCM_NO_USER.getCode(), null);
                    onStatusToUser(WzRtcmCode.QXWZ_STATUS_OPENAPI_DISABLED_ACCOUNT.getCode()
                            , WzRtcmCode.QXWZ_STATUS_OPENAPI_DISABLED_ACCOUNT.getMessage());
                    break;
                }
                if (null != e && e.getCode() == WzRtcmCode.QXWZ_STATUS_OPENAPI_NO_AVAILABLE_ACCOUNT.getCode()) {
                    onStatusChanged(CloudLogCode.RTCM_NO_USER.getCode(), null);
                    onStatusToUser(WzRtcmCode.QXWZ_STATUS_OPENAPI_NO_AVAILABLE_ACCOUNT.getCode()
                            , WzRtcmCode.QXWZ_STATUS_OPENAPI_NO_AVAILABLE_ACCOUNT.getMessage());
                    break;
                }
                if (null != e && e.getCode() == WzRtcmCode.QXWZ_STATUS_OPENAPI_ACCOUNT_EXPIRE.getCode()) {
                    onStatusChanged(CloudLogCode.RTCM_NO_USER.getCode(), null);
                    onStatusToUser(WzRtcmCode.QXWZ_STATUS_OPENAPI_ACCOUNT_EXPIRE.getCode()
                            , WzRtcmCode.QXWZ_STATUS_OPENAPI_ACCOUNT_EXPIRE.getMessage());
                    break;
                }

                // Reported once, when the fifth failure brings the counter to 5. The loop
                // condition still allows one more attempt after that.
                if (createUser == 5) {
                    onStatusChanged(CloudLogCode.RTCM_REQUESTMANYTIME.getCode(), null);
                    onStatusToUser(WzRtcmCode.QXWZ_STATUS_ACQUIRE_NTRIP_USER_FAILURE.getCode(),
                            WzRtcmCode.QXWZ_STATUS_ACQUIRE_NTRIP_USER_FAILURE.getMessage()
                                    + ":" + (e == null ? "" : e.getCode()) + "  " + (e == null ? "" : e.getMessage()));
                }
            }
        }
        return wzNtripAccount;
    }

    /**
     * Copies the NTRIP user name, password and expiry into the account object that getRtcmAccount
     * returns. A null account leaves it unchanged.
     */
    private void setRtmcAccount(WzNtripAccount wzNtripAccount) {
        if (wzNtripAccount != null) {
            if (mRtcmAccount == null) {
                mRtcmAccount = new WzRtcmAccount();
            }
            mRtcmAccount.setWzNtripUserName(wzNtripAccount.getWzNtripUserName());
            mRtcmAccount.setWzNtripPassword(wzNtripAccount.getWzNtrippd());
            mRtcmAccount.setExpireTime(wzNtripAccount.getExpireTime());
        }
    }

    @Override
    public void onRtcmDatachanged(NtripSnippet ntripSnippet) {
        long nowRtcm = System.currentTimeMillis();
        // Incoming bytes are counted before the freshness check, so dropped snippets still appear
        // in the network-flow totals.
        saveNetworkFlow(mDeviceId, NetworkFlowType.IN_NTRIP.name(), ntripSnippet.getCount(), null);

        // Example with userSetGGATime 120: if the last valid GGA came 130 s ago, 130000 > 120000
        // and the snippet is dropped, so listeners get corrections only while GGA keeps flowing.
        if (nowRtcm - mLastRtcmUpdate > mUserSetGgaTime * 1000) {
            return;
        }
        // The snippet is wrapped as an RtcmSnippet and handed to the handler thread, so listeners
        // are called there and not on the algorithm's thread.
        if (ntripSnippet != null && mHandler != null) {
            RtcmSnippet rtcmSnippet = new RtcmSnippet(ntripSnippet.getBuffer(), ntripSnippet.getOffset(), ntripSnippet.getCount());
            Message message = Message.obtain();
            message.what = RTCMSEND;
            message.obj = rtcmSnippet;
            mHandler.sendMessage(message);
        }
    }

    @Override
    public void onStatusChanged(int code, String content) {
        // Only four NTRIP codes are turned into user status codes. Every code, mapped or not,
        // still goes to the cloud log below.
        if (CloudLogCode.NTRIP_ALREADY_CONNECT.getCode() == code) {
            onStatusToUser(WzRtcmCode.QXWZ_STATUS_NTRIP_CONNECTED.getCode()
                    , WzRtcmCode.QXWZ_STATUS_NTRIP_CONNECTED.getMessage());
        } else if (CloudLogCode.NTRIP_FINILLY_CLOSE.getCode() == code) {
            onStatusToUser(WzRtcmCode.QXWZ_STATUS_NTRIP_DISCONNECTED.getCode()
                    , WzRtcmCode.QXWZ_STATUS_NTRIP_DISCONNECTED.getMessage());
        } else if (CloudLogCode.NTRIP_UNAUTHORIZED.getCode() == code) {
            onStatusToUser(WzRtcmCode.QXWZ_STATUS_NTRIP_UNAUTHORIZED.getCode()
                    , WzRtcmCode.QXWZ_STATUS_NTRIP_UNAUTHORIZED.getMessage());
        } else if (CloudLogCode.NTRIP_ICY_200_OK.getCode() == code) {
            // 执行这里表示ntrip已连接且差分数据获取正常
            onStatusToUser(WzRtcmCode.QXWZ_STATUS_NTRIP_RTCM_SUCCESS.getCode()
                    , WzRtcmCode.QXWZ_STATUS_NTRIP_RTCM_SUCCESS.getMessage());
        }
        saveCloudLog(String.valueOf(code), content, 0);
    }

    /**
     * 此方法确保message不为空
     *
     * @param code
     * @param message
     */
    public void onStatusToUser(int code, String message) {
        // With no listeners, or after close, the status is dropped. An empty message is replaced
        // with the app key and device id.
        if (mRtcmListeners != null && !mRtcmListeners.isEmpty()) {
            if (TextUtils.isEmpty(message)) {
                message = "appKey:" + mAppKey + ",deviceId:" + mDeviceId;
            }
            // The copy-on-write set is iterated over a snapshot, so listeners may unregister from
            // inside onStatusChanaged.
            for (WzRtcmListener listener : mRtcmListeners) {
                listener.onStatusChanaged(code, message);
            }
        }
    }

    /**
     * 通知用户并且停止sdk
     *
     * @param code
     * @param message
     * @throws WzException
     */
    public void notifyUserAndStop(int code, String message) throws WzException {
        onStatusToUser(code, message);
        // Listeners get the plain message, while the thrown exception's message has the form
        // "code:message".
        throw new WzException(code, code + ":" + message);
    }

    @Override
    public void onErrorChanged(String errorMessage, WzException errorType) {
        try {
            // Errors go to the handler thread, where handleResult sends them as android_warning
            // reports. A null exception is ignored.
            if (mHandler != null && errorType != null) {
                Message message = Message.obtain();
                message.what = ACTIONERROR;
                message.obj = errorType;
                mHandler.sendMessage(message);
            }
        } catch (Exception e) {
            //ignore
        }
    }

    @Override
    public void getGGA(String gga) {
        // Outgoing traffic is counted as the GGA string's character length.
        saveNetworkFlow(mDeviceId, NetworkFlowType.OUT_NTRIP.name(), gga.length(), null);
    }

    /**
     * On reconnect, a start-up that never created the algorithm is repeated in full, unless every
     * listener has been removed. Otherwise only the track upload and the config fetch are retried.
     */
    @Override
    public void onNetworkChanged(boolean isNetConnect) {
        // Losing connectivity is always reported to the listeners, whatever the session state.
        if (isNetConnect) {
            if (isStartedRtcmSdk) {
                if (mNtripAlgorithm == null) {
                    // With every listener removed there is no one to report to, so the start-up is
                    // not repeated.
                    if (mLatestRtcmListener == null) {
                        return;
                    }
                    try {
                        requestRtcmUpdate(mLatestRtcmListener, mInitLat, mInitLng, extras);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    // Both calls are cheap when nothing is pending: saveTrack returns once it has
                    // succeeded, and getServerConfig refetches only while it holds no config or
                    // the fallback.
                    saveTrack();
                    getServerConfig();
                }
            }
        } else {
            onStatusToUser(WzRtcmCode.QXWZ_STATUS_NETWORK_UNAVAILABLE.getCode()
                    , WzRtcmCode.QXWZ_STATUS_NETWORK_UNAVAILABLE.getMessage());
        }
    }

    /**
     * Synchronized because it is called both from the request task and from the network callback,
     * and both read and replace mServerConfig.
     */
    synchronized void getServerConfig() {
        if (null == mServerConfig || isDefaultConfig) {
            try {
                mServerConfig = mService.getServerConfigService().getConfigByAllConditions(
                        mDeviceId,
                        mAppKey,
                        WzSdkType.ANDROID_RTCM_SDK.name(),
                        ServerConfig.class);
                // Set only when the fetch did not throw. A null result is caught by the check
                // below.
                isDefaultConfig = false;
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Server failure or a null result leaves the built-in defaults. isDefaultConfig stays
            // true, so the next call tries the server again.
            if (null == mServerConfig) {
                isDefaultConfig = true;
                final String SERVERCONFIG = "{\"needUploadLocation\":true,"
                        + "\"needUploadLog\":true,"
                        + "\"quickUploadLocationSecond\":10,"
                        + "\"slowUploadLocationSecond\":30,"
                        + "\"uploadLocationSecond\":60,"
                        + "\"uploadLogLevel\":\"DEBUG\","
                        + "\"uploadLogSecond\":60,"
                        + "\"quickUploadMinDistance\":50,"
                        + "\"slowUploadMinDistance\":100,"
                        + "\"waypointSendTime\":300,"
                        + "\"cloudLogSendTime\":300,"
                        + "\"networkFlowSendTime\":300,"
                        + "\"sendGGASendTime\":60,"
                        + "\"isUploadWaypoint\":true,"
                        + "\"locationUploadMinTime\":10,"
                        + "\"locationUploadMinDistance\":50,"
                        + "\"isUploadCloudLog\":true,"
                        + "\"isUploadNetworkFlow\":true,"
                        + "\"isUploadWarning\":true,"
                        + "\"userSetGGATime\":120"
                        + "}";
                // With these defaults, GGA is forwarded at most every 60 s after a successful
                // send, and RTCM is delivered only within 120 s of the last valid GGA.
                mServerConfig = JSON.parseObject(SERVERCONFIG, ServerConfig.class);
            }
        }
    }

    /**
     * 上报开发者基本信息
     */
    private void saveTrack() {
        try {
            // Returns at once after the first successful upload. Failed uploads are retried on
            // each call from the request task or a reconnect.
            if (isSaveTrackSuccess) {
                return;
            }

            // App and device details are serialized as JSON and sent as the track's extra info
            // string.
            AppInfo appInfo = new AppInfo();
            appInfo.setAppVersionCode(PublicLib.getVersionCode(mApplicationContext));
            appInfo.setAppVersionName(PublicLib.getVersionName(mApplicationContext));
            appInfo.setAppPackageName(PublicLib.getAppPackageName(mApplicationContext));
            appInfo.setPhoneNumber(PublicLib.getPhoneNum(mApplicationContext));
            appInfo.setImei(PublicLib.getIMEI(mApplicationContext));
            appInfo.setOperator(WzUtils.getOperator(mApplicationContext));
            appInfo.setPhoneType(WzUtils.getPhoneType(mApplicationContext));
            appInfo.setCellIdList(WzUtils.getCellIdList(mApplicationContext));
            // The native library version is added, or an empty value if it cannot be read.
            appInfo.setExtras("signature_so_version:" + (TextUtils.isEmpty(getSignatureSoVersion()) ? "" : getSignatureSoVersion()));
            String exinfo = JSON.toJSONString(appInfo);

            Track track = new Track(mAppKey, mDeviceId, mTrackId, System.currentTimeMillis(),
                    WzSdkType.ANDROID_RTCM_SDK.name(),
                    SDK_VERSION,
                    "Android",
                    Build.VERSION.RELEASE,
                    Build.MODEL,
                    null,
                    exinfo);

            Result result = mShadowService.uploadTrack(track);
            // Only code 0 counts as success. Any other result, or a null result, is logged as
            // SAVE_TRACK_FAILURE and will be retried.
            if (result != null && result.getCode() == 0) {
                isSaveTrackSuccess = true;
            } else {
                onStatusChanged(CloudLogCode.SAVE_TRACK_FAILURE.getCode(), CloudLogCode.SAVE_TRACK_FAILURE.getMsg());
                isSaveTrackSuccess = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Cloud-log items from mCloudLogs are moved onto the handler thread. There they are saved and
     * released back to the pool.
     */
    @Override
    public void getParam(CloudLogDao cloudLogDao) {
        try {
            if (mHandler != null && cloudLogDao != null) {
                Message message = Message.obtain();
                message.what = ACTIONCLOUDLOG;
                message.obj = cloudLogDao;
                mHandler.sendMessage(message);
            }
        } catch (Exception e) {
            //ignore
        }
    }

    public void resetNtripSetting(NtripAccount ntripAccount) {
        // A new timestamp and a random client id are made on every call, so each account
        // acquisition gives a fresh signature.
        final String timeStamp = System.currentTimeMillis()+"";
        Map<String, String> accountMap = new HashMap<>();
        accountMap.put("AccountInfo", ntripAccount.getDsk());
        String clientId = UUID.randomUUID()+"";
        String signature = null;
        try {
            // If signing throws, the signature stays null, and the rest of the setting is still
            // written below.
            signature = WzNativeGlueUtil.buildSignature("/" + clientId, accountMap, timeStamp, ntripAccount.getDsk(), ntripAccount.getDss());
        } catch (Exception e) {
            e.printStackTrace();
        }

        mWzNtripSetting.setSignature(signature);
        mWzNtripSetting.setClientId(clientId);
        mWzNtripSetting.setAccountInfo(ntripAccount.getDsk());
        mWzNtripSetting.setTimestamp(timeStamp);

        // The NTRIP user, password and id come from the account. The request task later reads the
        // id back for error reports.
        mWzNtripSetting.setUser(ntripAccount.getName());
        mWzNtripSetting.setPassword(ntripAccount.getPassword());
        mWzNtripSetting.setNtripUserId(ntripAccount.getId());
    }

    public void initWzNtripSetting(WzNtripSetting wzNtripSetting) {
        // The port from WzSdkSwitcher goes into the service info string, together with the fixed
        // mount point.
        int port = WzSdkSwitcher.getInstance().getDefault_port();

        // A caller-supplied setting is reused with its own mount point and format; only the SDK
        // and device fields are overwritten. A new setting uses the built-in mount point and RTCM3
        // format.
        if (wzNtripSetting != null) {
            mWzNtripSetting = wzNtripSetting;
            mWzNtripSetting.setSdkType(WzSdkType.ANDROID_RTCM_SDK.name());
            mWzNtripSetting.setSdkVersion(SDK_VERSION);
            mWzNtripSetting.setServiceInfo("gnss|1.0.0|" + port + "|" + MOUNT_POINT);
            mWzNtripSetting.setDeviceInfo(mDeviceId + "|" + mDeviceType);
            mWzNtripSetting.setClientInfo("Android_rtcm_Client|" + SDK_VERSION);
        } else {
            mWzNtripSetting = new WzNtripSetting.Builder()
                    .sdkType(WzSdkType.ANDROID_RTCM_SDK.name())
                    .sdkVersion(SDK_VERSION)
                    .serviceInfo("gnss|1.0.0|" + port + "|" + MOUNT_POINT)
                    .deviceInfo(mDeviceId + "|" + mDeviceType)
                    .clientInfo("Android_rtcm_Client|" + SDK_VERSION)
                    .mountpoint(MOUNT_POINT)
                    .format(FORMAT)
                    .build();
        }
    }

    void storeLocation(GGAParser ggaParser, Location location) throws Exception {
        // The Location is wrapped with the GGA details as extras. The result is queued for upload
        // as a waypoint.
        WzOutLocation outputLocation = new WzOutLocation(location);

        if (ggaParser != null) {
            if (outputLocation.getExtraMap() == null) {
                outputLocation.setExtraMap(new HashMap<String, String>());
            }
            // Each GGA field is read in its own try block, so a field the sentence lacks is left
            // out without losing the others.
            try {
                outputLocation.getExtraMap().put(WzOutLocation.FIX_QUALITY, String.valueOf(ggaParser.getFixQuality().toInt()));
            } catch (Exception e) {

            }

            try {
                outputLocation.getExtraMap().put(WzOutLocation.SATELLITES_IN_USE, String.valueOf(ggaParser.getSatelliteCount()));
            } catch (Exception e) {
                //ignore
            }

            try {
                outputLocation.getExtraMap().put(WzOutLocation.HORIZONTAL_DILUTION, String.valueOf(ggaParser.getHorizontalDOP()));
            } catch (Exception e) {
                //ignore
            }

            try {
                outputLocation.getExtraMap().put(WzOutLocation.DGPS_AGE, String.valueOf(ggaParser.getDgpsAge()));
            } catch (Exception e) {
                //ignore
            }

            try {
                outputLocation.getExtraMap().put(WzOutLocation.QUALITY_FLAG, String.valueOf(ggaParser.getFixQuality().toInt()));
            } catch (Exception e) {
                //ignore
            }

            // Keys that GGA cannot fill are still present, with empty values or "00", so each
            // upload has the same set of keys.
            outputLocation.getExtraMap().put(WzOutLocation.BEIDOU_IN_USE, "");
            outputLocation.getExtraMap().put(WzOutLocation.CN0_GREAT_THAN_40, "");
            outputLocation.getExtraMap().put(WzOutLocation.ERROR_FLAG, "00");
            outputLocation.getExtraMap().put(WzOutLocation.GNSS_CPU, "");
            outputLocation.getExtraMap().put(WzOutLocation.INS_CPU, "");
            outputLocation.getExtraMap().put(WzOutLocation.LIVE_COUNT, "");
            outputLocation.getExtraMap().put(WzOutLocation.ACCURACY_RANGE, "");
            outputLocation.setTech(5);
        }

        // Saving happens on the handler thread through ACTIONWAYPOINT. After close, the quit
        // looper means the message is never handled.
        if (mHandler != null) {
            Message message = Message.obtain();
            message.what = ACTIONWAYPOINT;
            message.obj = outputLocation;
            mHandler.sendMessage(message);
        }

    }

    void handleResult(Message message) {
        try {
            // Every branch checks the payload's type before casting, and any exception is
            // swallowed so one bad message cannot stop the handler thread.
            switch (message.what) {
                case ACTIONCLOUDLOG:
                    if (mCloudLog != null && message.obj instanceof CloudLogDao) {
                        CloudLogDao cloudLogDao = (CloudLogDao) message.obj;
                        saveCloudLog(String.valueOf(cloudLogDao.id), null, 0, cloudLogDao.date);
                        // The DAO goes back to the pool after its id and date have been copied
                        // into the log, so it must not be used after this.
                        mCloudLogsPool.release(cloudLogDao);
                    }
                    break;
                case ACTIONERROR:
                    if (message.obj instanceof WzException) {
                        mSendError.sendError(mDeviceId, "android_warning", PublicLib.getThrowableMsg((WzException) message.obj), null, WzSdkType.ANDROID_RTCM_SDK.name());
                    }
                    break;

                case RTCMSEND:
                    //发回调给用户
                    if (message.obj instanceof RtcmSnippet && mRtcmListeners != null && !mRtcmListeners.isEmpty()) {
                        for (WzRtcmListener listener : mRtcmListeners) {
                            listener.onRtcmDatachanged((RtcmSnippet) message.obj);
                        }
                    }
                    break;
                // Locations queued by storeLocation are saved only once mCloudLog exists.
                case ACTIONWAYPOINT:
                    if (mCloudLog != null && message.obj instanceof WzOutLocation) {

                        mCloudLog.saveLocation((WzOutLocation) message.obj);
                    }
                    break;
            }
        } catch (Exception e) {
            //ignore
        }
    }

    /**
     * Returns null if the native call throws anything, including a linkage error. The failure is
     * reported to any listeners.
     */
    private String getSignatureSoVersion() {
        String signatureSoVersion = null;
        try {
            signatureSoVersion = WzNativeGlueUtil.getVersion();
        } catch (Throwable e) {
            onStatusToUser(WzRtcmCode.QXWZ_STATUS_SO_LOADED_FAILURE.getCode()
                    , WzRtcmCode.QXWZ_STATUS_SO_LOADED_FAILURE.getMessage());
        }
        return signatureSoVersion;
    }

    /**
     * Returns false if the native check throws. Together with the version check, this decides
     * whether the constructor accepts the library.
     */
    private boolean isSignatureSoLoaded() {
        boolean isSignatureSoLoaded = false;
        try {
            isSignatureSoLoaded = WzNativeGlueUtil.isLibLoadedSuccess();
        } catch (Throwable e) {
            onStatusToUser(WzRtcmCode.QXWZ_STATUS_SO_LOADED_FAILURE.getCode()
                    , WzRtcmCode.QXWZ_STATUS_SO_LOADED_FAILURE.getMessage());
        }
        return isSignatureSoLoaded;
    }

    /**
     * Does nothing until a ChipDiffDataManager exists. Storage errors are printed and never passed
     * to the caller.
     */
    public void saveNetworkFlow(String deviceId, String category, long flow, String extra) {
        if (mCloudLog == null) {
            return;
        }
        try {
            mCloudLog.saveNetworkFlow(deviceId, category, flow, extra);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same as the four-argument form with no date. ChipDiffDataManager's own overload without a
     * date is used then.
     */
    public void saveCloudLog(String logCode, String message, long timeCount) {
        saveCloudLog(logCode, message, timeCount, null);
    }

    /**
     * Does nothing without a data manager. A date, when given, selects the overload that keeps it;
     * storage errors are printed and swallowed.
     */
    public void saveCloudLog(String logCode, String message, long timeCount, Date date) {
        if (mCloudLog == null) {
            return;
        }

        try {
            if (date != null) {
                mCloudLog.saveCloudLog(logCode, message, timeCount, date);
            } else {
                mCloudLog.saveCloudLog(logCode, message, timeCount);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
