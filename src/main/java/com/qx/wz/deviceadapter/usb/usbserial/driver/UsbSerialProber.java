/*
 * Turns the attached USB devices into UsbSerialDriver objects. findAllDrivers walks UsbManager's
 * device list and keeps whatever probeDevice accepts, and probeDevice decides from
 * UsbSerialPort.findDataInterface alone. The prober holds no state, so one shared default instance
 * serves every caller.
 */
package com.qx.wz.deviceadapter.usb.usbserial.driver;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the receivers among the attached USB devices. A receiver is a CDC-ACM device: one with a
 * CDC data interface that has a bulk endpoint each way.
 */
public class UsbSerialProber {

    private static final UsbSerialProber DEFAULT_PROBER = new UsbSerialProber();

    public static UsbSerialProber getDefaultProber() {
        return DEFAULT_PROBER;
    }

    /**
     * One driver for each attached device that probeDevice accepts.
     */
    public List<UsbSerialDriver> findAllDrivers(UsbManager usbManager) {
        // Devices without a matching data interface are skipped, so an empty device list, or one
        // with no receiver, gives an empty list, never null.
        List<UsbSerialDriver> drivers = new ArrayList<>();
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            UsbSerialDriver driver = probeDevice(device);
            if (driver != null) {
                drivers.add(driver);
            }
        }
        return drivers;
    }

    /**
     * A driver for the device, or null when it is not a CDC-ACM device.
     */
    public UsbSerialDriver probeDevice(UsbDevice device) {
        return UsbSerialPort.findDataInterface(device) == null ? null : new UsbSerialDriver(device);
    }
}
