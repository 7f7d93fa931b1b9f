/*
 * Connects a GNSS receiver, reached over an internal serial port or USB, to native positioning
 * libraries through JNI. init copies the builder configuration and sets up QxLocationSManager with
 * a device adapter and a status listener. It then calls native init with a socket folder and a log
 * folder. Device connect and disconnect statuses start and stop the native engine, and raw device
 * bytes are injected into it. The native side's results come back through the private report
 * methods, which log them and forward them to mLocationCallback. Call init before
 * requestLocationUpdate; close shuts the manager before native cleanUp.
 */
package com.qx.wz.magic.datacenter.provider;

import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.qx.wz.bizutils.BLog;
import com.qx.wz.bizutils.CloudLogUtil;
import com.qx.wz.common.bean.QxLocation;
import com.qx.wz.common.code.QxSdkStatus;
import com.qx.wz.common.code.SoStatus;
import com.qx.wz.common.config.Config;
import com.qx.wz.deviceadapter.internalserial.InternalSerialAdapter;
import com.qx.wz.deviceadapter.usb.UsbDeviceAdapter;
import com.qx.wz.deviceadapter.usb.UsbDeviceOption;
import com.qx.wz.locations.Options;
import com.qx.wz.locations.QxLocationSListener;
import com.qx.wz.locations.QxLocationSManager;
import com.qx.wz.logger.Logger;
import com.qx.wz.magic.BuildConfig;
import com.qx.wz.magic.location.QxLocationManager;
import com.qx.wz.magic.util.SdkUtil;
import com.qx.wz.utils.FileUtil;
import com.qx.wz.utils.ObjectUtil;
import com.qx.wz.utils.StringUtil;

import java.io.File;
import java.util.Arrays;

/**
 * 设备位置提供者
 */

public final class DeviceLocationProvider extends AbLocationProvider {

    static final String TAG = "DeviceLocationProvider";

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile DeviceLocationProvider sInstance = null;

    /**
     * 加载 jni 库
     */
    static {
        // Each library loads in its own try, so one failure does not stop the others. Throwable is
        // caught because a failed load raises UnsatisfiedLinkError, an Error, and the failure is
        // only logged under code 71200. A later call to a native method whose library did not load
        // throws UnsatisfiedLinkError at that point.
        try {
            System.loadLibrary("asdk_jni");
        } catch (Throwable e) {
            CloudLogUtil.saveOnlyOneException("71200", e);
            BLog.e("71200", e.toString());
            Log.w(TAG, "asdk_jni.so is not exist,or loadLibrary fail! \n"
                    + e.getMessage());
        }
        try {
            System.loadLibrary("qxinertial");
        } catch (Throwable e) {
            CloudLogUtil.saveOnlyOneException("71200", e);
            BLog.e("71200", e.toString());
            Log.w(TAG, "qxinertial.so is not exist,or loadLibrary fail! \n"
                    + e.getMessage());
        }
        try {
            System.loadLibrary("qxrtk_hal");
        } catch (Throwable e) {
            CloudLogUtil.saveOnlyOneException("71200", e);
            BLog.e("71200", e.toString());
            Log.w(TAG, "qxrtk_hal.so is not exist,or loadLibrary fail! \n"
                    + e.getMessage());
        }
        try {
            System.loadLibrary("InertialAlgo");
        } catch (Throwable e) {
            CloudLogUtil.saveOnlyOneException("71200", e);
            BLog.e("71200", e.toString());
            Log.w(TAG, "InertialAlgo.so is not exist,or loadLibrary fail! \n"
                    + e.getMessage());
        }
    }

    /**
     * jni接口：初始化
     *
     * @param appkey     开发者app在开发者中心分配的key
     * @param appSecret  开发者app在开发者中心分配的秘钥
     * @param deviceId   用户设备ID
     * @param deviceType 用户设备型号
     * @param log_path   socket 路径和日志输出路径
     * @param logEnable  是否输出 jni 日志
     */
    private native void init(String appkey, String appSecret,
                             String deviceId, String deviceType,
                             String[] log_path, boolean logEnable);

