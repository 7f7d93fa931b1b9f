package com.qx.wz.magic.datacenter.provider;

import com.qx.wz.common.bean.QxLocation;

/**
 * <p>
 * 位置回调
 * </p>
 *
 */

public interface LocationCallback {

    /**
     * 通知状态
     * @param status  状态码
     * @param message 状态描述
     */
    void onStatusChanged(int status, String message);

    /**
     * 位置信息回调
     * @param qxLocation 位置信息
     */
    void onLocationChanged(QxLocation qxLocation);

    /**
     * Nmea数据回调
     * @param nmea  Nmea数据
     */
    void onNmeaChanged(String nmea);

    /**
     * 拿到设备Id回调
     * @param deviceId 设备Id
     */
    void onDeviceIdReceived(String deviceId);

}
