/*
 * Holds one decoded result; nothing in the class sets the three fields, so they stay at their
 * defaults unless a reflective decoder fills them, and they are only read through the getters.
 */
package com.qx.wz.biznet;

/**
 * The result shape of the cloud API: a code (0 for success), a message and the data.
 */
public class Feed<T>
{
    private int code;
    private String message;
    private T data;

    public int getCode()
    {
        return code;
    }

    public String getMessage()
    {
        return message;
    }

    public T getData()
    {
        return data;
    }

    @Override
    public String toString()
    {
        // Prints data through its own toString, so a null data shows as null.
        return "Feed{" + "code=" + code + ", message='" + message + '\'' + ", data=" + data + '}';
    }
}
