/*
 * Runs the RTCM correction lifecycle on top of the SDK's WzRtcmManager. startRtcm validates the
 * options, builds a manager for the chosen RTCM type and registers an adapter listener; sendGga
 * and getRtcmAccount then act on that manager; stop unregisters, closes and clears it. The shared
 * state is mStatus, which gates every call after start, plus the manager, options and caller
 * listener fields. The caller's RtcmListener receives forwarded data snippets, validation errors
 * and lifecycle status results. Calls made before start print a stack trace and return without
 * acting, and a second start reports ALREADY_START instead of restarting.
 */
package com.qx.wz.locations.internal;

import android.content.Context;

import com.qx.wz.bizutils.BLog;
import com.qx.wz.bizutils.CloudLogUtil;
import com.qx.wz.common.bean.QxRtcmAccount;
import com.qx.wz.common.code.QxSdkStatus;
import com.qx.wz.locations.RtcmType;
import com.qx.wz.ntrip.WzNtripSetting;
import com.qx.wz.sdk.rtcm.RtcmSnippet;
import com.qx.wz.sdk.rtcm.WzRtcmAccount;
import com.qx.wz.sdk.rtcm.WzRtcmFactory;
import com.qx.wz.sdk.rtcm.WzRtcmListener;
import com.qx.wz.sdk.rtcm.WzRtcmManager;
import com.qx.wz.utils.ObjectUtil;
import com.qx.wz.utils.StringUtil;

/**
 * 封装服务器获取差分命令
 */
final class RealRtcm implements IRtcm {
    private static final String TAG = "RealRtcm";

    /**
     * 已经完成初始化
     */
    private static final int END_INIT = 1;

    /**
     * rtcm 名称
     */
    private static final String MOUNT_POINT_32 = "RTCM32_RTD_15";
    private static final String FORMAT_32 = "RTCM3";
    /**
     * Mount point and format pair used for RtcmType.RTCM_23, paired the same way as the RTCM32
     * constants above; getWzNtripSetting picks one pair.
     */
    private static final String MOUNT_POINT_23 = "RTCM23_RTD_15";
    private static final String FORMAT_23 = "RTCM2X";

    private WzRtcmManager mRtcmManager;
    private RtcmOptions mRtcmOptions;
    private RtcmListener mRtcmListener;
    /**
     * Only 0 and END_INIT are ever written: it is set to END_INIT after a successful start and
     * back to 0 after a successful close.
     */
    private int mStatus = 0;

    /**
     * Adapter handed to the SDK. It reads mRtcmListener at each callback, so the listener most
     * recently stored by checkOptions receives data and status, and events are dropped while that
     * field is null.
     */
    private WzRtcmListener mWzRtcmListener = new WzRtcmListener() {

        @Override
        public void onRtcmDatachanged(RtcmSnippet rtcmSnippet) {
            if (mRtcmListener != null) {
                mRtcmListener.onRtcmDataChanged(rtcmSnippet);
            }
        }

        @Override
        public void onStatusChanaged(int status, String msg) {
            if (mRtcmListener != null) {
                mRtcmListener.onStatusChanged(status, msg);
            }
        }
    };

    @Override
    public void startRtcm(RtcmOptions options) {
        CloudLogUtil.saveAlways("10300", "options: " + options);
        BLog.e("10300", "options: " + options);
        // Validation failures are already reported inside checkOptions, so this method simply does
        // nothing when it returns false.
        if (checkOptions(options)) {
            // This check runs after checkOptions has already replaced mRtcmListener. The
            // ALREADY_START status therefore goes to the listener of this new options object,
            // while the running manager keeps its original settings.
            if (mStatus >= END_INIT) {
                new IllegalStateException(QxSdkStatus.QXWZ_STATUS_REALRTCM_ALREADY_START.toString())
                        .printStackTrace();
                broadcastStatus(QxSdkStatus.QXWZ_STATUS_REALRTCM_ALREADY_START);
                return;
            }
            try {
                mRtcmOptions = options;
                mRtcmManager = WzRtcmFactory.getWzRtcmManager(mRtcmOptions.getContext(), mRtcmOptions.getAppKey(),
                        mRtcmOptions.getAppSecret(), mRtcmOptions.getDeviceId(), mRtcmOptions.getDeviceType(), getWzNtripSetting(mRtcmOptions.getRtcmType()));
                // Registers the adapter listener with the manager; from here on, data and status
                // from the SDK flow through mWzRtcmListener.
                mRtcmManager.requestRtcmUpdate(mWzRtcmListener, 0D, 0D, null);
                CloudLogUtil.saveAlways("10301", QxSdkStatus.QXWZ_STATUS_REALRTCM_INITIAL_SUCCESS.getCode());
                BLog.e("10301", QxSdkStatus.QXWZ_STATUS_REALRTCM_INITIAL_SUCCESS);
                broadcastStatus(QxSdkStatus.QXWZ_STATUS_REALRTCM_INITIAL_SUCCESS);
                // Set last, so any exception above leaves mStatus at 0 and a later startRtcm may
                // try again; a manager created before the failure stays in mRtcmManager until that
                // retry reassigns it.
                mStatus = END_INIT;
            } catch (Exception e) {
                new Exception(QxSdkStatus.QXWZ_STATUS_REALRTCM_INITIAL_FAILURE.toString()).printStackTrace();
                BLog.e("70200", QxSdkStatus.QXWZ_STATUS_REALRTCM_INITIAL_FAILURE);
                CloudLogUtil.saveOnlyOneException("70200", e);
                broadcastStatus(QxSdkStatus.QXWZ_STATUS_REALRTCM_INITIAL_FAILURE);
                e.printStackTrace();
            }
        }
    }


