/*
 * Class that cannot be instantiated, holding one static method that returns the track id kept by
 * the cloud log package.
 */
package com.qx.wz.util.internal;

import com.qx.wz.cloudlog.utils.CommonUtil;

public final class CommonUtils {

    /**
     * Throwing here also stops creation through reflection.
     */
    private CommonUtils() {
        throw new IllegalStateException("No instance!");
    }

    /**
     * The process-wide track id, shared with the cloud log.
     */
    public static long generateTrackId() {
        return CommonUtil.getGlobalTrackId();
    }
}
