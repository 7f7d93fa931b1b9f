/*
 * Answers connection questions from the active NetworkInfo and passes connectivity broadcasts on
 * to listeners. One process-wide receiver is registered on the application context. On each
 * CONNECTIVITY_ACTION broadcast it computes getConnectStatus once and hands the same value to
 * every listener in sListeners. Listeners may be added before or after registration. Unregistering
 * drops the receiver and clears all listeners, so listeners must be added again after a new
 * registration.
 */
package com.qx.wz.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Network state from the ConnectivityManager, and the listeners told when it changes.
 */
public final class NetUtil {

    public enum ConnectStatus {
        OTHER, MOBILE_UNKNOWN, WIFI, MOBILE, NO_NETWORK, NO_CONNECTED
    }

    public interface NetConnChangedListener {
        void onNetConnChanged(ConnectStatus connectStatus);
    }

    /**
     * Copy-on-write, so the receiver can iterate while other threads add or clear listeners
     * without a ConcurrentModificationException.
     */
    private static final List<NetConnChangedListener> sListeners = new CopyOnWriteArrayList<>();
    /**
     * Non-null exactly while a receiver is registered. It is read and written under the class lock
     * of the two synchronized methods.
     */
    private static BroadcastReceiver sReceiver;

    private NetUtil() {
        throw new IllegalStateException("No instance!");
    }

    /**
     * Returns null when there is no ConnectivityManager or no active network. Every caller treats
     * null as not connected.
     */
    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isNetConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isMobileConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * The checks run in order: no network info gives NO_NETWORK, and an inactive network gives
     * NO_CONNECTED. After that the transport type decides. A connected mobile network whose
     * subtype is NETWORK_TYPE_UNKNOWN gives MOBILE_UNKNOWN, and any type other than Wi-Fi or
     * mobile gives OTHER.
     */
    public static ConnectStatus getConnectStatus(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null) {
            return ConnectStatus.NO_NETWORK;
        }
        if (!info.isConnected()) {
            return ConnectStatus.NO_CONNECTED;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return ConnectStatus.WIFI;
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return info.getSubtype() == TelephonyManager.NETWORK_TYPE_UNKNOWN
                    ? ConnectStatus.MOBILE_UNKNOWN : ConnectStatus.MOBILE;
        }
        return ConnectStatus.OTHER;
    }

    public static synchronized void registerNetConnChangedReceiver(Context context) {
        // A second call while registered returns here, so the receiver is registered at most once.
        if (sReceiver != null) {
            return;
        }
        sReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ConnectStatus status = getConnectStatus(context);
                for (NetConnChangedListener listener : sListeners) {
                    listener.onNetConnChanged(status);
                }
            }
        };
        // Registering on the application context keeps the receiver independent of the caller's
        // lifetime. Unregistering goes through the application context to match.
        context.getApplicationContext().registerReceiver(sReceiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static synchronized void unregisterNetConnChangedReceiver(Context context) {
        // Listeners are cleared even when no receiver was registered.
        sListeners.clear();
        if (sReceiver == null) {
            return;
        }
        context.getApplicationContext().unregisterReceiver(sReceiver);
        sReceiver = null;
    }

    public static void addNetConnChangedListener(NetConnChangedListener listener) {
        // Null and duplicates are ignored, so each listener is called once per broadcast.
        if (listener != null && !sListeners.contains(listener)) {
            sListeners.add(listener);
        }
    }
}
