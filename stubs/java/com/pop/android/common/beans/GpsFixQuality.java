// Stand-in for the maker's POP library (com.pop.android): the NMEA GGA fix quality indicator.
package com.pop.android.common.beans;

public enum GpsFixQuality {
    INVALID(0), GPS(1), DGPS(2), PPS(3), RTK(4), FLOAT_RTK(5), ESTIMATED(6), MANUAL(7), SIMULATION(8);

    private final int value;

    GpsFixQuality(int value) {
        this.value = value;
    }

    public int toInt() {
        return value;
    }

    public static GpsFixQuality valueOf(int value) {
        for (GpsFixQuality quality : values()) {
            if (quality.value == value) {
                return quality;
            }
        }
        throw new IllegalArgumentException("fix quality " + value);
    }
}
