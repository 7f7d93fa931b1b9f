/*
 * Declares the four callbacks of a caster session: correction bytes as an NtripSnippet, a numeric
 * status with its text, an error message paired with its WzException, and each GGA sentence sent.
 */
package com.qx.wz.ntrip;

import com.qx.wz.exception.WzException;

/**
 * What NtripAlgorithm reports: correction data, status codes (CloudLogCode), errors, and each GGA
 * it sent.
 */
public interface NtripChangedCallback {

    void onRtcmDatachanged(NtripSnippet ntripSnippet);

    void onStatusChanged(int code, String content);

    void onErrorChanged(String errorMessage, WzException errorType);

    void getGGA(String gga);
}
