/*
 * Holds the settings handed to QxLocationManager.init and builds them through a nested Builder.
 * Each Builder setter stores one value and returns the same Builder for chaining. Context, appKey,
 * appSecret, deviceType, deviceId and provider go through ObjectUtil.requireNonNull or
 * StringUtil.requireNotBlank, and the value returned is what gets stored; serialPath, logPath and
 * type are stored as given. build() copies every Builder field into a new Options and newBuilder()
 * copies them back, so a caller can derive a changed copy and leave the original as it was.
 * Options has no setters, so a built instance keeps its values.
 */
package com.qx.wz.magic.location;

import android.content.Context;

import com.qx.wz.utils.ObjectUtil;
import com.qx.wz.utils.StringUtil;

/**
 * Options for initialization of {@link QxLocationManager}.
 */
public final class Options {
    /**
     * Mirrors the Builder's fields one for one; these are assigned only in the constructor.
     */
    private Context mContext;
    private String mAppKey;
    private String mAppSecret;
    private String mDeviceType;
    private String mDeviceId;
    private String mSerialPath;
    private String mProvider;
    private String mLogPath;
    private String mType;

    /**
     * Copies the Builder's values at build time, so later Builder calls do not reach an Options
     * that is already built.
     */
    private Options(Builder builder) {
        this.mContext = builder.mContext;
        this.mAppKey = builder.mAppKey;
        this.mAppSecret = builder.mAppSecret;
        this.mDeviceType = builder.mDeviceType;
        this.mDeviceId = builder.mDeviceId;
        this.mSerialPath = builder.mSerialPath;
        this.mLogPath = builder.mLogPath;
        this.mType = builder.mType;
        this.mProvider = builder.mProvider;
    }

    /**
     * Example: opts.newBuilder().logPath(p).build() gives a second Options equal to opts except
     * for the log path, and opts keeps its old path.
     */
    public Builder newBuilder() {
        return new Builder(this);
    }

    public static class Builder {
        private Context mContext;
        private String mAppKey;
        private String mAppSecret;
        private String mDeviceType;
        private String mDeviceId;
        private String mSerialPath;
        private String mLogPath;
        private String mType;
        /**
         * Starts as DEVICE_PROVIDER, so an Options built without calling provider() still passes
         * the provider check in QxLocationManager.
         */
        private String mProvider = QxLocationManager.DEVICE_PROVIDER;

        public Builder() {}

        /**
         * Copies all nine fields, the provider included, so the copy keeps the chosen provider
         * instead of falling back to the default.
         */
        public Builder(Options options) {
            this.mContext = options.mContext;
            this.mAppKey = options.mAppKey;
            this.mAppSecret = options.mAppSecret;
            this.mDeviceType = options.mDeviceType;
            this.mDeviceId = options.mDeviceId;
            this.mProvider = options.mProvider;
            this.mSerialPath = options.mSerialPath;
            this.mLogPath = options.mLogPath;
            this.mType = options.mType;

        }
        /**
         * Set context; its application context is kept.
         */
        public Builder context(Context context) {
            // Keeping the application context rather than the one passed in stops an Activity from
            // being held by these options and by the long-lived manager.
            mContext = ObjectUtil.requireNonNull(context, "context == null").getApplicationContext();
            return this;
        }

        /**
         * Set AppKey.
         */
        public Builder appKey(String appKey) {
            mAppKey = StringUtil.requireNotBlank(appKey, "appKey is blank");
            return this;
        }

        /**
         * Set AppSecret.
         */
        public Builder appSecret(String appSecret) {
            mAppSecret = StringUtil.requireNotBlank(appSecret, "appSecret is blank");
            return this;
        }

        /**
         * Set DeviceType.
         */
        public Builder deviceType(String deviceType) {
            mDeviceType = StringUtil.requireNotBlank(deviceType, "deviceType is blank");
            return this;
        }

        /**
         * Set deviceId.
         */
        public Builder deviceId(String deviceId) {
            mDeviceId = StringUtil.requireNotBlank(deviceId, "deviceId is blank");
            return this;
        }

        /**
         * Set serial port path.
         */
        public Builder serialPath(String serialPath) {
            // No check here: a null or blank serial path is stored as given. The same holds for
            // logPath and type.
            mSerialPath = serialPath;
            return this;
        }

        /**
         * Set log path for debugging.
         */
        public Builder logPath(String logPath) {
            mLogPath = logPath;
            return this;
        }

        /**
         * Set module type of QXGLP or not QXGLP.
         */
        public Builder type(String type) {
            // doInit compares this with TYPE_GLP by exact string equality, so any other value,
            // null included, means not QXGLP.
            mType = type;
            return this;
        }

        /**
         * Set ServiceProvider which can be
         * {@link QxLocationManager#DEVICE_PROVIDER}, {@link QxLocationManager#GPS_PROVIDER}
         * or {@link QxLocationManager#MOCK_PROVIDER}.
         * Default is set to {@link QxLocationManager#DEVICE_PROVIDER}.
         */
        public Builder provider(String provider) {
            // Only the blank check happens here. Whether the value is one of the three providers
            // is checked later, by QxLocationManager.checkOptions on its worker thread.
            mProvider = StringUtil.requireNotBlank(provider, "provider is blank");
            return this;
        }

        /**
         * Generate the Options from the values set on this builder.
         */
        public Options build() {
            // No field is required at this point; every field left unset stays null, except
            // provider.
            return new Options(this);
        }
    }

    /**
     * @return context.
     */
    public Context getContext() {
        return mContext;
    }

    /**
     * @return appKey.
     */
    public String getAppKey() {
        return mAppKey;
    }

    /**
     * @return appSecret.
     */
    public String getAppSecret() {
        return mAppSecret;
    }

    /**
     * @return deviceType.
     */
    public String getDeviceType() {
        return mDeviceType;
    }

    /**
     * @return deviceId.
     */
    public String getDeviceId() {
        return mDeviceId;
    }

    public String getSerialPath() {
        return mSerialPath;
    }

    public String getProvider() {
        return mProvider;
    }

    /**
     * @return log path for debugging.
     */
    public String getLogPath() {
        return mLogPath;
    }

    /**
     * @return module type of QXGLP or not QXGLP.
     */

    public String getType() {
        return mType;
    }

    /**
     * A null secret prints as null and any set secret prints as six asterisks, so the log shows
     * whether a secret was given without showing its value.
     */
    @Override
    public String toString() {
        // the secret is masked because this text is written to the logs
        return "Options{" +
                "mContext=" + mContext +
                ", mAppKey='" + mAppKey + '\'' +
                ", mAppSecret='" + (mAppSecret == null ? null : "******") + '\'' +
                ", mDeviceType='" + mDeviceType + '\'' +
                ", mDeviceId='" + mDeviceId + '\'' +
                ", mProvider='" + mProvider + '\'' +
                ", mSerialPath='" + mSerialPath + '\'' +
                ", mLogPath='" + mLogPath + '\'' +
                ", mType='" + mType + '\'' +
                '}';
    }
}
