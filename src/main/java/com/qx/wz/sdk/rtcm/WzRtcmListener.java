/*
 * Two callbacks: RTCM bytes as an RtcmSnippet, and a status number with its message text.
 */
package com.qx.wz.sdk.rtcm;

/**
 * Receives the RTCM data and the status codes (WzRtcmCode) of a WzRtcmManager.
 */
public interface WzRtcmListener {

    void onRtcmDatachanged(RtcmSnippet rtcmSnippet);

    void onStatusChanaged(int status, String message);
}
