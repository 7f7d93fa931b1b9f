/*
 * Immutable holder of an account's id, user name, password and expiry. Getters expose only the
 * name, the password and the expiry.
 */
package com.qx.wz.sdk.rtcm;

/**
 * The NTRIP account the server handed out, as the manager keeps it.
 */
public class WzNtripAccount {
    private final long id;
    private final String wzNtripUserName;
    private final String wzNtrippd;
    private final String expireTime;
    private final boolean toExpire;

    public WzNtripAccount(long id, String userName, String password, long expireTime, boolean toExpire) {
        this.id = id;
        this.wzNtripUserName = userName;
        this.wzNtrippd = password;
        // The expiry is kept as decimal text, so 86400 becomes "86400". This matches the String
        // expireTime of WzRtcmAccount.
        this.expireTime = String.valueOf(expireTime);
        this.toExpire = toExpire;
    }

    public String getWzNtripUserName() {
        return wzNtripUserName;
    }

    public String getWzNtrippd() {
        return wzNtrippd;
    }

    public String getExpireTime() {
        return expireTime;
    }
}
