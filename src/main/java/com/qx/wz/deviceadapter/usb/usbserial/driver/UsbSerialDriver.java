/*
 * Wraps one UsbDevice and builds its single UsbSerialPort at construction, so getPorts always
 * returns the same one-element list, which cannot be modified.
 */
package com.qx.wz.deviceadapter.usb.usbserial.driver;

import android.hardware.usb.UsbDevice;

import java.util.Collections;
import java.util.List;

/**
 * The driver of one CDC-ACM device. Such a device has a single serial port.
 */
public class UsbSerialDriver {

    private final UsbDevice mDevice;
    private final List<UsbSerialPort> mPorts;

    UsbSerialDriver(UsbDevice device) {
        mDevice = device;
        // The port reads the device back through this driver when it opens.
        mPorts = Collections.singletonList(new UsbSerialPort(this));
    }

    public UsbDevice getDevice() {
        return mDevice;
    }

    public List<UsbSerialPort> getPorts() {
        return mPorts;
    }

    @Override
    public String toString() {
        return "CDC-ACM " + mDevice.getDeviceName();
    }
}
