/*
 * Extends Android's Location with public string constants for a flag key and three confidence
 * labels; both constructors just pass their argument to Location.
 */
package com.qx.wz.common.bean;

import android.location.Location;

public class QxLocation extends Location {
	public static final String EXTRA_FLAG = "flag";
	
	public static final String CONFIDENCE_FLAG = "confidence_flag";
	public static final String CONFIDENCE_68 = "confidence_68";
	public static final String CONFIDENCE_95 = "confidence_95";
	public static final String CONFIDENCE_99 = "confidence_99";
	
	
	public QxLocation(String provider) {
		super(provider);
	}

	public QxLocation(Location location) {
		super(location);
	}

	
}
