package com.qx.wz.magic.location;

import android.os.Bundle;

import com.qx.wz.common.bean.QxLocation;

/**
 * Listener for location, status and nmea messages.
 */
public interface QxLocationListener {

    /**
     * Called when the location has changed.
     */
    void onLocationChanged(QxLocation location);

    /**
     * Called when the provider status has changed.
     *
     * @param status status value
     * @param extras extra data for the status, may be null
     */
    void onStatusChanged(int status, Bundle extras);

    /**
     * Called when a nmea message has come.
     */
    void onNmeaReceived(String nmea);
}
