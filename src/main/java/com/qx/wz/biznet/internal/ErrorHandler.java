/*
 * Maps a Throwable to a QxException in three steps: a QxException passes through unchanged, an
 * HttpException keeps its status as the code with a message such as HTTP 404, and anything else
 * gets UNKNOWN_ERROR with String.valueOf(e) as the message.
 */
package com.qx.wz.biznet.internal;

import com.qx.wz.biznet.exception.HttpException;
import com.qx.wz.biznet.exception.QxException;

/**
 * Turns any failure of a request into the QxException that callbacks receive.
 */
public final class ErrorHandler
{
    /**
     * Code of a failure without a code of its own (no connection, unreadable answer, ...).
     */
    public static final int UNKNOWN_ERROR = -1;

    private ErrorHandler()
    {
    }

    public static QxException createQxException(Throwable e)
    {
        if (e instanceof QxException)
        {
            return (QxException) e;
        }
        if (e instanceof HttpException)
        {
            return new QxException(((HttpException) e).getCode(), "HTTP " + ((HttpException) e).getCode());
        }
        return new QxException(UNKNOWN_ERROR, String.valueOf(e));
    }
}
