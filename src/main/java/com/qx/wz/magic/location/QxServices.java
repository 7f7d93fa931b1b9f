/*
 * getService returns null for every value; SERVICE_RTD is 0.
 */
package com.qx.wz.magic.location;

public class QxServices {

	public static final byte SERVICE_RTD = 0;
	
	public static Object getService(int service)
	{
		return null;
	}
}
