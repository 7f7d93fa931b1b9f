/*
 * One cloud log row in public fields, each set once by the constructor. trackId and deviceId tie
 * it to the Track registered for the same device. The fields are public and have no accessors, so
 * serializers read them directly.
 */
package com.qx.wz.pop.rpc.dto;

/**
 * One cloud log record as stored (JSON) and uploaded.
 */
public class CloudLog {
    public String appKey;
    public String deviceId;
    public long trackId;
    public long logTime;
    public String category;
    public int count;
    public String content;
    public String extra;

    public CloudLog(String appKey, String deviceId, long trackId, long logTime, String category, int count,
                    String content, String extra) {
        this.appKey = appKey;
        this.deviceId = deviceId;
        this.trackId = trackId;
        this.logTime = logTime;
        this.category = category;
        this.count = count;
        this.content = content;
        this.extra = extra;
    }
}
