/*
 * One location fix in public fields, each set once by the constructor. appKey, deviceId and
 * trackId tie it to its Track, and the remaining fields are the fix and the receiver's state at
 * that moment.
 */
package com.qx.wz.pop.rpc.dto;

/**
 * One location fix as stored (JSON) and uploaded.
 */
public class Waypoint {
    public String appKey;
    public String deviceId;
    public long trackId;
    public long locationTime;
    /**
     * Latitude, longitude and altitude are stored as given, with no range check.
     */
    public double latitude;
    public double longitude;
    public double altitude;
    public float speed;
    public float bearing;
    public long createTime;
    /**
     * Counts and codes are plain ints taken as given. The class validates none of them.
     */
    public int quality;
    public int satellites;
    public int beidouSatellites;
    public int cn0GreatThan40;
    public double hdop;
    public int dgpsAge;
    /**
     * The status fields and remark, accuracyRange and extra are free text, stored unchanged.
     */
    public String calibrationStatus;
    public String outputStatus;
    public int gnssCpu;
    public int insCpu;
    public int liveCount;
    public String remark;
    public String accuracyRange;
    public String extra;

    /**
     * Twenty-four parameters in field order. Runs of same-typed neighbours, such as quality
     * through cn0GreatThan40 or gnssCpu through liveCount, mean a swapped argument compiles
     * without error.
     */
    public Waypoint(String appKey, String deviceId, long trackId, long locationTime, double latitude,
                    double longitude, double altitude, float speed, float bearing, long createTime,
                    int quality, int satellites, int beidouSatellites, int cn0GreatThan40, double hdop,
                    int dgpsAge, String calibrationStatus, String outputStatus, int gnssCpu, int insCpu,
                    int liveCount, String remark, String accuracyRange, String extra) {
        this.appKey = appKey;
        this.deviceId = deviceId;
        this.trackId = trackId;
        this.locationTime = locationTime;
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
        this.speed = speed;
        this.bearing = bearing;
        this.createTime = createTime;
        this.quality = quality;
        this.satellites = satellites;
        this.beidouSatellites = beidouSatellites;
        this.cn0GreatThan40 = cn0GreatThan40;
        this.hdop = hdop;
        this.dgpsAge = dgpsAge;
        this.calibrationStatus = calibrationStatus;
        this.outputStatus = outputStatus;
        this.gnssCpu = gnssCpu;
        this.insCpu = insCpu;
        this.liveCount = liveCount;
        this.remark = remark;
        this.accuracyRange = accuracyRange;
        this.extra = extra;
    }
}
