/*
 * Result has getters only. Nothing in the class sets code, message or data, so an instance made
 * with new reports code 0 and null data.
 */
package com.qx.wz.pop.rpc.result;

/**
 * The answer of a POP call: code 0 is success, any other code is a server error code (see
 * sdk.rtcm.ResultUtil); data is the payload.
 */
public class Result<T> {
    private int code;
    private String message;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
