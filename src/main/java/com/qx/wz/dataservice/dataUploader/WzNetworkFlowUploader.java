/*
 * Makes one upload for each track id found in the flow table, not just mTrackId. For each track it
 * asks countFlowSize for every NetworkFlowType and deletes that track's rows only when its own
 * upload succeeds.
 */
package com.qx.wz.dataservice.dataUploader;

import android.content.Context;

import com.pop.android.common.beans.WzSdkType;
import com.qx.wz.cloudlog.db.WzDBHelper;
import com.qx.wz.dataservice.common.NetworkFlowType;
import com.qx.wz.pop.rpc.dto.ServerConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Uploads the network flow every networkFlowSendTime seconds: per track, the bytes of each
 * NetworkFlowType; a track's rows are deleted once the server took them.
 */
public class WzNetworkFlowUploader extends BaseUploader {

    public WzNetworkFlowUploader(Context context, String appKey, String appSecret, long trackId, String deviceId, WzSdkType sdkType) {
        super(context, appKey, appSecret, trackId, deviceId, sdkType, null);
    }

    public WzNetworkFlowUploader(Context context, String appKey, String appSecret, long trackId, String deviceId, ServerConfig serverConfig) {
        super(context, appKey, appSecret, trackId, deviceId, null, serverConfig);
    }

    @Override
    long period(ServerConfig config) {
        return config.getNetworkFlowSendTime();
    }

    @Override
    void upload(WzDBHelper db) {
        for (long trackId : db.getDistinctTracksForNetworkFlow()) {
            // Every type gets an entry keyed by its name, whatever its count.
            Map<String, Long> flows = new HashMap<>();
            for (NetworkFlowType type : NetworkFlowType.values()) {
                flows.put(type.name(), db.countFlowSize(trackId, type.name()));
            }
            // e.g. with tracks 1 and 2, if the upload for track 2 fails, track 1's rows are
            // deleted and track 2's stay for the next pass.
            if (succeeded(mShadowService.uploadNetworkFlows(mDeviceId, trackId, flows))) {
                db.deleteFlowsByTrackId(trackId);
            }
        }
    }
}
