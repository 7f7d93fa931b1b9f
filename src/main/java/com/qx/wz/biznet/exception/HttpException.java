/*
 * Carries the HTTP status as its code; ErrorHandler turns it into a QxException with that same
 * code.
 */
package com.qx.wz.biznet.exception;

/**
 * An HTTP status outside 200-299.
 */
public class HttpException extends Exception
{
    private final int mCode;

    public HttpException(int code, String msg)
    {
        super(msg);
        mCode = code;
    }

    public int getCode()
    {
        return mCode;
    }
}
