/*
 * Holds the latest Location, a sensor type with its SensorEvent, a GNSS measurements event and an
 * NMEA sentence, each written through a public setter. setEvent stores the type and event together
 * as a pair. The getters are private, so only this class reads the values. QxLocationManager
 * returns a new instance of it for SERVICE_RTD and by default.
 */
package com.qx.wz.magic.location;

import android.hardware.SensorEvent;
import android.location.GnssMeasurementsEvent;
import android.location.Location;

public class QxRtd {

    private Location mLocation;
    private int mType;
    private SensorEvent mEvent;
    private GnssMeasurementsEvent mMeasurement;
    private String mNmea;

    public void setLocation(Location location) {
        this.mLocation = location;
    }

    public void setEvent(int type, SensorEvent event) {
        this.mType = type;
        this.mEvent = event;
    }

    public void setMeasurement(GnssMeasurementsEvent measurement) {
        this.mMeasurement = measurement;
    }

    public void setNmea(String nmea) {
        this.mNmea = nmea;
    }

    private Location getmLocation() {
        return mLocation;
    }

    private int getSensorType() {
        return mType;
    }

    private SensorEvent getEvent() {
        return mEvent;
    }

    private GnssMeasurementsEvent getMeasurement() {
        return mMeasurement;
    }

    private String getNmea() {
        return mNmea;
    }
}
