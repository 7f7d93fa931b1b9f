package com.qx.wz.deviceadapter.usb;

/**
 * The callback interface used to notify the usb device with the data received
 * and various error conditions.
 */
public interface UsbListener {

    /**
     * Called when the status of device is changed.
     *
     * @param code 状态码
     * @param message where the error occurred
     */
    void onStatusChanged(int code, String message);

    /**
     * Called when host receives incoming data.
     *
     * @param data the data which host received
     */
    void onDataChanged(byte[] data);
}
