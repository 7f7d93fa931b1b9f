/*
 * Singleton data manager that builds the base cloud-log and network-flow services and its own
 * location service when it is first created. The leveled saveCloudLog filters entries by the
 * server config's upload level before writing through the cloud-log service. closeDataManager
 * stops all three services and clears the singleton, so the next getter call builds a fresh
 * instance.
 */
package com.qx.wz.dataservice.dataManager;

import android.content.Context;

import com.pop.android.common.beans.WzOutLocation;
import com.pop.android.common.beans.WzSdkType;
import com.qx.wz.dataservice.common.CloudLogLevel;
import com.qx.wz.dataservice.dataOperation.WzLocationService;
import com.qx.wz.pop.rpc.dto.ServerConfig;

import java.util.Date;

public class ChipDiffDataManager extends BaseDataManager {

    /**
     * Shared instance. It is null before the first getter call and again after closeDataManager.
     */
    private static ChipDiffDataManager mChipDiffDataManager = null;

    private Context mContext;

    private String mAppKey;


    /**
     * Stores serverConfig in the inherited field that the log-level filter reads, then builds all
     * three services via initDataService.
     */
    private ChipDiffDataManager(Context context, String appKey, String appSecret ,String deviceId,
                               Long trackId, WzSdkType sdkType, ServerConfig serverConfig) {
        mContext = context;
        mAppKey = appKey;
        mServerConfig = serverConfig;

        initDataService(context, appKey, appSecret, deviceId, trackId, sdkType, serverConfig);
    }

    /**
     * Builds the instance on the first call only. Later calls return it and ignore their
     * arguments, including a different serverConfig. synchronized keeps two threads from both
     * constructing it.
     */
    public static synchronized ChipDiffDataManager getChipDiffDataManager(Context context,String appKey,
                                                                          String appSecret,String deviceId,
                                                                            Long trackId,WzSdkType sdkType,
                                                                            ServerConfig serverConfig) {
        if (mChipDiffDataManager == null) {
            mChipDiffDataManager = new ChipDiffDataManager(context, appKey, appSecret, deviceId, trackId, sdkType, serverConfig);
        }
        return mChipDiffDataManager;
    }

    /**
     * Same as the other getter but with a null SDK type. When serverConfig is non-null, the
     * services are built from it and the SDK type is not used.
     */
    public static synchronized ChipDiffDataManager getChipDiffDataManager(Context context,String appKey,
                                                                          String appSecret,String deviceId,
                                                                            Long trackId, ServerConfig serverConfig) {
        if (mChipDiffDataManager == null) {
            mChipDiffDataManager = new ChipDiffDataManager(context, appKey, appSecret, deviceId, trackId, null, serverConfig);
        }
        return mChipDiffDataManager;
    }

    /**
     * Returns the current instance without creating one, so it yields null before any getter call
     * or after closeDataManager.
     */
    public static synchronized ChipDiffDataManager getInstance() {
        return mChipDiffDataManager;
    }


    //芯片差分sdk不适用
    public void saveLocation(WzOutLocation wzOutLocation) throws Exception {

    }

    @Override
    public void saveCloudLog(String code, String message, long time) throws Exception {

    }

    public void saveCloudLog(String code, String message, long time, Date date) throws Exception {

    }

    @Override
    public void saveCloudLog(String categoryName, CloudLogLevel logLevel, String logDatas, long logSize) throws Exception {
        // Logs with no level, or with a level below the server's configured upload level, are
        // dropped without error. Without a server config every level is kept, as for an unset
        // upload level (DEBUG).
        if (logLevel == null || (mServerConfig != null && logLevel.getValue() < mServerConfig.getCloudLogUploadLevel())) {
            return;
        }
        mWzCloudLogService.insertCloudLog(categoryName, logDatas, logSize);
    }

    @Override
    public void saveNetworkFlow(String deviceId, String category, long flowBytes, String extraInfo) throws Exception {

    }


    /**
     * Quits the network-flow, cloud-log and location services in that order, then clears the
     * singleton. If one quit throws, the later quit calls are skipped and the singleton stays set.
     */
    @Override
    public void closeDataManager() throws Exception {
        mWzNetworkFlowService.quit();
        mWzCloudLogService.quit();
        mWzLocationService.quit();
        mChipDiffDataManager = null;
    }

    /**
     * Builds the base services first, then the location service with the same choice as the base:
     * the ServerConfig constructor when serverConfig is given, else the SDK-type one. The null
     * check keeps an existing service.
     */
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


    /**
     * Declared without an initializer, so the service assigned by initDataService during
     * construction is kept.
     */
    private WzLocationService mWzLocationService;
}
