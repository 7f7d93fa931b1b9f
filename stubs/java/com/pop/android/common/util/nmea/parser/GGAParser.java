// Stand-in for the maker's POP library (com.pop.android): parses one NMEA GGA sentence
// ($xxGGA,time,lat,N/S,lon,E/W,quality,satellites,hdop,alt,M,geoid,M,age,station*CS). A sentence
// that is not GGA, has a wrong checksum or too few fields is refused by the constructor; a
// missing field throws when it is read.
package com.pop.android.common.util.nmea.parser;

import com.pop.android.common.beans.GpsFixQuality;
import com.pop.android.common.util.NmeaLocationConversion;

public class GGAParser {

    private final String[] mFields;

    public GGAParser(String sentence) {
        if (sentence == null) {
            throw new IllegalArgumentException("null sentence");
        }
        String text = sentence.trim();
        int star = text.lastIndexOf('*');
        if (!text.startsWith("$") || text.length() < 7 || !text.startsWith("GGA", 3)) {
            throw new IllegalArgumentException("not a GGA sentence: " + sentence);
        }
        if (star >= 0) {
            int sum = 0;
            for (int i = 1; i < star; i++) {
                sum ^= text.charAt(i);
            }
            if (!String.format("%02X", sum).equalsIgnoreCase(text.substring(star + 1))) {
                throw new IllegalArgumentException("bad checksum: " + sentence);
            }
            text = text.substring(0, star);
        }
        mFields = text.split(",", -1);
        if (mFields.length < 15) {
            throw new IllegalArgumentException("too few fields: " + sentence);
        }
    }

    /** Latitude and longitude in signed decimal degrees, and the altitude in metres. */
    public double[] getPosition() {
        double lat = NmeaLocationConversion.nmeaToDot(field(2)) * ("S".equals(field(3)) ? -1 : 1);
        double lon = NmeaLocationConversion.nmeaToDot(field(4)) * ("W".equals(field(5)) ? -1 : 1);
        if (Math.abs(lat) > 90 || Math.abs(lon) > 180) {
            throw new IllegalArgumentException("position out of range");
        }
        return new double[]{lat, lon, mFields[9].isEmpty() ? 0 : Double.parseDouble(mFields[9])};
    }

    public GpsFixQuality getFixQuality() {
        return GpsFixQuality.valueOf(Integer.parseInt(field(6)));
    }

    public int getSatelliteCount() {
        return Integer.parseInt(field(7));
    }

    public double getHorizontalDOP() {
        return Double.parseDouble(field(8));
    }

    public double getDgpsAge() {
        return Double.parseDouble(field(13));
    }

    private String field(int index) {
        if (mFields[index].isEmpty()) {
            throw new IllegalStateException("GGA field " + index + " is empty");
        }
        return mFields[index];
    }
}
