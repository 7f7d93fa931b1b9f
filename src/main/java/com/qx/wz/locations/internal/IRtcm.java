/*
 * Contract for fetching RTCM differential corrections: start with options, then send GGA sentences
 * or read the account, and finally stop.
 */
package com.qx.wz.locations.internal;

import com.qx.wz.common.bean.QxRtcmAccount;

interface IRtcm {
    /**
     * 开始从服务器获取差分数据的状态监听
     */
    void startRtcm(final RtcmOptions options);

    boolean isStarted();

    /**
     * 发送gga语句
     */
    void sendGga(String gga);

    /**
     * 得到差分账号信息
     */
    QxRtcmAccount getRtcmAccount();

    /**
     * 停止获取差分数据
     */
    void stop();
}
