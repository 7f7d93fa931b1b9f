/*
 * Holds the configuration and lifecycle shared by location providers. A caller fills a Builder,
 * and a subclass's init(Builder) copies the builder fields into the protected m-prefixed fields.
 * DeviceLocationProvider and MockLocationProvider both do this, and both emit results only through
 * the stored LocationCallback. The lifecycle methods requestLocationUpdate, removeLocationUpdate,
 * updateNetState and close then drive the provider. The Builder's self-bounded type parameter lets
 * each setter return the caller's own builder type, so chained calls keep any subclass setters
 * reachable.
 */
package com.qx.wz.magic.datacenter.provider;

import android.content.Context;

import com.qx.wz.utils.ObjectUtil;
import com.qx.wz.utils.StringUtil;

public abstract class AbLocationProvider {

    /**
     * Four distinct int codes, 0 to 3, for network state. updateNetState takes a plain int, so
     * nothing there limits callers to these values.
     */
    public static final int NETWORK_TYPE_UNKNOWN = 0;
    public static final int NETWORK_TYPE_NO_NETWORK = 1;
    public static final int NETWORK_TYPE_WIFI = 2;
    public static final int NETWORK_TYPE_GSM = 3;

    /**
     * 上下文
     */
    protected Context mContext;

    /**
     * 开发者appKey
     */
    protected String mAppKey;

    /**
     * 开发者appSecret
     */
    protected String mAppSecret;

    /**
     * 用户设备Id
     */
    protected String mDeviceId;

    /**
     * 用户设备种类
     */
    protected String mDeviceType;

    /**
     * 串口的路径
     */
    protected String mSerialPath;

    /**
     * 日志文件保存路径
     */
    protected String mLogPath;

    /**
     * 具体SDK定位类型
     */
    protected String mType;

    /**
     * 位置回调
     */
    protected LocationCallback mLocationCallback;

    /**
     * Protected, so only subclasses construct providers; both subclasses here hide their own
     * constructor behind a getInstance singleton.
     */
    protected AbLocationProvider() {
    }

    /**
     * SDK初始化
     * @param builder 配置参数
     */
    public abstract void init(Builder builder);

    /**
     * 请求位置信息更新
     */
    public abstract void requestLocationUpdate();

    /**
     * 移除位置信息更新
     */
    public abstract void removeLocationUpdate();

    /**
     * 更新网络连接状态
     */
    public abstract void updateNetState(int state);

    /**
     * 销毁资源
     */
    public abstract void close();


    /**
     * 定位选项
     * 
     * @param <T> this type
     */
    public static class Builder<T extends Builder> {

        /**
         * Each field stays null until its setter is called, and init copies these fields as they
         * are, so unset options reach the provider as null.
         */
        protected Context context;
        protected String appKey;
        protected String appSecret;
        protected String deviceId;
        protected String deviceType;
        protected String serialPath;
        protected String logPath;
        protected String type;
        protected LocationCallback locationCallback;

        /**
         * 设置上下文
         * 
         * @param context 上下文
         * @return this
         */
        public T context(Context context) {
            // Only context, appKey, appSecret and deviceType go through a require-check; the other
            // setters store whatever they get, including null.
            this.context = ObjectUtil.requireNonNull(context, "context == null");
            // An unchecked cast to the self type, which is what lets a subclass builder chain its
            // own setters after these.
            return (T) this;
        }

        /**
         * 设置 appKey
         * 
         * @param appKey 开发者app在开发者中心分配的key
         * @return this
         */
        public T appKey(String appKey) {
            // The value stored is the one returned by StringUtil.requireNotBlank, checked against
            // the "appKey is blank" message.
            this.appKey = StringUtil.requireNotBlank(appKey, "appKey is blank");
            return (T) this;
        }

        /**
         * 设置 appSecret
         * 
         * @param appSecret 开发者app在开发者中心分配的秘钥
         * @return this
         */
        public T appSecret(String appSecret) {
            this.appSecret = StringUtil.requireNotBlank(appSecret, "appSecret is blank");
            return (T) this;
        }

        /**
         * 设置设备ID
         * 
         * @param deviceId 用户设备ID;
         * @return this
         */
        public T deviceId(String deviceId) {
            // Unlike deviceType, deviceId is stored unchecked and may be null or blank.
            this.deviceId = deviceId;
            return (T) this;
        }

        /**
         * 设置设备类型
         * 
         * @param deviceType 用户设备型号;
         * @return this
         */
        public T deviceType(String deviceType) {
            // deviceType must pass the same not-blank check as appKey and appSecret.
            this.deviceType = StringUtil.requireNotBlank(deviceType, "deviceType is blank");
            return (T) this;
        }

        /**
         * 串口定位设置的串口
         */
        public T serialPath(String serialPath) {
            // A null or blank path leaves the provider free to treat it as unset;
            // DeviceLocationProvider then takes its USB branch instead of the internal serial one.
            this.serialPath = serialPath;
            return (T) this;
        }

        /**
         * 日志保存路径
         */
        public T logPath(String logPath) {
            this.logPath = logPath;
            return (T) this;
        }

        /**
         * 设置类型
         */
        public T type(String type) {
            this.type = type;
            return (T) this;
        }

        /**
         * 设置位置信息回调
         */
        public T locationCallback(LocationCallback locationCallback) {
            // Callback stored unchecked; providers test it for null before each use.
            this.locationCallback = locationCallback;
            return (T) this;
        }
    }

    @Override
    public String toString() {
        // Builds a one-line dump of the copied configuration; mContext appears through its own
        // toString, and mLocationCallback is not printed.
        return "AbLocationProvider{" +
                "mContext=" + mContext +
                ", mAppKey='" + mAppKey + '\'' +
                ", mAppSecret='" + mAppSecret + '\'' +
                ", mDeviceId='" + mDeviceId + '\'' +
                ", mDeviceType='" + mDeviceType + '\'' +
                ", mSerialPath='" + mSerialPath + '\'' +
                ", mLogPath='" + mLogPath + '\'' +
                ", mType='" + mType + '\'' +
                '}';
    }
}
