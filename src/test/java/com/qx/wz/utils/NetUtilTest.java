/*
 * Checks how NetUtil classifies the active network and passes connectivity broadcasts on to
 * listeners. activeNetwork replaces the shadow ConnectivityManager's active NetworkInfo, so each
 * step of the first test reads a fresh state. The second test registers the receiver before adding
 * a listener and sending the broadcast, then idles the main looper so the broadcast is delivered.
 * tearDown unregisters the receiver so it does not carry into other tests.
 */
package com.qx.wz.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetUtilTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

    /**
     * The connected flag sets both the detailed and the coarse state, while availability is always
     * true, so connection is the only thing that varies.
     */
    private void activeNetwork(int type, int subType, boolean connected) {
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, subType, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    @After
    public void tearDown() {
        NetUtil.unregisterNetConnChangedReceiver(context);
    }

    @Test
    public void statusFollowsTheActiveNetwork() {
        activeNetwork(ConnectivityManager.TYPE_WIFI, 0, true);
        assertEquals(NetUtil.ConnectStatus.WIFI, NetUtil.getConnectStatus(context));
        assertTrue(NetUtil.isWifiConnected(context));
        assertFalse(NetUtil.isMobileConnected(context));

        // A mobile network reports MOBILE when its subtype is known, LTE here, and MOBILE_UNKNOWN
        // when the subtype is NETWORK_TYPE_UNKNOWN.
        activeNetwork(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true);
        assertEquals(NetUtil.ConnectStatus.MOBILE, NetUtil.getConnectStatus(context));
        assertTrue(NetUtil.isMobileConnected(context));

        activeNetwork(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UNKNOWN, true);
        assertEquals(NetUtil.ConnectStatus.MOBILE_UNKNOWN, NetUtil.getConnectStatus(context));

        // Ethernet is neither Wi-Fi nor mobile, so it falls to OTHER.
        activeNetwork(ConnectivityManager.TYPE_ETHERNET, 0, true);
        assertEquals(NetUtil.ConnectStatus.OTHER, NetUtil.getConnectStatus(context));

        // A disconnected network gives NO_CONNECTED, while no active network at all gives
        // NO_NETWORK.
        activeNetwork(ConnectivityManager.TYPE_WIFI, 0, false);
        assertEquals(NetUtil.ConnectStatus.NO_CONNECTED, NetUtil.getConnectStatus(context));
        assertFalse(NetUtil.isNetConnected(context));

        shadowOf(manager).setActiveNetworkInfo(null);
        assertEquals(NetUtil.ConnectStatus.NO_NETWORK, NetUtil.getConnectStatus(context));
    }

    @Test
    public void listenersHearConnectivityBroadcasts() {
        List<NetUtil.ConnectStatus> heard = new ArrayList<>();
        NetUtil.registerNetConnChangedReceiver(context);
        NetUtil.addNetConnChangedListener(heard::add);

        activeNetwork(ConnectivityManager.TYPE_WIFI, 0, true);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Broadcasts are delivered on the main looper, so the listener hears nothing until the
        // looper idles.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // One broadcast gives exactly one status, WIFI.
        assertEquals(List.of(NetUtil.ConnectStatus.WIFI), heard);
    }
}