    /**
     * JNI 接口：用于设置日志配置
     *
     * @param output_enable 是否日志输出
     * @param log_path      日志输出文件路径
     */
    private native void setLogConfig(boolean output_enable, String log_path);

    /**
     * jni接口：启动
     */
    private native void start();

    /**
     * jni接口：把GNSS数据注入
     *
     * @param data   设备上报的数据
     * @param length 数据的长度
     */
    private native void injectGnssData(byte[] data, int length);

    /**
     * jni接口：更新网络状态
     *
     * @param connStatus 网络状态
     */
    private native void updateConnStatus(int connStatus);

    /**
     * jni接口：停止
     */
    private native void stop();

    /**
     * jni接口：清理
     */
    private native void cleanUp();

    /**
     * jni接口：回调位置
     *
     * @param confidence 0：confidence_flag 1-3：confidence_68 4-6：confidence_95 7-9：confidence_99
     * @param flag       标志位
     * @param latitude   纬度
     * @param longitude  经度
     * @param altitude   海拔高度
     * @param speed      速度
     * @param bearing    方向
     * @param accuracy   精度
     * @param timestamp  时间戳
     */
    private void reportLocation(float[] confidence,
                                int flag, double latitude, double longitude, double altitude,
                                float speed, float bearing, float accuracy, long timestamp) {

        // Logs the raw values before conversion; building and delivering the QxLocation happens in
        // handleNativeLocation.
        CloudLogUtil.saveOnlyOne("11306", "flag:" + flag + " latitude: "
                + latitude + " longitude: " + longitude + " altitude: " + altitude + " speed: "
                + speed + " bearing: " + bearing + " accuracy: " + accuracy + " timestamp: " + timestamp);
        BLog.e("11306", "reportLocation: flag:" + flag + " latitude: "
                + latitude + " longitude: " + longitude + " altitude: " + altitude + " speed: "
                + speed + " bearing: " + bearing + " accuracy: " + accuracy + " timestamp: " + timestamp);
        // The argument order changes here: confidence moves from first to last to match
        // handleNativeLocation.
        handleNativeLocation(flag, latitude, longitude, altitude,
                speed, bearing, accuracy, timestamp,confidence);
    }

    /**
     * 报告nmea数据
     */
    private void reportNmea(String nmea) {
        CloudLogUtil.saveOnlyOne("11308", "nmea: " + nmea);
        BLog.e("11308", "nmea: " + nmea);
        // With no callback set, the NMEA sentence is only logged.
        if (ObjectUtil.nonNull(mLocationCallback)) {
            mLocationCallback.onNmeaChanged(nmea);
        }
    }

    /**
     * native 层上报过来的状态
     */
    private void reportStatus(int status) {
        CloudLogUtil.saveOnlyOne("11309", "status: " + status);
        BLog.e("11309", "status: " + status);
        // Status 0 is logged but never forwarded; any other code is turned into text with
        // SoStatus.getMessageByCode before reaching the callback.
        if (ObjectUtil.nonNull(mLocationCallback) && status != 0) {
            String description = SoStatus.getMessageByCode(status);
            mLocationCallback.onStatusChanged(status, description);
        }
    }

    /**
     * 上报的设备Id
     */
    private void reportDeviceId(String deviceId) {
        CloudLogUtil.saveOnlyOne("11310", "deviceId: " + deviceId);
        BLog.e("11310", "deviceId: " + deviceId);
        // Device id from the native side goes to the callback as is, without replacing mDeviceId.
        if (ObjectUtil.nonNull(mLocationCallback)) {
            mLocationCallback.onDeviceIdReceived(deviceId);
        }
    }

    private DeviceLocationProvider() {
    }

    /**
     * Lazy singleton; the second null check inside the lock stops two racing threads that both saw
     * null from creating two instances.
     */
    public static DeviceLocationProvider getInstance() {
        if (null == sInstance) {
            synchronized (DeviceLocationProvider.class) {
                if (null == sInstance) {
                    sInstance = new DeviceLocationProvider();
                }
            }
        }

        return sInstance;
    }

