// Stand-in for the maker's POP library (com.pop.android): NMEA (d)ddmm.mmmm to decimal degrees.
package com.pop.android.common.util;

public class NmeaLocationConversion {

    public static double nmeaToDot(String nmea) {
        double value = Double.parseDouble(nmea);
        int degrees = (int) (value / 100);
        return degrees + (value - degrees * 100) / 60.0;
    }
}
