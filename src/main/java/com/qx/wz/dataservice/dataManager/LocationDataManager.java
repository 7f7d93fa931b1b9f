/*
 * Singleton data manager that builds cloud-log, network-flow and location services from an SDK
 * type, with no server config. It forwards each save call to the insert method of the matching
 * service. closeDataManager stops all three services and clears the singleton, so a later getter
 * call starts over.
 */
package com.qx.wz.dataservice.dataManager;

import android.content.Context;

import com.pop.android.common.beans.WzOutLocation;
import com.pop.android.common.beans.WzSdkType;
import com.qx.wz.dataservice.common.CloudLogLevel;
import com.qx.wz.dataservice.dataOperation.WzLocationService;
import com.qx.wz.pop.rpc.dto.ServerConfig;

/**
 * 经纬度服务数据管理器
 */
public class LocationDataManager extends BaseDataManager {

    /**
     * Shared instance. It is null until the first getter call and is reset to null by
     * closeDataManager.
     */
    private static LocationDataManager mLocationDataManager = null;

    private Context mContext;

    private String mAppKey;

    /**
     * Passes null as serverConfig, so initDataService always takes the SDK-type constructors and
     * mServerConfig stays null.
     */
    private LocationDataManager(Context context, String appKey, String appSecret,String deviceId,
                                Long trackId, WzSdkType sdkType) {
        mContext = context;
        mAppKey = appKey;

        initDataService(context, appKey, appSecret,deviceId, trackId, sdkType, null);
    }

    /**
     * Creates the instance on the first call only. Later calls return it unchanged and ignore
     * their arguments, and synchronized prevents a double construction.
     */
    public static synchronized LocationDataManager getLocationDataManager(Context context, String appKey,
                                                                          String appSecret,String deviceId,Long trackId,
                                                                          WzSdkType sdkType) {
        if (mLocationDataManager == null) {
            mLocationDataManager = new LocationDataManager(context, appKey, appSecret, deviceId,  trackId, sdkType);
        }
        return mLocationDataManager;
    }


    /**
     * Delegates to the location service, which stores nothing when the location has no extra map.
     * A null location throws NullPointerException.
     */
    public void saveLocation(WzOutLocation wzOutLocation) throws Exception {
        mWzLocationService.insertLocation(wzOutLocation);
    }

    @Override
    public void saveCloudLog(String code, String message, long time) throws Exception {
        mWzCloudLogService.insertCloudLog(code, message, time);
    }

    @Override
    public void saveCloudLog(String categoryName, CloudLogLevel logLevel, String logDatas, long logSize) throws Exception {
        // Logs with no level, or below mServerConfig's upload level, are dropped without error.
        // This manager has no server config, so every level is kept, as for an unset upload level.
        if(logLevel == null || (mServerConfig != null && logLevel.getValue() < mServerConfig.getCloudLogUploadLevel())){
            return ;
        }
        mWzCloudLogService.insertCloudLog(categoryName, logDatas, logSize);
    }

    @Override
    public void saveNetworkFlow(String deviceId, String category, long flowBytes, String extraInfo) throws Exception {
        mWzNetworkFlowService.insertNetworkFlow(deviceId, category, flowBytes, extraInfo);
    }


    /**
     * Quits the network-flow, cloud-log and location services in that order. An exception from one
     * skips the rest and leaves the singleton set.
     */
    @Override
    public void closeDataManager() throws Exception {
        mWzNetworkFlowService.quit();
        mWzCloudLogService.quit();
        mWzLocationService.quit();

        mLocationDataManager = null;
    }

    protected void initDataService(Context context, String appKey, String appSecret,
                                   String deviceId, Long trackId, WzSdkType sdkType, ServerConfig serverConfig) {
        super.initBaseDataService(context, appKey, appSecret, deviceId, trackId,sdkType, serverConfig);
        if (mWzLocationService == null ) {
            if (serverConfig == null) {
                mWzLocationService = new WzLocationService(context, appKey, appSecret,trackId,deviceId, sdkType);
            } else {
                mWzLocationService = new WzLocationService(context, appKey, appSecret, trackId, deviceId, serverConfig);
            }
        }
    }


    //定位服务
    private WzLocationService mWzLocationService;

}