    @Override
    public boolean isStarted() {
        return mStatus >= END_INIT;
    }

    @Override
    public void sendGga(String gga) {
        // The GGA sentence is logged before the state check, so calls made before start are logged
        // too.
        CloudLogUtil.saveOnlyOne("10302", "gga: " + gga);
        BLog.e("10302", "gga: " + gga);
        if (mStatus < END_INIT) {
            new IllegalStateException(QxSdkStatus.QXWZ_STATUS_REALRTCM_NOT_INITIAL.toString())
                    .printStackTrace();
            return;
        }

        if (null != mRtcmManager) {
            try {
                // Exceptions from the SDK are logged and swallowed; unlike start and stop, no
                // status is broadcast for a GGA failure.
                mRtcmManager.sendGGA(gga);
                CloudLogUtil.saveOnlyOne("10303", null);
                BLog.e("10303", "gga: " + gga);
            } catch (Exception e) {
                new Exception(QxSdkStatus.QXWZ_STATUS_SEND_GGA_FAILURE.toString()).printStackTrace();
                CloudLogUtil.saveOnlyOneException("70201", e);
                BLog.e("70201", e.toString());
            }
        }
    }

    @Override
    public QxRtcmAccount getRtcmAccount() {
        if (mStatus < END_INIT) {
            new IllegalStateException(QxSdkStatus.QXWZ_STATUS_REALRTCM_NOT_INITIAL.toString())
                    .printStackTrace();
            return null;
        }
        if (mRtcmManager != null) {
            // Still returns null when the SDK has no account to give.
            return getQxRtcmAccount();
        }
        return null;
    }

    @Override
    public void stop() {
        CloudLogUtil.saveAlways("10304", null);
        BLog.e("10304", "stop");
        try {
            // Calling stop before start only prints a stack trace; nothing is broadcast.
            if (mStatus < END_INIT) {
                new IllegalStateException(QxSdkStatus.QXWZ_STATUS_REALRTCM_NOT_INITIAL.toString())
                        .printStackTrace();
                return;
            }
            if (null != mRtcmManager) {
                if (mWzRtcmListener != null) {
                    mRtcmManager.removeUpdate(mWzRtcmListener);
                }
                // If close throws, mStatus stays END_INIT and the manager and options are kept, so
                // isStarted still reports true, STOP_FAILURE is broadcast and stop can be called
                // again.
                mRtcmManager.close();
                mStatus = 0;
            }
            CloudLogUtil.saveAlways("10305", null);
            BLog.e("10305", QxSdkStatus.QXWZ_STATUS_REALRTCM_STOP_SUCCESS);
            broadcastStatus(QxSdkStatus.QXWZ_STATUS_REALRTCM_STOP_SUCCESS);
            // Only the manager and options are cleared here; mRtcmListener keeps the last listener
            // until the next checkOptions replaces it.
            mRtcmManager = null;
            mRtcmOptions = null;
        } catch (Exception e) {
            new Exception(QxSdkStatus.QXWZ_STATUS_REALRTCM_STOP_FAILURE.toString()).printStackTrace();
            broadcastStatus(QxSdkStatus.QXWZ_STATUS_REALRTCM_STOP_FAILURE);
            CloudLogUtil.saveOnlyOneException("70202", e);
            BLog.e("70202", e.toString());
            e.printStackTrace();
        }
    }

    /**
     * 得到rtcm工作参数Setting
     */
    private WzNtripSetting getWzNtripSetting(RtcmType rtcmType) {
        WzNtripSetting wzNtripSetting = null;
        // rtcmType is never null here because checkOptions rejects null first; a constant other
        // than RTCM_23 or RTCM_32 leaves the setting null, and it is passed to the factory as is.
        switch (rtcmType) {
            case RTCM_23:
                wzNtripSetting = new WzNtripSetting(MOUNT_POINT_23, FORMAT_23);
                break;

            case RTCM_32:
                wzNtripSetting = new WzNtripSetting(MOUNT_POINT_32, FORMAT_32);
                break;
        }
        return wzNtripSetting;
    }

