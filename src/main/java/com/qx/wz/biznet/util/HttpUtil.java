/*
 * Builds the signed URL for a REST call. It forms a path from the api name and app key and stores
 * it on the SignOptions. It then has createSign stamp a timestamp on the options and sign them;
 * the timestamp comes from the server when ServerTimeUtil has a time, and from the local clock
 * otherwise. The signature is appended to the URL as the _sign query parameter.
 */
package com.qx.wz.biznet.util;

import com.qx.wz.biznet.QxHttp;
import com.qx.wz.sign.SignOptions;
import com.qx.wz.sign.SignUtil;
import com.qx.wz.utils.ObjectUtil;

public final class HttpUtil {

    public static final String SERVER_PORT = ":8000";//端口号
    public static final String PROTOCOL = "rest";
    public static final String KEY_TYPE = "ak";
    public static final String SIGNATURE = "_sign";

    /**
     * 获取url
     */
    public static String getUrl(SignOptions options) throws Exception {

        ObjectUtil.checkNonNull(options);

        StringBuilder basePath = new StringBuilder();
        basePath.append("/")
                .append(PROTOCOL)
                .append("/")
                .append(options.getApi() + "/" + KEY_TYPE + "/")
                .append(options.getAppKey());

        // The path must be on options before createSign, which hands these same options to
        // SignUtil.buildSignature; for api "a.b" and app key "k" it is "/rest/a.b/ak/k".
        options.setSignPath(basePath.toString());
        String sign = createSign(options);

        StringBuilder httpurl = new StringBuilder();
        httpurl.append("https://api.provider.example")
                .append(SERVER_PORT)
                .append(basePath.toString())
                .append("?" + SIGNATURE + "=")
                .append(sign);
        return httpurl.toString();
    }

    /**
     * 生成签名
     */
    public static String createSign(SignOptions options) throws Exception {
        ObjectUtil.checkNonNull(options);

        String timestamp = String.valueOf(System.currentTimeMillis());

        long serverTime = ServerTimeUtil.NO_GET_SERVER_TIME;
        final int getTimeCountMAX = 5;
        int getTimeCount = 0;
        // Reads the cached server time up to six times with at most five 100 ms sleeps, about 500
        // ms in total. The wait only helps if another thread fills ServerTimeUtil meanwhile;
        // otherwise the local timestamp stays.
        while ((serverTime = ServerTimeUtil.getTime()) == ServerTimeUtil.NO_GET_SERVER_TIME
                && getTimeCount < getTimeCountMAX) {
            Thread.sleep(100);
            getTimeCount++;
        }

        if (serverTime != ServerTimeUtil.NO_GET_SERVER_TIME) {
            timestamp = String.valueOf(serverTime);
        }

        // The same timestamp string goes both to QxHttp.SERVICE and to the options being signed.
        QxHttp.SERVICE.setTimestamp(timestamp);

        options.setTimestamp(timestamp);
        return SignUtil.buildSignature(options);
    }

}
