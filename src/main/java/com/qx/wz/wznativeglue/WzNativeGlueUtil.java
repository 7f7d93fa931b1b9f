package com.qx.wz.wznativeglue;

import com.qx.wz.logger.Logger;
import com.qx.wz.utils.StringUtil;

public class WzNativeGlueUtil {

    public static final String TAG = "SignUtil";
    public static boolean VERSION = true;

    static {
        String soVerion = "1.1.0";
        StringUtil.checkNotBlank(soVerion, "so verion is null!");

        try {
            // Loads libqxsignature-v1.1.0.so; the name must match the packaged file, and failure
            // is only logged.
            System.loadLibrary("qxsignature-v" + soVerion);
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
            Logger.d(TAG, "so version is wrong!");
        }
    }

    static native String nativeVersion();
    static native String nativeUnknow0(String firstValue, String secondValue, String thirdValue, byte[] bytes, String lastValue);
    public static native String nativeUnknow1(final String firstValue, final String secondValue, final Object object, final byte[] bytes, final String lastValue);
}