    /**
     * 设备定位的回调，包括设备连接状态回调和设备发送的数据回调
     */
    private final class LocationSListener implements QxLocationSListener {
        @Override
        public void onStatusChanged(int status, String extras) {
            // Every manager status reaches the callback first, whether or not it also changes the
            // native engine's state below.
            if (ObjectUtil.nonNull(mLocationCallback)) {
                mLocationCallback.onStatusChanged(status, extras);
            }

            // Device connection drives the native engine: a connect-success status calls native
            // start() and a disconnect status calls stop(). Other codes are only forwarded.
            if (status == QxSdkStatus.QXWZ_STATUS_DEVICE_CONNECT_SUCESS.getCode()) {
                start();
            } else if (status == QxSdkStatus.QXWZ_STATUS_DEVICE_DISCONNECT.getCode()) {
                stop();
            }
        }

        /**
         * Left empty; locations given to the callback are built in handleNativeLocation from
         * native reports, not from this manager callback.
         */
        @Override
        public void onLocationChanged(QxLocation qxLocation) {
        }

        @Override
        public void onDeviceDataChanged(byte[] bytes) {
            // The whole received chunk goes to the native side with its own length; the bytes are
            // not parsed or buffered in Java.
            injectGnssData(bytes, bytes.length);
            CloudLogUtil.saveOnlyOne("11304", "data: " + bytes + " data.length: " + bytes.length);
            BLog.e("11304", "data: " + bytes + " data.length: " + bytes.length);
        }
    }

    @Override
    public void init(Builder builder) {

        // Builder fields are copied before any setup because initDevice and initJni read only the
        // m-fields.
        mContext = builder.context;
        mAppKey = builder.appKey;
        mAppSecret = builder.appSecret;
        mDeviceId = builder.deviceId;
        mDeviceType = builder.deviceType;
        mSerialPath = builder.serialPath;
        mLogPath = builder.logPath;
        mType = builder.type;
        mLocationCallback = builder.locationCallback;

        CloudLogUtil.saveAlways("11300", null);
        BLog.e("11300", "DeviceLocationProvider init");
        // Order matters: the device manager and adapter are configured first, then the native
        // library is initialised with the same keys and the folder paths.
        initDevice();
        initJni();
    }


    private void initDevice() {

        Log.w("qxsdk", "initDevice, mSerialPath:" + mSerialPath +
                " module:" + BuildConfig.module + " ic:" + BuildConfig.ic +
                " sIsQxGlp: " + Config.sIsQxGlp);
        // A blank serial path selects the USB adapter; any other path selects the internal serial
        // adapter with that path.
        if (StringUtil.isBlank(mSerialPath)) {
            initForUSBDevice();
            return;
        } else {
            initForInternalSerial();
            return;
        }
    }

    /**
     * 走内部使用的串口的时候 初始化
     */
    private void initForInternalSerial() {
        CloudLogUtil.saveAlways("11301", null);
        // For the internal port only the serial path is given, with a disconnect time of 0 and no
        // baud rates set, unlike the USB branch.
        UsbDeviceOption usbDeviceOption = new UsbDeviceOption.Builder()
                .context(mContext)
                .module(BuildConfig.module)
                .ic(BuildConfig.ic)
                .serialPath(mSerialPath)
                .disconnectTime(0L)
                .build();

        //初始化SDK模块
        Options options = new Options.Builder()
                .context(mContext)
                .appKey(mAppKey)
                .appSecret(mAppSecret)
                .deviceType(mDeviceType)
                .isUseInternalRtcm(false)
                .looper(Looper.myLooper())
                .qxLocationSListener(new LocationSListener())
                .build();
        // The options carry Looper.myLooper(), which is null when init runs on a thread without a
        // looper. The manager is initialised before the adapter is attached.
        QxLocationSManager.getInstance().init(options);

        //初始化设备(内部串口)
        InternalSerialAdapter deviceAdapter = new InternalSerialAdapter(usbDeviceOption);
        QxLocationSManager.getInstance().setDeviceAdapter(deviceAdapter);
    }

