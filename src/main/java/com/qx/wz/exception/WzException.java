/*
 * Carries a numeric error code beside the message, so callers such as the NTRIP client can report
 * which failure occurred.
 */
package com.qx.wz.exception;

/**
 * An SDK error with its numeric code.
 */
public class WzException extends Exception {

    private final int code;

    public WzException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "WzException{code=" + code + ", message=" + getMessage() + "}";
    }
}
