/*
 * Differential correction formats an Options instance can request; RTCM_23 is the default.
 */
package com.qx.wz.locations;

public enum RtcmType {
    RTCM_23, RTCM_32
}
