package com.qx.wz.locations;

import android.location.Location;

/**
 * A data class representing a geographic location.
 */
public class QxLocation extends Location {
    /**
     * Extras key string; this class adds no fields beyond Location.
     */
    public static final String EXTRA_FLAG = "flag";

    public QxLocation(String provider) {
        super(provider);
    }

    public QxLocation(Location location) {
        super(location);
    }
}
