/*
 * Same fields and getters as NtripSnippet, under the sdk.rtcm type that WzRtcmListener receives.
 */
package com.qx.wz.sdk.rtcm;

import com.qx.wz.ntrip.NtripSnippet;

/**
 * RTCM correction bytes handed to a WzRtcmListener: count bytes of buffer from offset.
 */
public class RtcmSnippet extends NtripSnippet {

    public RtcmSnippet(byte[] buffer, int offset, int count) {
        super(buffer, offset, count);
    }
}
