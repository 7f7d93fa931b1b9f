// Stand-in for the maker's POP library (com.pop.android): a Location with the receiver's extras
// (keys below) and the positioning technique.
package com.pop.android.common.beans;

import android.location.Location;

import java.util.Map;

public class WzOutLocation extends Location {
    public static final String FIX_QUALITY = "fixQuality";
    public static final String SATELLITES_IN_USE = "satellitesInUse";
    public static final String HORIZONTAL_DILUTION = "horizontalDilution";
    public static final String DGPS_AGE = "dgpsAge";
    public static final String QUALITY_FLAG = "qualityFlag";
    public static final String BEIDOU_IN_USE = "beidouInUse";
    public static final String CN0_GREAT_THAN_40 = "cn0GreatThan40";
    public static final String ERROR_FLAG = "errorFlag";
    public static final String GNSS_CPU = "gnssCpu";
    public static final String INS_CPU = "insCpu";
    public static final String LIVE_COUNT = "liveCount";
    public static final String ACCURACY_RANGE = "accuracyRange";

    private Map<String, String> mExtraMap;
    private int mTech;

    public WzOutLocation(Location location) {
        super(location);
    }

    public Map<String, String> getExtraMap() {
        return mExtraMap;
    }

    public void setExtraMap(Map<String, String> extraMap) {
        mExtraMap = extraMap;
    }

    public void setTech(int tech) {
        mTech = tech;
    }
}