    /**
     * 走USB定位的时候初始化
     */
    private void initForUSBDevice() {
        CloudLogUtil.saveAlways("11301", null);
        // USB option: default baud rate 9600, real baud rate 115200, and disconnect time 10, with
        // no serial path.
        UsbDeviceOption usbDeviceOption = new UsbDeviceOption.Builder()
                .context(mContext)
                .defaultBaudRate(9600)
                .realBaudRate(115200)
                .module(BuildConfig.module)
                .ic(BuildConfig.ic)
                .disconnectTime(10L)
                .build();

        //初始化SDK模块
        Options options = new Options.Builder()
                .context(mContext)
                .appKey(mAppKey)
                .appSecret(mAppSecret)
                .deviceType(mDeviceType)
                .isUseInternalRtcm(false)
                .looper(Looper.myLooper())
                .qxLocationSListener(new LocationSListener())
                .build();
        QxLocationSManager.getInstance().init(options);

        //初始化设备
        UsbDeviceAdapter usbDeviceAdapter = new UsbDeviceAdapter(usbDeviceOption);
        QxLocationSManager.getInstance().setDeviceAdapter(usbDeviceAdapter);
    }

    /**
     * 初始化 native 层的 so
     */
    private void initJni() {
        // The array is null when folder creation failed in getFolderPathForSo; that null is passed
        // straight to native init.
        String[] filePathForSo = getFolderPathForSo();
        // JNI logging follows BuildConfig.DEBUG, so only debug builds enable it.
        init(mAppKey, mAppSecret, mDeviceId, mDeviceType,
                filePathForSo, BuildConfig.DEBUG);

        // The same values are logged to both sinks, the app secret excluded.
        CloudLogUtil.saveAlways("11302", "mAppKey: " + mAppKey
                + " mDeviceId: " + mDeviceId
                + " mDeviceType: " + mDeviceType + " filePathForSo: "
                + Arrays.toString(filePathForSo) + " enableJniLog: " + BuildConfig.DEBUG);
        BLog.e("11302", "initJni mAppKey: " + mAppKey
                + " mDeviceId: " + mDeviceId
                + " mDeviceType: " + mDeviceType + " filePathForSo: "
                + Arrays.toString(filePathForSo) + " enableJniLog: " + BuildConfig.DEBUG);
    }

