/*
 * Callback for RTCM corrections: each data snippet, and each status code with its message.
 */
package com.qx.wz.locations.internal;

import com.qx.wz.sdk.rtcm.RtcmSnippet;

/**
 * What RealRtcm hands on from the RTCM service: correction data and status changes.
 */
interface RtcmListener {

    void onRtcmDataChanged(RtcmSnippet rtcmSnippet);

    void onStatusChanged(int code, String message);
}
