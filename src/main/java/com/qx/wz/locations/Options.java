/*
 * Holds the immutable settings that QxLocationSManager.init takes. Options is built through a
 * builder that checks each value at the moment it is set. Context is swapped for its application
 * context. App key, secret and device type must not be blank. The RTCM type and the listener must
 * not be null, and a null looper is ignored. The builder starts with the main looper, RTCM_23 and
 * internal RTCM turned on. Because build itself checks nothing, any value never set stays null in
 * the result.
 */
package com.qx.wz.locations;

import android.content.Context;
import android.os.Looper;

import com.qx.wz.utils.ObjectUtil;
import com.qx.wz.utils.StringUtil;

/**
 * Define options of initial {@link QxLocationSManager}.
 */
@SuppressWarnings("unused")
public final class Options {
    /**
     * Each field is copied once from the builder in the constructor, and there are no setters.
     */
    private final Context context;  //应用上下文,使用applicationContext
    private final String appKey;
    private final String appSecret;
    private final String deviceType;  //设备的类型
    private final QxLocationSListener qxLocationSListener;  //自定义定位事件监听器
    private final Looper looper;
    private final RtcmType rtcmType;  //差分类型
    /**
     * This is true unless the builder turns it off.
     */
    private final boolean isUseInternalRtcm;  //是否使用内置差分

    private Options(Builder builder) {
        context = builder.mContext;
        appKey = builder.mAppKey;
        appSecret = builder.mAppSecret;
        deviceType = builder.mDeviceType;
        isUseInternalRtcm = builder.mIsUseInternalRtcm;
        rtcmType = builder.mRtcmType;
        looper = builder.mLooper;
        qxLocationSListener = builder.mQxLocationSListener;
    }

    /**
     * A builder to help {@link Options} create.
     */
    public static class Builder {
        private Context mContext;
        private String mAppKey;
        private String mAppSecret;
        private String mDeviceType;
        private QxLocationSListener mQxLocationSListener;
        /**
         * Looper.getMainLooper is called when the builder is created, not when build runs.
         */
        private Looper mLooper = Looper.getMainLooper();  //默认使用主线程Looper
        private RtcmType mRtcmType = RtcmType.RTCM_23;  //默认使用rtcm2.3
        private boolean mIsUseInternalRtcm = true;  //默认使用内置差分

        public Builder context(Context context) {
            // The application context is stored instead of the one passed in, so the caller's own
            // context is never kept.
            mContext = ObjectUtil.requireNonNull(context, "context == null").getApplicationContext();
            return this;
        }

        public Builder appKey(String appkey) {
            // Blank values are rejected here, at set time, since build repeats no checks.
            mAppKey = StringUtil.requireNotBlank(appkey, "appKey is blank");
            return this;
        }

        public Builder appSecret(String appSecret) {
            mAppSecret = StringUtil.requireNotBlank(appSecret, "appSecret is blank");
            return this;
        }

        public Builder deviceType(String deviceType) {
            mDeviceType = StringUtil.requireNotBlank(deviceType, "deviceType is blank");
            return this;
        }

        public Builder isUseInternalRtcm(boolean isUseInternalRtcm) {
            mIsUseInternalRtcm = isUseInternalRtcm;
            return this;
        }

        public Builder rtcmType(RtcmType rtcmType) {
            // Null is rejected here, so the RTCM_23 default can only be replaced by another real
            // type.
            mRtcmType = ObjectUtil.requireNonNull(rtcmType, "rtcmType == null");
            return this;
        }

        public Builder looper(Looper looper) {
            // A null looper is skipped silently and keeps the current one, which is the main
            // looper unless set earlier.
            if (ObjectUtil.isNull(looper)) return this;
            mLooper = looper;
            return this;
        }

        public Builder qxLocationSListener(QxLocationSListener qxLocationSListener) {
            // The listener must be non-null once given, but build does not require it to be given
            // at all.
            mQxLocationSListener = ObjectUtil.requireNonNull(qxLocationSListener, "qxLocationSListener == null");
            return this;
        }

        /**
         * Nothing is checked here. A caller who never calls context, appKey, appSecret, deviceType
         * or qxLocationSListener gets null for that value.
         */
        public Options build() {
            return new Options(this);
        }
    }

    public Context getContext() {
        return context;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public QxLocationSListener getQxLocationSListener() {
        return qxLocationSListener;
    }

    public Looper getLooper() {
        return looper;
    }

    public RtcmType getRtcmType() {
        return rtcmType;
    }

    public boolean isUseInternalRtcm() {
        return isUseInternalRtcm;
    }

    @Override
    public String toString() {
        // The secret prints as ****** when set and as null when unset. QxLocationSManager.init
        // logs this string, so the real secret never reaches the log.
        return "Options{" +
                "context=" + context +
                ", appKey='" + appKey + '\'' +
                ", appSecret='" + (appSecret == null ? null : "******") + '\'' +
                ", deviceType='" + deviceType + '\'' +
                ", qxLocationSListener=" + qxLocationSListener +
                ", looper=" + looper +
                ", rtcmType=" + rtcmType +
                ", isUseInternalRtcm=" + isUseInternalRtcm +
                '}';
    }
}
