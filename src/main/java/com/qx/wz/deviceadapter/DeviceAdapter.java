/*
 * Declares the operations a device connection offers: setup and teardown, connecting,
 * disconnecting, a listener, and writing bytes.
 */
package com.qx.wz.deviceadapter;

import com.qx.wz.deviceadapter.option.DeviceOption;

public interface DeviceAdapter {
    void init();

    void connect();

    void connect(DeviceOption deviceOption);

    boolean isConnected();

    void disconnect();

    void destroy();

    void setListener(QxDeviceListener listener);

    void writeData(byte[] data);
}
