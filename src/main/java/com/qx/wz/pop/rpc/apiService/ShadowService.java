/*
 * Batch upload calls of the POP service: one Track per call, or whole lists of Waypoint and
 * CloudLog rows. Each answer is a Result whose code 0 means success.
 */
package com.qx.wz.pop.rpc.apiService;

import com.qx.wz.pop.rpc.dto.CloudLog;
import com.qx.wz.pop.rpc.dto.Track;
import com.qx.wz.pop.rpc.dto.Waypoint;
import com.qx.wz.pop.rpc.result.Result;

import java.util.List;
import java.util.Map;

/**
 * POP upload service: track registration, and the rows of the local data stores.
 */
public interface ShadowService {

    Result uploadTrack(Track track);

    Result uploadWaypoints(List<Waypoint> waypoints);

    Result uploadCloudLogs(List<CloudLog> cloudLogs);

    /** Bytes per category of one track. */
    Result uploadNetworkFlows(String deviceId, long trackId, Map<String, Long> flows);
}
