/*
 * Turns log entries into CloudLog records stamped with the app key, device id and track id given
 * at construction. Each record is serialized to JSON with fastjson and inserted as text through
 * the database helper inherited from BaseDataOperationService. The uploader is created with the
 * service and stopped by quit.
 */
package com.qx.wz.dataservice.dataOperation;

import android.content.Context;

import com.pop.android.common.beans.WzSdkType;
import com.qx.wz.dataservice.dataUploader.WzCloudLogUploader;
import com.alibaba.fastjson.JSON;
import com.qx.wz.pop.rpc.dto.CloudLog;
import com.qx.wz.pop.rpc.dto.ServerConfig;

import java.util.Date;

public class WzCloudLogService extends BaseDataOperationService {

    private Context mContext;

    private WzCloudLogUploader mWzCloudLogUploader;

    private String mAppKey;

    private long mTrackId;

    private String mDeviceId;

    /**
     * The two constructors differ only in whether the uploader is configured from an SDK type or
     * from a ServerConfig.
     */
    public WzCloudLogService(Context context, String appKey, String appSecret,
                             long trackId,String deviceId, WzSdkType sdkType) {
        super(context);
        mContext  = context;
        mAppKey = appKey;
        mTrackId = trackId;
        mDeviceId = deviceId;

        if (null == mWzCloudLogUploader) {
            mWzCloudLogUploader = new WzCloudLogUploader(mContext, appKey, appSecret, trackId, deviceId, sdkType);
        }
    }

    public WzCloudLogService(Context context, String appKey, String appSecret,
                             long trackId,String deviceId, ServerConfig serverConfig) {
        super(context);
        mContext  = context;
        mAppKey = appKey;
        mTrackId = trackId;
        mDeviceId = deviceId;

        if (null == mWzCloudLogUploader) {
            mWzCloudLogUploader = new WzCloudLogUploader(mContext, appKey, appSecret, trackId, deviceId, serverConfig);
        }
    }

    /**
     * Stamps the record with the current time in milliseconds, taken when the method is called.
     */
    public void insertCloudLog(String categoryName, String logDatas , long logSize) {
        CloudLog cloudLog = new CloudLog(mAppKey, mDeviceId, mTrackId,new Date().getTime(), categoryName, 1, logDatas, null);
        String cloudLogJson = JSON.toJSONString(cloudLog);
        mWzDBHelper.insertCloudLog(cloudLogJson);
    }

    /**
     * Same as insertCloudLog, but the timestamp comes from logTime, which must be non-null or
     * getTime throws NullPointerException.
     */
    public void insertCloudLogWithTime(String categoryName, String logDatas , long logSize, Date logTime) {
        CloudLog cloudLog = new CloudLog(mAppKey, mDeviceId, mTrackId, logTime.getTime(), categoryName, 1, logDatas, null);
        String cloudLogJson = JSON.toJSONString(cloudLog);
        mWzDBHelper.insertCloudLog(cloudLogJson);
    }

    @Override
    public void quit() {
        if (null != mWzCloudLogUploader) {
            mWzCloudLogUploader.quit();
        }
    }
}
