package com.qx.wz.locations;

/**
 * The callback interface used to notify the client of
 * location information or location events.
 */
public interface QxLocationSListener {

    /**
     * Implement this method to receive device status changed.
     *
     * @param status the status code
     * @param errMsg the status message
     */
    void onStatusChanged(int status,String errMsg);

    /**
     * Implement this method to receive data from the usb device.
     *
     * @param data the data of device
     */
    void onDeviceDataChanged(byte[] data);

    /**
     * Implement this method to receive location data.
     *
     * @param location 坐标数据
     */
    void onLocationChanged(com.qx.wz.common.bean.QxLocation location);
}
