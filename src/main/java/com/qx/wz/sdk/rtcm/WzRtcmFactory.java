/*
 * Single entry point that creates a WzRtcmManager; every call builds a new WzRtcmManagerImpl.
 */
package com.qx.wz.sdk.rtcm;

import android.content.Context;

import com.qx.wz.exception.WzException;
import com.qx.wz.ntrip.WzNtripSetting;

public class WzRtcmFactory {

    /**
     * Passes each argument through unchanged, and any WzException from the constructor propagates
     * to the caller.
     */
    public static WzRtcmManager getWzRtcmManager(Context context, String appKey, String appSecret, String deviceId, String deviceType, WzNtripSetting config) throws WzException {
        return new WzRtcmManagerImpl(context, appKey, appSecret, deviceId, deviceType, config);
    }
}
