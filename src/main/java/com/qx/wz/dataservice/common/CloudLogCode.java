/*
 * Pairs each event with a fixed numeric code and a short English message, both final and set by
 * the constructor. Codes are unique and rise in declaration order, so a new entry needs its own
 * unused number.
 */
package com.qx.wz.dataservice.common;

/**
 * Codes of the RTCM client's own events, stored as cloud log categories and passed to
 * NtripChangedCallback.onStatusChanged.
 */
public enum CloudLogCode {
    NTRIP_ALREADY_CONNECT(30001, "Ntrip connected"),
    NTRIP_ICY_200_OK(30002, "Ntrip rtcm data received"),
    NTRIP_UNAUTHORIZED(30003, "Ntrip unauthorized"),
    NTRIP_FINILLY_CLOSE(30004, "Ntrip connection closed"),
    NTRIP_CONNECT_FAILURE(30005, "Ntrip connection failed"),
    RTCM_SENDGGA(30101, "Send gga"),
    RTCM_MAX_USER(30102, "Ntrip user max"),
    RTCM_NO_USER(30103, "No ntrip user"),
    RTCM_REQUESTMANYTIME(30104, "Ntrip user requested too many times"),
    SAVE_TRACK_FAILURE(30201, "Save track failure");

    /**
     * The number readers get from getCode; it, not ordinal(), identifies the event.
     */
    private final int code;
    private final String msg;

    CloudLogCode(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
