package com.qx.wz.sdk.rtcm;

import com.qx.wz.pop.rpc.dto.ServerConfig;

import java.util.Map;

/**
 * Manager created by WzRtcmFactory. Listeners registered with requestRtcmUpdate are removed with
 * removeUpdate, and close ends the manager.
 */
public interface WzRtcmManager{

    /**
     * 获取账号
     */
    WzRtcmAccount getRtcmAccount();

    /**
     * 发送GGA信息
     *
     * @param gga
     * @throws Exception
     */
    void sendGGA(String gga) throws Exception;

    /**
     * 更新Rtcm回调
     *
     * @param listener
     */
    void requestRtcmUpdate(WzRtcmListener listener,double latitude, double longitude, Map<String, String> extras) throws Exception;

    /**
     * 取消Rtcm回调
     *
     * @param listener
     */
    public void removeUpdate(WzRtcmListener listener) throws Exception;


    /**
     * sdk 策略
     */
    public void setServerConfig(ServerConfig config);
    /**
     * 关闭
     */
    public void close();
}
