/*
 * Carries one caster session's parameters. Mount point and format are fixed at construction.
 * Credentials and request-header values come through setters or the Builder. Host and port are not
 * stored: each getHost or getPort call asks WzSdkSwitcher's instance, so they follow whatever
 * defaults it holds at that moment. getHeaders is package-private, so only classes of
 * com.qx.wz.ntrip can build the header lines, which come out in a fixed order.
 */
package com.qx.wz.ntrip;

import com.pop.android.net.WzSdkSwitcher;

/**
 * What NtripAlgorithm needs for one caster session: mount point and format, the account, and the
 * client, device and service info sent with the request. The caster's host and port come from
 * WzSdkSwitcher.
 */
public class WzNtripSetting {
    /**
     * mountpoint and format have no setters, so they stay as the constructor or Builder set them.
     */
    private String mountpoint;
    private String format;
    private String user;
    private String password;
    /**
     * A primitive long, so it is 0 until setNtripUserId is called. It is not among the header
     * values.
     */
    private long ntripUserId;
    private String sdkType;
    private String sdkVersion;
    private String serviceInfo;
    private String deviceInfo;
    private String clientInfo;
    private String clientId;
    private String accountInfo;
    private String timestamp;
    private String signature;

    public WzNtripSetting(String mountpoint, String format) {
        this.mountpoint = mountpoint;
        this.format = format;
    }

    public String getHost() {
        return WzSdkSwitcher.getInstance().getDefault_host();
    }

    public int getPort() {
        return WzSdkSwitcher.getInstance().getDefault_port();
    }

    public String getMountpoint() {
        return mountpoint;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public long getNtripUserId() {
        return ntripUserId;
    }

    public void setNtripUserId(long ntripUserId) {
        this.ntripUserId = ntripUserId;
    }

    public void setSdkType(String sdkType) {
        this.sdkType = sdkType;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setServiceInfo(String serviceInfo) {
        this.serviceInfo = serviceInfo;
    }

    public void setDeviceInfo(String deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void setClientInfo(String clientInfo) {
        this.clientInfo = clientInfo;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setAccountInfo(String accountInfo) {
        this.accountInfo = accountInfo;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    /**
     * The request headers beyond the request line and Basic auth, as "Name: value" lines; unset
     * values are left out.
     */
    String[] getHeaders() {
        // The array fixes the header order. Ntrip-Sdk joins type and version with "|", so type "A"
        // and version "1.0" give "Ntrip-Sdk: A|1.0". An unset type drops that header, while a set
        // type with an unset version gives "A|null" by string concatenation.
        String[][] pairs = {{"Ntrip-Client-Info", clientInfo}, {"Ntrip-Device-Info", deviceInfo},
                {"Ntrip-Service-Info", serviceInfo}, {"Ntrip-Sdk", sdkType == null ? null : sdkType + "|" + sdkVersion},
                {"Ntrip-Client-Id", clientId}, {"Ntrip-Account-Info", accountInfo},
                {"Ntrip-Timestamp", timestamp}, {"Ntrip-Signature", signature}};
        java.util.List<String> headers = new java.util.ArrayList<>();
        for (String[] pair : pairs) {
            // Only null is skipped. An empty string still yields a header with an empty value,
            // such as "Ntrip-Signature: ".
            if (pair[1] != null) {
                headers.add(pair[0] + ": " + pair[1]);
            }
        }
        // With no value set the result is an empty array, never null.
        return headers.toArray(new String[0]);
    }

    /**
     * The Builder covers mount point, format and the SDK, service, device and client info only.
     * User, password, ntripUserId, clientId, accountInfo, timestamp and signature must be set with
     * setters on the built object.
     */
    public static class Builder {
        private String mountpoint;
        private String format;
        private String sdkType;
        private String sdkVersion;
        private String serviceInfo;
        private String deviceInfo;
        private String clientInfo;

        public Builder mountpoint(String mountpoint) {
            this.mountpoint = mountpoint;
            return this;
        }

        public Builder format(String format) {
            this.format = format;
            return this;
        }

        public Builder sdkType(String sdkType) {
            this.sdkType = sdkType;
            return this;
        }

        public Builder sdkVersion(String sdkVersion) {
            this.sdkVersion = sdkVersion;
            return this;
        }

        public Builder serviceInfo(String serviceInfo) {
            this.serviceInfo = serviceInfo;
            return this;
        }

        public Builder deviceInfo(String deviceInfo) {
            this.deviceInfo = deviceInfo;
            return this;
        }

        public Builder clientInfo(String clientInfo) {
            this.clientInfo = clientInfo;
            return this;
        }

        public WzNtripSetting build() {
            WzNtripSetting setting = new WzNtripSetting(mountpoint, format);
            // build writes the outer class's private fields directly, which the nesting allows.
            // Each call returns a new object, so one Builder can make several independent
            // settings.
            setting.sdkType = sdkType;
            setting.sdkVersion = sdkVersion;
            setting.serviceInfo = serviceInfo;
            setting.deviceInfo = deviceInfo;
            setting.clientInfo = clientInfo;
            return setting;
        }
    }
}
