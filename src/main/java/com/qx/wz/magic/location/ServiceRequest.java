/*
 * Immutable value object for one location request, built only through createFromServiceProvider
 * and read by the service's per-listener throttling.
 */
package com.qx.wz.magic.location;

/**
 * One requestLocationUpdates call as the service reads it: the provider from the last init, the
 * least time (ms) and distance (m) between two locations handed to the listener, and whether the
 * request ends after its first location.
 */
public final class ServiceRequest {
    private final String mProvider;
    /**
     * QxLocationManagerService lets a location through once at least minTime minus 100 ms has
     * passed since the last one delivered.
     */
    private final long mMinTime;
    /**
     * At zero or below, distance does not limit delivery.
     */
    private final float mMinDistance;
    /**
     * When true, the service drops the listener after its first delivered location.
     */
    private final boolean mSingleShot;

    private ServiceRequest(String provider, long minTime, float minDistance, boolean singleShot) {
        mProvider = provider;
        mMinTime = minTime;
        mMinDistance = minDistance;
        mSingleShot = singleShot;
    }

    /**
     * @param packageName the caller's package, or null; only logged
     */
    public static ServiceRequest createFromServiceProvider(String provider, long minTime, float minDistance,
                                                           String packageName, boolean singleShot) {
        // packageName is not stored, so it appears in neither the getters nor toString.
        return new ServiceRequest(provider, minTime, minDistance, singleShot);
    }

    public String getProvider() {
        return mProvider;
    }

    public long getMinTime() {
        return mMinTime;
    }

    public float getMinDistance() {
        return mMinDistance;
    }

    public boolean isSingleShot() {
        return mSingleShot;
    }

    @Override
    public String toString() {
        return "ServiceRequest{" +
                "mProvider='" + mProvider + '\'' +
                ", mMinTime=" + mMinTime +
                ", mMinDistance=" + mMinDistance +
                ", mSingleShot=" + mSingleShot +
                '}';
    }
}
