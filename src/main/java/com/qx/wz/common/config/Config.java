/*
 * Static, process-wide settings: the log folder, the current SDK type, a flag that picks the
 * storage root, and the last result code and message.
 */
package com.qx.wz.common.config;

import android.os.Environment;

import com.qx.wz.common.code.SdkType;

public class Config {

    private Config() {
        throw new IllegalStateException("No instance!");
    }

    public static String sLogFolder = null;
    public static SdkType sCurrentSdkType = SdkType.ANDROID_MAGIC_SDK;
    public static boolean sIsQxGlp = false;
    /**
     * sIsQxGlp is still false when this runs at class load, so the first value is the external
     * storage path. After changing the flag, call setRootPath to recompute it from the data
     * directory.
     */
    public static String ROOT_PATH = sIsQxGlp ? Environment.getDataDirectory().getPath() : Environment.getExternalStorageDirectory().getAbsolutePath();
    public static long RESULTCODE = -1L;
    public static String RESULT_MESSAGE = "";
    public static void setRootPath() {
        ROOT_PATH = sIsQxGlp ? Environment.getDataDirectory().getPath() : Environment.getExternalStorageDirectory().getAbsolutePath();
    }

}
