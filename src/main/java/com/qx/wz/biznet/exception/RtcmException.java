/*
 * Checked exception holding a numeric code and a message; the setters change only these fields, so
 * getMessage keeps whatever the two-argument constructor passed to Exception, and stays null after
 * the no-argument one.
 */
package com.qx.wz.biznet.exception;

/**
 * 网盟差分数据请求异常
 */
public class RtcmException extends Exception
{
    private int mCode;
    private String mMsg;

    public RtcmException()
    {
        super();
    }

    public RtcmException(int mCode, String mMsg)
    {
        super(mMsg);
        this.mCode = mCode;
        this.mMsg = mMsg;
    }

    public String getMsg()
    {
        return mMsg;
    }

    public int getCode()
    {
        return mCode;
    }

    public void setCode(int code)
    {
        this.mCode = code;
    }

    public void setMsg(String msg)
    {
        this.mMsg = msg;
    }

    @Override
    public String toString()
    {
        return "RtcmException{" + "mCode=" + mCode + ", mMsg='" + mMsg + '\'' + '}';
    }
}
