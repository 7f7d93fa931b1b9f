package com.qx.wz.wznativeglue;

import com.qx.wz.logger.Logger;
import com.qx.wz.utils.StringUtil;

import java.util.Map;

public class WzNativeGlueUtil {

    public static final String TAG = "SignUtil";
    public static boolean VERSION = true;
    private static boolean sLibLoaded = false;

    static {
        String soVerion = "1.1.0";
        StringUtil.checkNotBlank(soVerion, "so verion is null!");

        try {
            // Loads libqxsignature-v1.1.0.so; the name must match the packaged file. A failure is
            // logged here, and the version call below then sets VERSION to false.
            System.loadLibrary("qxsignature-v" + soVerion);
            sLibLoaded = true;
        } catch (Throwable e) {
            e.printStackTrace();
            Logger.d(TAG, "Loading signature failed!");
        }

        try {
            String version = nativeVersion();
            if (!soVerion.equals(version)) {
                VERSION = false;
            }
        } catch (Throwable e) {
            // No library, or no version from it: signing must not be attempted.
            VERSION = false;
            Logger.d(TAG, "so version is wrong!");
        }
    }

    public static String getVersion() {
        return nativeVersion();
    }

    public static boolean isLibLoadedSuccess() {
        return sLibLoaded;
    }

    /**
     * Signs with the secret; the key travels beside the signature, so it is not part of it.
     */
    public static String buildSignature(String path, Map<String, String> params, String timestamp, String key, String secret) {
        return nativeUnknow1(secret, path, params, new byte[0], timestamp);
    }

    static native String nativeVersion();
    static native String nativeUnknow0(String firstValue, String secondValue, String thirdValue, byte[] bytes, String lastValue);
    public static native String nativeUnknow1(final String secret, final String path, final Object params, final byte[] extra, final String timestamp);
}
