package com.qx.wz.track;

/**
 * The track API (sdk.track.createTrack). TrackThread posts to it through QxHttp, so it has no
 * members of its own.
 */
public interface TrackService {
}
