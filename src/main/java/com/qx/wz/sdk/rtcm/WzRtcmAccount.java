/*
 * Mutable bean with a getter and setter for each field, except wzServiceType. That field has only
 * a getter, and nothing in the class sets it, so it reads null.
 */
package com.qx.wz.sdk.rtcm;

/**
 * The account facts a WzRtcmManager reports: the app and device, and the NTRIP account once one
 * was handed out.
 */
public class WzRtcmAccount {
    private String wzAppkey;
    private String wzDeviceID;
    private String wzDeviceType;
    private String wzServiceType;
    /**
     * The user name and password are set separately. Nothing here keeps them in step, so a caller
     * filling one must also fill the other.
     */
    private String wzNtripUserName;
    private String wzNtripPassword;
    /**
     * Text, not a number, so the value of WzNtripAccount.getExpireTime can be copied across
     * unchanged.
     */
    private String expireTime;

    public String getWzAppkey() {
        return wzAppkey;
    }

    public void setWzAppkey(String wzAppkey) {
        this.wzAppkey = wzAppkey;
    }

    public String getWzDeviceID() {
        return wzDeviceID;
    }

    public void setWzDeviceID(String wzDeviceID) {
        this.wzDeviceID = wzDeviceID;
    }

    public String getWzDeviceType() {
        return wzDeviceType;
    }

    public void setWzDeviceType(String wzDeviceType) {
        this.wzDeviceType = wzDeviceType;
    }

    public String getWzServiceType() {
        return wzServiceType;
    }

    public String getWzNtripUserName() {
        return wzNtripUserName;
    }

    public void setWzNtripUserName(String wzNtripUserName) {
        this.wzNtripUserName = wzNtripUserName;
    }

    public String getWzNtripPassword() {
        return wzNtripPassword;
    }

    public void setWzNtripPassword(String wzNtripPassword) {
        this.wzNtripPassword = wzNtripPassword;
    }

    public String getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(String expireTime) {
        this.expireTime = expireTime;
    }
}
