package com.qx.wz.deviceadapter.util;

/**
 * Constants only; the constructor throws to block instantiation.
 */
public final class BuildInfo {

    /**
     * qx device-adapter package version
     */
    public static final String VERSION = "0.2.0-pre";

    /**
     * Build feature flags
     */
    public static final boolean MergeMessageSupport = false;

    /**
     * The duration time gap between each reading for usb serial
     */
    public static final int READ_SERIAL_TIME_GAP = 10;

    /**
     * The timeout for reading data for usb serial
     */
    public static final int READ_WAIT_MILLIS = 1000;

    /**
     * Sizes both UsbIOManager buffers, so one read fills at most 4096 bytes.
     */
    public static final int BUFSIZ = 4096;

    private BuildInfo() {
        throw new IllegalStateException("Non-instantiable class.");
    }
}
