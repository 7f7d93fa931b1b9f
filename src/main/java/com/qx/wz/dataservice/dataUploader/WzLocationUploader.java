/*
 * Reads up to DB_SELECT_LIMIT waypoint rows straight from SQLite in ascending id order and decodes
 * each json_value into a Waypoint. It sends them in one uploadWaypoints call and, on success,
 * deletes by id range. The period comes from the config's waypointSendTime.
 */
package com.qx.wz.dataservice.dataUploader;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.pop.android.common.beans.WzSdkType;
import com.qx.wz.cloudlog.db.DatabaseDefaultValue;
import com.qx.wz.cloudlog.db.WzDBHelper;
import com.qx.wz.pop.rpc.dto.ServerConfig;
import com.qx.wz.pop.rpc.dto.Waypoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Uploads the waypoint rows every waypointSendTime seconds, oldest first; rows the server took
 * are deleted.
 */
public class WzLocationUploader extends BaseUploader {
    private final Gson mGson = new Gson();

    public WzLocationUploader(Context context, String appKey, String appSecret, long trackId, String deviceId, WzSdkType sdkType) {
        super(context, appKey, appSecret, trackId, deviceId, sdkType, null);
    }

    public WzLocationUploader(Context context, String appKey, String appSecret, long trackId, String deviceId, ServerConfig serverConfig) {
        super(context, appKey, appSecret, trackId, deviceId, null, serverConfig);
    }

    @Override
    long period(ServerConfig config) {
        return config.getWaypointSendTime();
    }

    @Override
    void upload(WzDBHelper db) {
        SQLiteDatabase database = db.getWritableDatabase();
        List<Waypoint> waypoints = new ArrayList<>();
        // Stays -1 until a row is read; it is only used when the list is non-empty, so -1 never
        // reaches the delete.
        long lastId = -1;
        // try-with-resources closes the cursor before the network call; the limit goes in as a
        // bound argument.
        try (Cursor cursor = database.rawQuery("SELECT id, json_value FROM waypoint ORDER BY id LIMIT ?",
                new String[]{String.valueOf(DatabaseDefaultValue.DB_SELECT_LIMIT)})) {
            while (cursor.moveToNext()) {
                // Ids arrive in ascending order, so after the loop this holds the largest id sent.
                lastId = cursor.getLong(0);
                waypoints.add(mGson.fromJson(cursor.getString(1), Waypoint.class));
            }
        }
        if (!waypoints.isEmpty() && succeeded(mShadowService.uploadWaypoints(waypoints))) {
            // e.g. sending ids 5 to 9 deletes id <= 9, which is that batch; a failed upload
            // deletes nothing.
            database.delete("waypoint", "id <= ?", new String[]{String.valueOf(lastId)});
        }
    }
}
