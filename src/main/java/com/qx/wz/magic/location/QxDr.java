package com.qx.wz.magic.location;

import android.hardware.SensorEvent;
import android.location.Location;

/**
 * Plain holder of the dead-reckoning service: a location, a sensor type and a sensor event.
 * Setters do no checks, and getters return the last value set, or null.
 */
public class QxDr {

    private Location mLocation;
    private int type;
    private SensorEvent event;

    public void setmLocation(Location mLocation) {
        this.mLocation = mLocation;
    }

    public void setEvent(int type, SensorEvent event) {
        this.type = type;
        this.event = event;
    }

    public Location getmLocation() {
        return mLocation;
    }

    public int getType() {
        return type;
    }

    public SensorEvent getEvent() {
        return event;
    }
}
