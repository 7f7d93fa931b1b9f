/*
 * Checked exception carrying a numeric code and a message for network request failures; the
 * two-argument constructor also passes the message to Exception, while the setters change only the
 * local fields.
 */
package com.qx.wz.biznet.exception;

/**
 * 网盟网络请求异常
 */
public class QxException extends Exception
{
    private int mCode;
    private String mMsg;

    public QxException()
    {
        super();
    }

    public QxException(int mCode, String mMsg)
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
        return "RxException{" + "mCode=" + mCode + ", mMsg='" + mMsg + '\'' + '}';
    }
}
