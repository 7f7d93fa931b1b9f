/*
 * Request bean for one log record. It exposes setters only, and nothing in the class reads the
 * values back, so whatever sends it must read the fields by field access.
 */
package com.qx.wz.pop.rpc.dto;

/**
 * One app log record (a warning of the SDK) sent to the POP app service.
 */
public class SdkLogInfo {
    /**
     * Nothing initializes the fields, so an unset logTime stays 0 and every unset string stays
     * null.
     */
    private long logTime;
    private String deviceId;
    private String appKey;
    private String appPackName;
    private String appVersion;
    private String deviceSysVersion;
    private String model;
    /**
     * logType and logContent are free text. The class checks neither against a fixed set of
     * values.
     */
    private String logType;
    private String logContent;
    /**
     * Extra free-form text beside logContent, with no format imposed here.
     */
    private String extras;

    public void setLogTime(long logTime) {
        this.logTime = logTime;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setAppPackName(String appPackName) {
        this.appPackName = appPackName;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setDeviceSysVersion(String deviceSysVersion) {
        this.deviceSysVersion = deviceSysVersion;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setLogType(String logType) {
        this.logType = logType;
    }

    public void setLogContent(String logContent) {
        this.logContent = logContent;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }
}
