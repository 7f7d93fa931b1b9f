// Stand-in for the maker's POP library (com.pop.android): network state over ConnectivityManager;
// registered callbacks hear the default network come and go.
package com.pop.android.common.util.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;

import java.util.concurrent.CopyOnWriteArraySet;

public class NetworkManager {

    private static NetworkManager sInstance;

    private final Context mContext;
    private final ConnectivityManager mConnectivityManager;
    private final CopyOnWriteArraySet<NetworkChangedCallback> mCallbacks = new CopyOnWriteArraySet<>();

    private NetworkManager(Context context) {
        mContext = context.getApplicationContext();
        mConnectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        mConnectivityManager.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                notifyCallbacks(true);
            }

            @Override
            public void onLost(Network network) {
                notifyCallbacks(false);
            }
        });
    }

    /** A new application context gets a new manager; callers register on the current one. */
    public static synchronized void init(Context context) {
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new NetworkManager(context);
        }
    }

    public static synchronized NetworkManager getIntance() {
        return sInstance;
    }

    public boolean isNetworkAvailable() {
        NetworkInfo info = mConnectivityManager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public void registerCallback(NetworkChangedCallback callback) {
        mCallbacks.add(callback);
    }

    public void unregisterCallback(NetworkChangedCallback callback) {
        mCallbacks.remove(callback);
    }

    private void notifyCallbacks(boolean connected) {
        for (NetworkChangedCallback callback : mCallbacks) {
            callback.onNetworkChanged(connected);
        }
    }
}
