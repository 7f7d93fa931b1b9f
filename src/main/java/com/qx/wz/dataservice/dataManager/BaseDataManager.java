/*
 * Abstract base for the data managers. It builds and holds the cloud-log and network-flow services
 * that subclasses write through, plus a server config that subclasses may set. Subclasses call
 * initBaseDataService during their own setup and implement the save and close operations.
 */
package com.qx.wz.dataservice.dataManager;

import android.content.Context;

import com.pop.android.common.beans.WzSdkType;
import com.qx.wz.dataservice.common.CloudLogLevel;
import com.qx.wz.dataservice.dataOperation.WzCloudLogService;
import com.qx.wz.dataservice.dataOperation.WzNetworkFlowService;
import com.qx.wz.pop.rpc.dto.ServerConfig;

abstract public class BaseDataManager {

    protected WzCloudLogService mWzCloudLogService;

    protected WzNetworkFlowService mWzNetworkFlowService;

    protected ServerConfig mServerConfig;


    /**
     * Each service is created only if its field is still null, so repeated calls keep the first
     * instances. A non-null serverConfig selects the ServerConfig constructors and sdkType is then
     * not passed; otherwise sdkType is used. trackId is unboxed into the services' long parameter,
     * so a null trackId throws NullPointerException.
     */
    protected void initBaseDataService(Context context, String appKey, String appSecret,
                                       String deviceId, Long trackId, WzSdkType sdkType, ServerConfig serverConfig) {
        if (mWzNetworkFlowService == null) {
            if (serverConfig == null) {
                mWzNetworkFlowService = new WzNetworkFlowService(context, appKey, appSecret, trackId, deviceId, sdkType);
            } else {
                mWzNetworkFlowService = new WzNetworkFlowService(context, appKey, appSecret, trackId, deviceId, serverConfig);
            }
        }

        if (mWzCloudLogService == null) {
            if (serverConfig == null) {
                mWzCloudLogService = new WzCloudLogService(context, appKey, appSecret, trackId, deviceId, sdkType);
            } else {
                mWzCloudLogService = new WzCloudLogService(context, appKey, appSecret, trackId, deviceId, serverConfig);
            }
        }
    }


    abstract public void saveCloudLog(String categoryName, CloudLogLevel logLevel, String logDatas, long logSize) throws Exception;

    abstract public void saveNetworkFlow(String deviceId, String category, long flowBytes, String extraInfo) throws Exception;

    /**
     * 关闭数据管理器
     */
    abstract public void closeDataManager() throws Exception;

    /**
     * 日志上传
     * @param categoryName  日志类型
     * @param logDatas  日志内容
     * @param logSize   日志大小
     */
    @Deprecated
    abstract public void saveCloudLog(String categoryName, String logDatas, long logSize) throws Exception;
}
