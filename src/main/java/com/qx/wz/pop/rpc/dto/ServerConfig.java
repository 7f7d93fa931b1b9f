/*
 * Bean that fastjson fills from the server's config JSON, one setter per key. Its property names
 * match the keys of the test CONFIG exactly. A key missing from the JSON leaves its field at the
 * Java default of 0 or null, so callers must treat 0 as "not sent".
 */
package com.qx.wz.pop.rpc.dto;

import com.qx.wz.dataservice.common.CloudLogLevel;

/**
 * The SDK's settings from the server: times in seconds, and the lowest cloud log level uploaded.
 */
public class ServerConfig {
    /**
     * userSetGGATime and sendGGASendTime are two separate GGA intervals. The test config sets them
     * to 120 and 60.
     */
    private long userSetGGATime;
    private long sendGGASendTime;
    /**
     * Holds the name of a CloudLogLevel constant, such as "INFO". getCloudLogUploadLevel turns
     * that name into the constant's number.
     */
    private String uploadLogLevel;
    /**
     * The three send times are the upload intervals for waypoints, cloud logs and network flows.
     * The test config sets each to 1.
     */
    private long waypointSendTime;
    private long cloudLogSendTime;
    private long networkFlowSendTime;

    public long getUserSetGGATime() {
        return userSetGGATime;
    }

    public void setUserSetGGATime(long userSetGGATime) {
        this.userSetGGATime = userSetGGATime;
    }

    public long getSendGGASendTime() {
        return sendGGASendTime;
    }

    public void setSendGGASendTime(long sendGGASendTime) {
        this.sendGGASendTime = sendGGASendTime;
    }

    public String getUploadLogLevel() {
        return uploadLogLevel;
    }

    public void setUploadLogLevel(String uploadLogLevel) {
        this.uploadLogLevel = uploadLogLevel;
    }

    /** The value of uploadLogLevel's CloudLogLevel; DEBUG when unset. */
    public int getCloudLogUploadLevel() {
        // A null name takes the DEBUG branch. Any other string goes through CloudLogLevel.valueOf
        // by name, so it must spell a constant exactly, case included.
        return uploadLogLevel == null ? CloudLogLevel.DEBUG.getValue() : CloudLogLevel.valueOf(uploadLogLevel).getValue();
    }

    public long getWaypointSendTime() {
        return waypointSendTime;
    }

    public void setWaypointSendTime(long waypointSendTime) {
        this.waypointSendTime = waypointSendTime;
    }

    public long getCloudLogSendTime() {
        return cloudLogSendTime;
    }

    public void setCloudLogSendTime(long cloudLogSendTime) {
        this.cloudLogSendTime = cloudLogSendTime;
    }

    public long getNetworkFlowSendTime() {
        return networkFlowSendTime;
    }

    public void setNetworkFlowSendTime(long networkFlowSendTime) {
        this.networkFlowSendTime = networkFlowSendTime;
    }
}
