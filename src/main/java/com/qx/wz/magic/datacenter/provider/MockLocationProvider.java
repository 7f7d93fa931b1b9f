/*
 * Feeds positions from Android's LocationManager GPS provider to the same LocationCallback that
 * device positioning uses. init copies the builder configuration and fetches the system
 * LocationManager once. requestLocationUpdate registers this object as the listener, and each
 * Location is converted to a QxLocation with the MOCK_PROVIDER name and flag 0. Framework status
 * changes are forwarded with an empty message. The instance is a lazily created singleton, and
 * close unregisters the listener and drops the manager.
 */
package com.qx.wz.magic.datacenter.provider;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.qx.wz.common.bean.QxLocation;
import com.qx.wz.logger.Logger;
import com.qx.wz.magic.location.QxLocationManager;
import com.qx.wz.utils.ObjectUtil;

/**
 * 模拟定位
 */

public final class MockLocationProvider extends AbLocationProvider implements LocationListener {

    /**
     * Null until init, and null again after close; every use checks it first.
     */
    private LocationManager mLocationManager;
    /**
     * volatile so the double-checked lazy creation in getInstance is seen fully built by other
     * threads.
     */
    private static volatile MockLocationProvider sInstance = null;

    /**
     * 打印位置信息
     *
     * @param flag      标志位
     * @param latitude  纬度
     * @param longitude 经度
     * @param altitude  海拔高度
     * @param speed     速度
     * @param bearing   方向
     * @param accuracy  精度
     * @param timestamp 时间戳
     */
    private void reportLocation(int flag, double latitude, double longitude, double altitude,
                                float speed, float bearing, float accuracy, long timestamp) {
        // Only logs the values; nothing reaches the callback from here.
        Logger.d("reportLocation: flag:" + flag + " latitude: "
                + latitude + " longitude: " + longitude + " altitude: " + altitude + " speed: "
                + speed + " bearing: " + bearing + " accuracy: " + accuracy + " timestamp: " + timestamp);
    }

    /**
     * 报告nmea数据
     *
     * @param nmea nmea数据
     */
    private void reportNmea(String nmea) {
        if (ObjectUtil.nonNull(mLocationCallback)) {
            mLocationCallback.onNmeaChanged(nmea);
        }
    }

    /**
     * 上报状态
     */
    private void reportStatus(int errorCode) {
        if (ObjectUtil.nonNull(mLocationCallback)) {
            // Forwarded with a null message, unlike onStatusChanged, which sends an empty string.
            mLocationCallback.onStatusChanged(errorCode, null);
        }
    }

    /**
     * 上报设备Id
     */
    private void reportDeviceId(String deviceId) {
        if (ObjectUtil.nonNull(mLocationCallback)) {
            mLocationCallback.onDeviceIdReceived(deviceId);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // The Android location is wrapped, then its provider is renamed to MOCK_PROVIDER and its
        // extras are set to a bundle holding only flag 0.
        QxLocation qxLocation = new QxLocation(location);
        qxLocation.setProvider(QxLocationManager.MOCK_PROVIDER);
        Bundle bundle = new Bundle();
        bundle.putInt(QxLocation.EXTRA_FLAG, 0);
        qxLocation.setExtras(bundle);
        // The QxLocation is built even when no callback is set; it is then simply discarded.
        if (ObjectUtil.nonNull(mLocationCallback)) {
            mLocationCallback.onLocationChanged(qxLocation);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        if (ObjectUtil.nonNull(mLocationCallback)) {
            // Only the status code is passed on; the provider name and extras are ignored.
            mLocationCallback.onStatusChanged(status, "");
        }
    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    private MockLocationProvider() {
    }

    public static MockLocationProvider getInstance() {
        // Lazy singleton; the inner null check keeps racing threads from creating two instances.
        if (null == sInstance) {
            synchronized (DeviceLocationProvider.class) {
                if (null == sInstance) {
                    sInstance = new MockLocationProvider();
                }
            }
        }

        return sInstance;
    }


    @Override
    public void init(Builder builder) {
        Logger.d("MockLocationProvider init");
        mContext = builder.context;
        mAppKey = builder.appKey;
        mAppSecret = builder.appSecret;
        mDeviceId = builder.deviceId;
        mDeviceType = builder.deviceType;
        mSerialPath = builder.serialPath;
        mLogPath = builder.logPath;
        mType = builder.type;
        mLocationCallback = builder.locationCallback;
        // The manager is fetched only when null, through the application context, so repeated init
        // calls reuse it. After close the next init fetches it again.
        if (mLocationManager == null) {
            mLocationManager = (LocationManager) mContext.getApplicationContext()
                    .getSystemService(Context.LOCATION_SERVICE);
        }
    }

    @Override
    public void requestLocationUpdate() {
        Logger.d("MockLocationProvider requestLocationUpdate mLocationManager == " + mLocationManager);
        if (mLocationManager != null) {
            // Updates come at most every 1000 ms with no minimum distance. This listener form of
            // requestLocationUpdates delivers on the calling thread's Looper and needs location
            // permission.
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
        }
    }

    @Override
    public void removeLocationUpdate() {
        Logger.d("MockLocationProvider removeLocationUpdate");
        if (mLocationManager != null) {
            // Unregisters this listener but keeps the manager, so requestLocationUpdate can
            // register again.
            mLocationManager.removeUpdates(this);
        }

    }

    @Override
    public void updateNetState(int state) {
        // Network state has no effect on this provider; it is only logged.
        Logger.d("MockLocationProvider updateNetState: " + state);
    }

    @Override
    public void close() {
        Logger.d("MockLocationProvider close");
        if (mLocationManager != null) {
            // Updates still requested stop here, as no later removal can reach the manager. Until
            // init() runs again, requestLocationUpdate() and removeLocationUpdate() do nothing.
            mLocationManager.removeUpdates(this);
            mLocationManager = null;
        }
    }


}
