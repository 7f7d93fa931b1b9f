/*
 * Static helpers: initLogger attaches the Android log and disk adapters to Logger, clearLogger
 * removes them, and convert2CloudlogMsg formats a code and message, e.g. code 7 and "timeout"
 * become "code=7, message=timeout".
 */
package com.qx.wz.locations.internal;

import com.qx.wz.logger.AndroidLogAdapter;
import com.qx.wz.logger.DiskLogAdapter;
import com.qx.wz.logger.Logger;

public class Utils {
    public static void initLogger() {
        Logger.addLogAdapter(new AndroidLogAdapter());
        Logger.addLogAdapter(new DiskLogAdapter());
    }

    public static void clearLogger() {
        Logger.clearLogAdapters();
    }

    public static String convert2CloudlogMsg(String code, String msg) {
        return "code=" + code + ", message=" + msg;
    }

    public static String convert2CloudlogMsg(int code, String msg) {
        return "code=" + code + ", message=" + msg;
    }
}
