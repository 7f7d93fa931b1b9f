/*
 * Holds the settings for a USB serial device, built through the nested builder, which rejects
 * negative baud rates and starts every string as empty text. Building needs a context. When both
 * the inherited disconnect time and the connect-try count are negative, building sets the
 * disconnect time to NORMAL_TIME. The result is then read only through getters.
 */
package com.qx.wz.deviceadapter.usb;

import com.qx.wz.deviceadapter.option.DeviceOption;
import com.qx.wz.utils.ObjectUtil;

public class UsbDeviceOption extends DeviceOption {
    private int defaultBaudRate;
    private int realBaudRate;
    private String module;
    private String ic;
    private String serialPath;

    private UsbDeviceOption(Builder builder) {
        super(builder);
        defaultBaudRate = builder.defaultBaudRate;
        realBaudRate = builder.realBaudRate;
        module = builder.module;
        ic = builder.ic;
        serialPath = builder.serialPath;
    }

    public static final class Builder extends DeviceOption.Builder<Builder> {
        private int defaultBaudRate = -1;
        /**
         * This is copied from defaultBaudRate when the builder is created, so it starts at -1. It
         * does not follow a later defaultBaudRate call, so a caller that sets only the default
         * rate still gets -1 here.
         */
        private int realBaudRate = defaultBaudRate;
        /**
         * Unset strings stay empty rather than null, but the setters below store whatever they are
         * given, null included.
         */
        private String module = "";
        private String ic = "";
        private String serialPath = "";

        public Builder defaultBaudRate(int baudRate) {
            // Zero is accepted and only negatives fail, so a rate of -1 can come only from the
            // field defaults.
            if (baudRate < 0) throw new IllegalArgumentException("baudRate < 0");
            this.defaultBaudRate = baudRate;
            return this;
        }

        public Builder realBaudRate(int baudRate) {
            if (baudRate < 0) throw new IllegalArgumentException("baudRate < 0");
            this.realBaudRate = baudRate;
            return this;
        }

        public Builder module(String module) {
            this.module = module;
            return this;
        }

        public Builder ic(String ic) {
            this.ic = ic;
            return this;
        }

        public Builder serialPath(String serialPath) {
            this.serialPath = serialPath;
            return this;
        }

        @Override
        public UsbDeviceOption build() {
            ObjectUtil.checkNonNull(context, "context == null");
            // The disconnect time gets a default only when both inherited values are negative. If
            // either one was set, both pass through unchanged.
            if (this.disconnectTime < 0 && this.tryConnectCount < 0) {
                this.disconnectTime = NORMAL_TIME;
            }
            return new UsbDeviceOption(this);
        }
    }

    public int getDefaultBaudRate() {
        return defaultBaudRate;
    }

    public int getRealBaudRate() {
        return realBaudRate;
    }

    public String getModule() {
        return module;
    }

    public String getIC() {
        return ic;
    }

    public String getSerialPath() {
        return serialPath;
    }

    @Override
    public String toString() {
        // The parent's description is added after the closing brace, so the USB fields print
        // first.
        return "UsbDeviceOption{ defaultbaudRate=" + defaultBaudRate
                + " realBaudRate=" + realBaudRate
                + " module=" + module
                + " IC=" + ic
                + " serialPath=" + serialPath
                + "} " + super.toString();
    }
}
