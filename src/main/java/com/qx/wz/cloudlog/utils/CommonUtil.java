/*
 * Builds one process-wide track id on first use and returns that same value on every later call.
 */
package com.qx.wz.cloudlog.utils;

import java.util.Random;

public final class CommonUtil {

    private static volatile long sTrackId = -1L;

    public static long getGlobalTrackId() {
        // Uses double-checked locking on a volatile field, with -1 meaning not yet set. If
        // building fails, -1 is returned and the next call tries again.
        if (sTrackId == -1L) {
            synchronized (CommonUtil.class) {
                if (sTrackId == -1L) {
                    long currentTimeStamp = System.currentTimeMillis();
                    Random r = new Random();
                    try {
                        // The digits are a random 0–99, then the millisecond timestamp, then
                        // another random 0–99. With 7 and 42 the id is "7" + timestamp + "42", so
                        // its length varies.
                        String trackIdStr = "" + r.nextInt(100) + currentTimeStamp + r.nextInt(100);
                        sTrackId = Long.parseLong(trackIdStr);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return sTrackId;
    }
}
