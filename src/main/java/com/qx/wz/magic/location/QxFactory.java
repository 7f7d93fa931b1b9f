/*
 * Both getQxService forms return null for every mode; the no-argument form passes 0.
 */
package com.qx.wz.magic.location;

public class QxFactory {

    public static int RTD = 0;
    public static int DR = 1;
    public static int RTDDR = 2;

    public static Object getQxService(int mode)
    {
        return null;
    }

    public static Object getQxService()
    {
        return getQxService(0);
    }

}
