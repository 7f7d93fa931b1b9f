/*
 * Immutable registration record. All eleven fields are final, are set once by the constructor, and
 * have no getters.
 */
package com.qx.wz.pop.rpc.dto;

/**
 * One registration of the SDK on a device, sent to the POP track service.
 */
public class Track {
    private final String appKey;
    private final String deviceId;
    private final long trackId;
    private final long createTime;
    private final String sdkType;
    private final String sdkVersion;
    /**
     * os, osVersion and model describe the device. They are stored as given, and nothing here
     * checks them.
     */
    private final String os;
    private final String osVersion;
    private final String model;
    private final String extra;
    private final String exInfo;

    /**
     * Parameters follow field order. Many adjacent parameters are Strings, such as extra and
     * exInfo, so swapped arguments still compile.
     */
    public Track(String appKey, String deviceId, long trackId, long createTime, String sdkType, String sdkVersion,
                 String os, String osVersion, String model, String extra, String exInfo) {
        this.appKey = appKey;
        this.deviceId = deviceId;
        this.trackId = trackId;
        this.createTime = createTime;
        this.sdkType = sdkType;
        this.sdkVersion = sdkVersion;
        this.os = os;
        this.osVersion = osVersion;
        this.model = model;
        this.extra = extra;
        this.exInfo = exInfo;
    }
}
