/*
 * Computes an API signature from SignOptions. It checks the inputs in Java, then hands the secret,
 * sign path, params, an "extra" value and the timestamp to a native routine. It also reports the
 * jar and native library versions from BuildConfig.
 */
package com.qx.wz.sign;

import com.qx.wz.logger.Logger;
import com.qx.wz.utils.ObjectUtil;
import com.qx.wz.utils.StringUtil;
import com.qx.wz.wznativeglue.WzNativeGlueUtil;

import java.util.HashMap;
import java.util.Map;

public final class SignUtil {

    public static final String TAG = "SignUtil";

    /**
     * sign api signature.
     *
     * @param options 参数
     * @return 返回signature, null 为失败
     */
    public static String buildSignature(SignOptions options) {

        // Returns null before any argument check when the native glue flag is false, so callers
        // must treat null as failure.
        if (!WzNativeGlueUtil.VERSION) {
            Logger.d(TAG, "so version is wrong!");
            return null;
        }

        ObjectUtil.checkNonNull(options, "The SignOptions is null");
        StringUtil.checkNotBlank(options.getAppKey(), "The AppKey is null");
        StringUtil.checkNotBlank(options.getAppSecret(), "The AppSecret is null");
        StringUtil.checkNotBlank(options.getTimestamp(), "The Timestamp is null");

        Map<String, String> mapParams = options.getParams();
        String secret = options.getAppSecret();
        String path = options.getSignPath();
        String timestamp = options.getTimestamp();
        String extra = "";

        // Only the value under the key "extra" is pulled out and passed as bytes, and it stays in
        // the map as well. When that key is absent, the empty string gives an empty byte array. A
        // null map is replaced by an empty one, so the native call gets a map either way.
        if (null != mapParams) {
            for (Map.Entry<String, String> entry : mapParams.entrySet()) {
                if ("extra".equals(entry.getKey())) {
                    extra = entry.getValue();
                }
            }
        } else {
            mapParams = new HashMap<>();
        }
        return WzNativeGlueUtil.nativeUnknow1(secret, path, mapParams, extra.getBytes(), timestamp);
    }


    /**
     * get jar version
     *
     * @return String
     */
    public static String getJarVersion() {
        return BuildConfig.JAR_VERSION;
    }


    /**
     * get sign so version
     *
     * @return String
     */
    public static String getSoVersion() {
        return BuildConfig.SO_VERSION;
    }


}
