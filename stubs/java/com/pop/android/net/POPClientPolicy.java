// Stand-in for the maker's POP library (com.pop.android): the client settings of a POPClient.
package com.pop.android.net;

public class POPClientPolicy implements Cloneable {

    /** The shared template; callers clone it before setting their own values. */
    public static final POPClientPolicy CLIENT_POLICY = new POPClientPolicy();

    public String appKey;
    public String appSecret;
    public String deviceId;
    public String protocol;

    @Override
    public POPClientPolicy clone() {
        try {
            return (POPClientPolicy) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
