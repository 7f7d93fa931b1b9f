// Stand-in for the maker's POP library (com.pop.android): holds the NTRIP caster's address. The
// host comes from the system property ntrip.host (default 127.0.0.1) unless set, the port from
// ntrip.port (default 2101).
package com.pop.android.net;

public class WzSdkSwitcher {

    private static final WzSdkSwitcher INSTANCE = new WzSdkSwitcher();

    private volatile String mDefaultHost;
    private final int mConfigType = Integer.getInteger("ntrip.configType", 0);

    public static WzSdkSwitcher getInstance() {
        return INSTANCE;
    }

    public int getConfigType() {
        return mConfigType;
    }

    public void setDefault_host(String host) {
        mDefaultHost = host;
    }

    public String getDefault_host() {
        return mDefaultHost != null ? mDefaultHost : System.getProperty("ntrip.host", "127.0.0.1");
    }

    public int getDefault_port() {
        return Integer.getInteger("ntrip.port", 2101);
    }
}
