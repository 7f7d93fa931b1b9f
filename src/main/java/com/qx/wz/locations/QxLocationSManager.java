package com.qx.wz.locations;

import com.qx.wz.bizutils.BLog;
import com.qx.wz.bizutils.CloudLogUtil;
import com.qx.wz.common.bean.QxRtcmAccount;
import com.qx.wz.deviceadapter.DeviceAdapter;
import com.qx.wz.locations.internal.ManagerService;

/**
 * Define qx function manager.
 */
public final class QxLocationSManager {
    //对外的唯一实例
    private static volatile QxLocationSManager sInstance;

    //ManagerService单例
    private static volatile ManagerService mManagerService;

    /**
     * Returns the singleton instance of {@link QxLocationSManager}.
     *
     * @return The default {@link QxLocationSManager}.
     */
    public static QxLocationSManager getInstance() {
        // Double-checked locking. The volatile field makes other threads see a fully constructed
        // instance.
        if (sInstance == null) {
            synchronized (QxLocationSManager.class) {
                if (sInstance == null) {
                    sInstance = new QxLocationSManager();
                }
            }
        }
        return sInstance;
    }

    private QxLocationSManager() {
        // Replaces the static service on every construction, so the first getInstance() after
        // close() gets a fresh ManagerService.
        mManagerService = new ManagerService();
    }

    /**
     * 必要的参数注入对象，做初始化操作
     *
     * @param options the initial options
     */
    public void init(Options options) {
        // Logged through Options.toString, which masks appSecret.
        CloudLogUtil.saveAlways("10000", "options: " + options);
        BLog.e("10000", "options: " + options);
        if (mManagerService != null){
            mManagerService.init(options);
        }
    }

    /**
     * Sets the device adapter.
     *
     * @param deviceAdapter the device adapter
     */
    public void setDeviceAdapter(DeviceAdapter deviceAdapter) {
        CloudLogUtil.saveAlways("10001", "deviceAdapter: " + deviceAdapter);
        BLog.e("10001", "deviceAdapter: " + deviceAdapter);
        if (mManagerService != null) {
            mManagerService.setDeviceAdapter(deviceAdapter);
        }
    }

    public DeviceAdapter getDeviceAdapter() {
        if (mManagerService != null) {
            return mManagerService.getDeviceAdapter();
        }
        return null;
    }


    /**
     * Obtain an rtcm account,which is used to login internal ntrip server.
     *
     * @return An rtcm account, or null if there is none.
     */
    public QxRtcmAccount getRtcmAccount() {
        if (mManagerService != null)     return mManagerService.getRtcmAccount();
        return null;
    }


    /**
     * 告知rtcm服务器本台设备的id
     *
     * @param deviceId usb设备的sn
     */
    public void setDeviceId(String deviceId) {
        CloudLogUtil.saveAlways("10005", "deviceId: " + deviceId);
        BLog.e("10005", "deviceId: " + deviceId);
        if (mManagerService != null) {
            mManagerService.setDeviceId(deviceId);
        }
    }


    /**
     * Passes a GGA sentence to the manager service.
     */
    public void sendGga(String gga) {
        // Logged with saveOnlyOne, unlike the saveAlways calls used elsewhere.
        CloudLogUtil.saveOnlyOne("10006", "gga: " + gga);
        BLog.e("10006", "gga: " + gga);
        if (mManagerService != null) {
            mManagerService.sendGga(gga);
        }
    }

    /**
     * Closes manager, device adapter and all related data.
     */
    public void close() {
        CloudLogUtil.saveAlways("10004", null);
        BLog.e("10004", "close");
        if (mManagerService != null) {
            mManagerService.close();
        }
        // Only the instance is cleared. mManagerService is replaced on the next getInstance(), so
        // an old instance reference keeps using the closed service.
        sInstance = null;
    }

    /**
     * 与设备建立连接
     */
    public void connect() {
        CloudLogUtil.saveAlways("10002", null);
        BLog.e("10002", "connect");
        if (mManagerService != null){
            mManagerService.connect();
        }
    }

    /**
     * 断开与设备的连接
     */
    public void disconnect() {
        CloudLogUtil.saveAlways("10003", null);
        BLog.e("10003", "disconnect");
        if (mManagerService != null) {
            mManagerService.disconnect();
        }
    }
}