    /**
     * 检查RtcmOptions是否合法
     * <li>是否含有RtcmListener</li>
     * <li>判空：Context appKey appSecret deviceType
     * deviceId</li>
     *
     * @param options options
     */
    private boolean checkOptions(RtcmOptions options) {
        if (ObjectUtil.isNull(options)) {
            new IllegalArgumentException("RtcmOptions == null").printStackTrace();
            return false;
        }
        Context context = options.getContext();
        String appKey = options.getAppKey();
        String appSecret = options.getAppSecret();
        String deviceType = options.getDeviceType();
        String deviceId = options.getDeviceId();
        RtcmType rtcmType = options.getRtcmType();

        // Stored before any check, even when validation later fails. Options without a listener
        // therefore set mRtcmListener to null, and the adapter then drops SDK events.
        mRtcmListener = options.getRtcmListener();

        // A missing listener, like null options, is only printed, because there is no listener to
        // report it to.
        if (ObjectUtil.isNull(mRtcmListener)) {
            new IllegalArgumentException(QxSdkStatus.QXWZ_STATUS_ILLEGAL_LISTENER.toString()).printStackTrace();
            return false;
        }

        // Checks run in a fixed order and stop at the first failure, so only one status is
        // reported; for example, a null context together with a blank appKey reports just
        // NULL_CONTEXT.
        if (ObjectUtil.isNull(context)) {
            mRtcmListener.onStatusChanged(QxSdkStatus.QXWZ_STATUS_NULL_CONTEXT.getCode(), QxSdkStatus.QXWZ_STATUS_NULL_CONTEXT.getMessage());
            return false;
        }
        if (StringUtil.isBlank(appKey)) {
            mRtcmListener.onStatusChanged(QxSdkStatus.QXWZ_STATUS_NULL_APP_KEY.getCode(), QxSdkStatus.QXWZ_STATUS_NULL_APP_KEY.getMessage());
            return false;
        }
        if (StringUtil.isBlank(appSecret)) {
            mRtcmListener.onStatusChanged(QxSdkStatus.QXWZ_STATUS_NULL_APP_SECRET.getCode(), QxSdkStatus.QXWZ_STATUS_NULL_APP_SECRET.getMessage());
            return false;
        }
        if (StringUtil.isBlank(deviceType)) {
            mRtcmListener.onStatusChanged(QxSdkStatus.QXWZ_STATUS_NULL_DEVICE_TYPE.getCode(), QxSdkStatus.QXWZ_STATUS_NULL_DEVICE_TYPE.getMessage());
            return false;
        }

        if (StringUtil.isBlank(deviceId)) {
            mRtcmListener.onStatusChanged(QxSdkStatus.QXWZ_STATUS_NULL_DEVICE_ID.getCode(), QxSdkStatus.QXWZ_STATUS_NULL_DEVICE_ID.getMessage());
            return false;
        }

        if (ObjectUtil.isNull(rtcmType)) {
            mRtcmListener.onStatusChanged(QxSdkStatus.QXWZ_STATUS_NULL_RTCMTYPE.getCode(), QxSdkStatus.QXWZ_STATUS_NULL_RTCMTYPE.getMessage());
            return false;
        }
        return true;
    }

    /**
     * 广播当前开启差分接收状态
     */
    private void broadcastStatus(QxSdkStatus qxSdkStatus) {
        // Null statuses are ignored, and without a listener the status is dropped rather than
        // queued.
        if (ObjectUtil.isNull(qxSdkStatus)) {
            return;
        }
        if (ObjectUtil.nonNull(mRtcmListener)) {
            mRtcmListener.onStatusChanged(qxSdkStatus.getCode(), qxSdkStatus.getMessage());
        }
    }

    /**
     * Copies the SDK's WzRtcmAccount field by field into the QxRtcmAccount type this interface
     * exposes. Returns null when there is no manager or the SDK returns no account.
     */
    private QxRtcmAccount getQxRtcmAccount() {
        QxRtcmAccount qxRtcmAccount = null;
        if (mRtcmManager == null) {
            return qxRtcmAccount;
        }
        WzRtcmAccount account = mRtcmManager.getRtcmAccount();
        if (account != null) {
            qxRtcmAccount = new QxRtcmAccount();
            qxRtcmAccount.setAppkey(account.getWzAppkey());
            qxRtcmAccount.setDeviceID(account.getWzDeviceID());
            qxRtcmAccount.setDeviceType(account.getWzDeviceType());
            qxRtcmAccount.setNtripPassword(account.getWzNtripPassword());
            qxRtcmAccount.setNtripUserName(account.getWzNtripUserName());
            qxRtcmAccount.setServiceType(account.getWzServiceType());
            qxRtcmAccount.setExpireTime(account.getExpireTime());
        }
        return qxRtcmAccount;
    }

}
