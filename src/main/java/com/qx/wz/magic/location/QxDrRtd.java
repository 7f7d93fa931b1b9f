/*
 * Plain holder with one settable and readable slot each for a Location, an int type, a SensorEvent
 * and a GnssMeasurement; no method does more than store or return its field.
 * QxLocationManager.getQxLocationService returns a new, empty instance of it for SERVICE_RTD_DR.
 */
package com.qx.wz.magic.location;

import android.hardware.SensorEvent;
import android.location.GnssMeasurement;
import android.location.Location;

public  class QxDrRtd {

    private Location mLocation;
    private int type;
    private SensorEvent event;
    private GnssMeasurement measuremen;

    public void setmLocation(Location mLocation) {
        this.mLocation = mLocation;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setEvent(SensorEvent event) {
        this.event = event;
    }

    public void setMeasuremen(GnssMeasurement measuremen) {
        this.measuremen = measuremen;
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

    public GnssMeasurement getMeasuremen() {
        return measuremen;
    }
}
