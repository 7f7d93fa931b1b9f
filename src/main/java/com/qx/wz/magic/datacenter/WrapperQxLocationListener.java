/*
 * Receives the events that BizProcessor forwards: locations, status codes with a Bundle holding an
 * extra message, NMEA sentences, network status changes and device IDs.
 */
package com.qx.wz.magic.datacenter;

import android.os.Bundle;

import com.qx.wz.common.bean.QxLocation;
import com.qx.wz.utils.NetUtil;

public interface WrapperQxLocationListener {

    void onInternalLocationChanged(QxLocation qxLocation);

    void onInternalStatusChanged(int statusCode, Bundle bundle);

    void onInternalNmeaReceived(String nmeaMsg);

    void onInternalNetworkChanged(NetUtil.ConnectStatus connectStatus);

    void onInternalDeviceIdReceived(String deviceId);
}