    /**
     * Jni 库依赖的 socket 路径 和 日志输出路径
     */
    private String[] getFolderPathForSo() {

        // Subfolder name used under both the cache folder and, in the Glp case, the data
        // directory.
        String fileName = ".magic";
        String logPath = "";
        String dataDir = "";

        String[] filePathForSo = new String[2];

        // With Config.sIsQxGlp the cache folder is built by hand from the process name under
        // /data/data; otherwise it is the app's own Context.getCacheDir().
        if (Config.sIsQxGlp) {
            String packageName = mContext.getApplicationInfo().processName;
            dataDir = "/data/data/" + packageName + "/cache";
        } else {
            dataDir = mContext.getCacheDir().getPath();
        }

        // The trailing separator is kept. For example, a cache folder of /data/user/0/app/cache
        // gives /data/user/0/app/cache/.magic/.
        String socketPath = dataDir + File.separator + fileName + File.separator;

        // Log folder priority: a non-blank mLogPath, honoured only in debug builds; then the data
        // directory plus /.magic under Glp; otherwise SdkUtil.LOG_PATH.
        if (!StringUtil.isBlank(mLogPath) && (BuildConfig.DEBUG)) {
            logPath = mLogPath;
        } else if (Config.sIsQxGlp) {
            logPath = Environment.getDataDirectory().getPath()
                    + File.separator + fileName;
        } else {
            logPath = SdkUtil.LOG_PATH;
        }

        // Creates whichever folder is missing. Any exception aborts with null rather than a
        // half-filled array.
        try {
            File files = new File(socketPath);
            if (!files.exists()) {
                FileUtil.createFolder(socketPath);
            }
            files = new File(logPath);
            if (!files.exists()) {
                FileUtil.createFolder(logPath);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("getFolderPathForSo Fail! \n " + e.toString());
            return null;
        }

        // Index 0 is the socket folder and index 1 the log folder, the order given in the native
        // init doc.
        filePathForSo[0] = socketPath;
        filePathForSo[1] = logPath;

        return filePathForSo;
    }

    @Override
    public void requestLocationUpdate() {
        CloudLogUtil.saveAlways("11303", null);
        BLog.e("11303", "DeviceLocationProvider requestLocationUpdate");
        // Only connects the device manager. The native engine starts later, when the listener sees
        // the connect-success status.
        QxLocationSManager.getInstance().connect();
    }

    @Override
    public void removeLocationUpdate() {
        CloudLogUtil.saveAlways("11311", null);
        BLog.e("11311", "removeLocationUpdate");
        Logger.e("DeviceLocationProvider removeLocationUpdate");
        // Disconnects the manager; native stop() runs only if the listener then receives the
        // disconnect status.
        QxLocationSManager.getInstance().disconnect();
    }

    @Override
    public void updateNetState(int state) {
        // The state is passed to the native side unchecked, then logged.
        updateConnStatus(state);
        CloudLogUtil.saveAlways("11305", "netState: " + state);
        BLog.e("11305", "netState: " + state);
    }

    @Override
    public void close() {
        CloudLogUtil.saveAlways("11312", null);
        BLog.e("11312", "close");
        // The Java manager is closed before the native side is cleaned up.
        QxLocationSManager.getInstance().close();
        cleanUp();
    }


    /**
     * 处理 native 层返回的位置
     */
    private void handleNativeLocation(int flag, double latitude, double longitude, double altitude,
                                      float speed, float bearing, float accuracy, long timestamp, float[] confidence) {
        // Without a callback no QxLocation is built, so nothing is delivered; the values were
        // already logged in reportLocation.
        if (ObjectUtil.isNull(mLocationCallback)) {
            return;
        }
        QxLocation location = new QxLocation(QxLocationManager.DEVICE_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAltitude(altitude);
        location.setSpeed(speed);
        location.setBearing(bearing);
        location.setAccuracy(accuracy);
        /**这两个时间设置成接收到定位信息的时间*/
        location.setTime(System.currentTimeMillis());
        // The native timestamp argument is not stored on the location; both times come from this
        // device's clocks at the moment of delivery.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        Bundle extra = new Bundle();
        extra.putInt(QxLocation.EXTRA_FLAG, flag);
        Log.w(TAG, "handleNativeLocation confidence: " + confidence);
        if (confidence != null) {
            Log.w(TAG, "handleNativeLocation confidence.length: " + confidence.length);
        }
        // Ten floats are needed: index 0 is the confidence flag, and 1 to 3, 4 to 6 and 7 to 9
        // form the 68, 95 and 99 percent triples. Any element past index 9 is ignored. For
        // example, {2.9, a, b, c, ...} stores flag 2, since the cast truncates.
        if (confidence != null && confidence.length >= 10) {
            extra.putInt(QxLocation.CONFIDENCE_FLAG, (int) confidence[0]);
            float[] confidence_68 = {confidence[1], confidence[2], confidence[3]};
            extra.putFloatArray(QxLocation.CONFIDENCE_68, confidence_68);
            float[] confidence_95 = {confidence[4], confidence[5], confidence[6]};
            extra.putFloatArray(QxLocation.CONFIDENCE_95, confidence_95);
            float[] confidence_99 = {confidence[7], confidence[8], confidence[9]};
            extra.putFloatArray(QxLocation.CONFIDENCE_99, confidence_99);
        } else {
            // A null or shorter array gives flag 0 and zero triples; the one zero array is shared
            // by all three keys.
            float[] defaultConfidence = {0, 0, 0};
            extra.putInt(QxLocation.CONFIDENCE_FLAG, 0);
            extra.putFloatArray(QxLocation.CONFIDENCE_68, defaultConfidence);
            extra.putFloatArray(QxLocation.CONFIDENCE_95, defaultConfidence);
            extra.putFloatArray(QxLocation.CONFIDENCE_99, defaultConfidence);
        }
        location.setExtras(extra);
        // The callback runs on whichever thread called reportLocation.
        mLocationCallback.onLocationChanged(location);
        CloudLogUtil.saveOnlyOne("11307", "qxLocation: " + location);
        BLog.e("11307", "qxLocation: " + location);
    }
}
