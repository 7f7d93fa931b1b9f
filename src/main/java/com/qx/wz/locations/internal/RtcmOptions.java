/*
 * Immutable bundle of the values RealRtcm needs to open a correction stream: context, app
 * credentials, device identity, RTCM type and the listener for data and status. Values are
 * gathered on the nested Builder and copied into final fields by build. The builder does no
 * validation, so null or blank values pass through and are rejected later by
 * RealRtcm.checkOptions, which reports them to the listener.
 */
package com.qx.wz.locations.internal;

import android.content.Context;

import com.qx.wz.locations.RtcmType;

/**
 * 包含开启差分所需要的必要参数
 */
final class RtcmOptions {
    private final Context context;
    private final String appKey;
    private final String appSecret;
    private final String deviceType;
    private final String deviceId;
    private final RtcmListener wzRtcmListener;
    private final RtcmType rtcmType;


    /**
     * Copies the builder's current values, so changes made to the builder after build do not
     * affect this object; one builder can produce several independent snapshots.
     */
    private RtcmOptions(Builder builder) {
        this.context = builder.mContext;
        this.appKey = builder.mAppKey;
        this.appSecret = builder.mAppSecret;
        this.deviceType = builder.mDeviceType;
        this.deviceId = builder.mDeviceId;
        this.rtcmType = builder.mRtcmType;
        wzRtcmListener = builder.mWzRtcmListener;
    }

    /**
     * Every setter returns this for chaining and may be called in any order or more than once; for
     * every field except context, the last call wins.
     */
    public static class Builder {
        private Context mContext;
        private String mAppKey;
        private String mAppSecret;
        private String mDeviceType;
        private String mDeviceId;
        private RtcmListener mWzRtcmListener;
        private RtcmType mRtcmType;

        /***
         * 设置context
         * @param context 上下文
         * @return Builder
         */
        public Builder context(Context context) {
            // A null context is ignored and keeps any earlier value; a non-null one is replaced by
            // its application context, so the stored reference is the application-wide context
            // rather than the one passed in.
            if (context != null) {
                mContext = context.getApplicationContext();
            }
            return this;
        }

        /**
         * 设置AppKey
         *
         * @param appKey AppKey
         * @return Builder
         */
        public Builder appKey(String appKey) {
            this.mAppKey = appKey;
            return this;
        }

        /**
         * 设置AppSecret
         *
         * @param appSecret AppSecret
         * @return Builder
         */
        public Builder appSecret(String appSecret) {
            this.mAppSecret = appSecret;
            return this;
        }

        /**
         * 设置DeviceType
         *
         * @param deviceType DeviceType
         * @return Builder
         */
        public Builder deviceType(String deviceType) {
            this.mDeviceType = deviceType;
            return this;
        }

        /**
         * 设置DeviceId
         *
         * @param deviceId DeviceId
         * @return Builder
         */
        public Builder deviceId(String deviceId) {

            this.mDeviceId = deviceId;

            return this;
        }

        /**
         * 设置RtcmType
         *
         * @param rtcmType RtcmType
         * @return Builder
         */
        public Builder rtcmType(RtcmType rtcmType) {
            mRtcmType = rtcmType;

            return this;
        }

        /**
         * 设置RtcmListener
         *
         * @param rtcmListener rtcmListener
         * @return Builder
         */
        public Builder rtcmListener(RtcmListener rtcmListener) {
            this.mWzRtcmListener = rtcmListener;
            return this;
        }

        /**
         * No required field is enforced here; missing values surface only when the options are
         * passed to RealRtcm.startRtcm.
         */
        public RtcmOptions build() {
            return new RtcmOptions(this);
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

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Returns the listener that RealRtcm stores as its callback target on each start, including
     * starts that fail validation.
     */
    public RtcmListener getRtcmListener() {
        return wzRtcmListener;
    }

    public RtcmType getRtcmType() {
        return rtcmType;
    }

    @Override
    public String toString() {
        // appSecret is masked so that logged options do not leak it
        return "RtcmOptions{" +
                "context=" + context +
                ", appKey='" + appKey + '\'' +
                ", appSecret='" + (appSecret == null ? null : "***") + '\'' +
                ", deviceType='" + deviceType + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", wzRtcmListener=" + wzRtcmListener +
                ", rtcmType=" + rtcmType +
                '}';
    }

}
