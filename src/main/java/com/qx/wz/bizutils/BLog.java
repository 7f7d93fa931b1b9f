/*
 * Writes error-level lines through Logger in a comma-separated form
 * "#<tag>,<millis>,<code>,<message>". The tag is "DEBUG" for the two-argument overloads and the
 * caller's tag for the three-argument ones. The logcat adapter and the CSV disk adapter writing
 * into Config.sLogFolder are registered once, at class load, and only when the logger module's
 * BuildConfig.DEBUG is true.
 */
package com.qx.wz.bizutils;

import com.qx.wz.common.code.QxSdkStatus;
import com.qx.wz.common.config.Config;
import com.qx.wz.logger.AndroidLogAdapter;
import com.qx.wz.logger.CsvFormatStrategy;
import com.qx.wz.logger.DiskLogAdapter;
import com.qx.wz.logger.Logger;

public final class BLog {
    private static final String DEBUG = "DEBUG";
    private static final String PREFIX = "#";
    static {
        if (com.qx.wz.logger.BuildConfig.DEBUG) {
            Logger.addLogAdapter(new AndroidLogAdapter());
            Logger.addLogAdapter(new DiskLogAdapter(CsvFormatStrategy.newBuilder()
                    .folder(Config.sLogFolder)
                    .build()));
        }
    }

    private BLog() {
        // Throws even when reached by reflection, so the class cannot be instantiated.
        throw new IllegalStateException("No instance!");
    }

    /**
     * DEBUG日志
     */
    public static void e(String code, String message) {
        // Example: code "E1" and message "boom" give "#DEBUG,<current millis>,E1,boom".
        Logger.e(String.format("%s%s,%s,%s,%s", PREFIX, DEBUG, System.currentTimeMillis(), code, message));
    }

    /**
     * DEBUG日志
     */
    public static void e(int code, String message) {
        Logger.e(String.format("%s%s,%s,%s,%s", PREFIX, DEBUG, System.currentTimeMillis(), code, message));
    }

    /**
     * DEBUG日志
     */
    public static void e(String code, QxSdkStatus qxSdkStatus) {
        // A null qxSdkStatus throws NullPointerException from toString.
        Logger.e(String.format("%s%s,%s,%s,%s", PREFIX, DEBUG, System.currentTimeMillis(), code, qxSdkStatus.toString()));
    }

    /**
     * E日志
     *
     * @param tag 日志标签
     */
    public static void e(String tag, String code, String message) {
        Logger.e(String.format("%s%s,%s,%s,%s", PREFIX, tag, System.currentTimeMillis(), code, message));
    }

    /**
     * E日志
     *
     * @param tag 日志标签
     */
    public static void e(String tag, int code, String message) {
        Logger.e(String.format("%s%s,%s,%s,%s", PREFIX, tag, System.currentTimeMillis(), code, message));
    }

}
