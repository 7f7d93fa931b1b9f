/*
 * Callback through which an adapter reports status codes with a message, and bytes received from
 * the device.
 */
package com.qx.wz.deviceadapter;

public interface QxDeviceListener {
    void onStatusChanged(int status, String msg);
    void onDataChanged(byte[] data);
}
