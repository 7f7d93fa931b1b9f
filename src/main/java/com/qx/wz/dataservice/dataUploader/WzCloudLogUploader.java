/*
 * Moves up to DB_SELECT_LIMIT cloudLog rows per pass. Each row's stored JSON is decoded, the batch
 * goes out in one uploadCloudLogs call, and those same rows are deleted when the result succeeds.
 * The period comes from the config's cloudLogSendTime.
 */
package com.qx.wz.dataservice.dataUploader;

import android.content.Context;

import com.google.gson.Gson;
import com.pop.android.common.beans.WzSdkType;
import com.qx.wz.cloudlog.db.CloudLogDO;
import com.qx.wz.cloudlog.db.DatabaseDefaultValue;
import com.qx.wz.cloudlog.db.WzDBHelper;
import com.qx.wz.pop.rpc.dto.CloudLog;
import com.qx.wz.pop.rpc.dto.ServerConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Uploads the cloudLog rows every cloudLogSendTime seconds; rows the server took are deleted.
 */
public class WzCloudLogUploader extends BaseUploader {
    private final Gson mGson = new Gson();

    public WzCloudLogUploader(Context context, String appKey, String appSecret, long trackId, String deviceId, WzSdkType sdkType) {
        super(context, appKey, appSecret, trackId, deviceId, sdkType, null);
    }

    public WzCloudLogUploader(Context context, String appKey, String appSecret, long trackId, String deviceId, ServerConfig serverConfig) {
        super(context, appKey, appSecret, trackId, deviceId, null, serverConfig);
    }

    @Override
    long period(ServerConfig config) {
        return config.getCloudLogSendTime();
    }

    @Override
    void upload(WzDBHelper db) {
        List<CloudLogDO> rows = db.selectCloudLogs(DatabaseDefaultValue.DB_SELECT_LIMIT);
        // An empty table makes no network call.
        if (rows.isEmpty()) {
            return;
        }
        List<CloudLog> logs = new ArrayList<>();
        for (CloudLogDO row : rows) {
            // Decodes into com.qx.wz.pop.rpc.dto.CloudLog, not the cloudlog.beans class of the
            // same name.
            logs.add(mGson.fromJson(row.getJsonValue(), CloudLog.class));
        }
        if (succeeded(mShadowService.uploadCloudLogs(logs))) {
            // Passes back the same rows that were sent; on failure nothing is deleted, and the
            // batch is read again next pass.
            db.deleteCloudLogs(rows);
        }
    }
}
