/*
 * Holds shared string constants: an exception code and two action names, one for USB device
 * attachment and one for USB permission.
 */
package com.qx.wz.deviceadapter;

public class DeviceConstant {
    public static final String EXCEPTION_CODE = "20001";

    public static final String ACTION_USB_DEVICE_ATTACHED = "com.qx.wz.locations.ACTION_USB_DEVICE_ATTACHED";
    public static final String ACTION_USB_PERMISSION = "com.qx.wz.locations.usb.UsbReceiver.USB_PERMISSION";
}
