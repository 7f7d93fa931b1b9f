/*
 * Passes log records, keyed by a code, to CloudLogManager for upload. Every entry point first
 * checks the volatile isNeedCloudLog switch, so when it is false, init, close and every save
 * method return at once. The "Always" methods insert on each call. The "OnlyOne" methods insert a
 * code only while it is absent from an LRU cache of 100 codes, and close empties that cache.
 * Throwables become stack-trace text and other objects become Gson JSON before insertion.
 */
package com.qx.wz.bizutils;

import android.util.LruCache;

import com.qx.wz.cloudlog.CloudLogManager;
import com.qx.wz.cloudlog.InitParams;
import com.google.gson.Gson;
import com.qx.wz.utils.StringUtil;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 描述：上传日志到服务器
 */
public final class CloudLogUtil {

    private static Gson mGson = new Gson();
    public static final int MAX = 100;//缓存容量
    /**
     * 缓存保存已经缓存过的Code
     */
    public static LruCache<String, Byte> sLruCache = new LruCache<>(MAX);
    /**
     * 是否需要上传日志
     */
    private static volatile boolean isNeedCloudLog = true;

    public static void setNeedCloudLog(boolean needCloudLog) {
        isNeedCloudLog = needCloudLog;
    }

    /**
     * 初始化云端日志并开始上传
     */
    public static void init(InitParams initParams) {
        //initParams为null或不需要上传日志时不初始化
        if (initParams == null || !isNeedCloudLog) return;
        CloudLogManager.getInstance().init(initParams);
        CloudLogManager.getInstance().startUpload();
    }

    /**
     * 关闭上传日志并清空Code缓冲的数据
     */
    public static void close() {
        if (!isNeedCloudLog) return;
        // Emptying the cache here means that, after a later init, each code can be uploaded once
        // again.
        sLruCache.evictAll();
        CloudLogManager.getInstance().close();
    }

    /**
     * 用于上报即使相同的Code需要一直上传的值
     */
    public static void saveAlways(String code, String message) {
        // Blank codes are dropped here, which also covers the exception and object variants that
        // call this overload.
        if (!isNeedCloudLog || !StringUtil.isNotBlank(code)) return;
        CloudLogManager.getInstance().insertCloudLog(code, message);
    }

    /**
     * 用于上报即使相同的Code需要一直上传的值
     */
    public static void saveAlways(String code, int message) {
        if (!isNeedCloudLog) return;
        CloudLogManager.getInstance().insertCloudLog(String.valueOf(code), String.valueOf(message));
    }

    /**
     * Exception日志 始终上传
     */
    public static void saveAlwaysException(String code, Throwable throwable) {
        if (!isNeedCloudLog) return;
        String message = throwable == null ? "Exception" : getStackTraceString(throwable);
        saveAlways(code, message);

    }

    /**
     * 对象日志  始终上传
     */
    public static <T> void saveAlwaysObject(String code, T t) {
        if (!isNeedCloudLog) return;
        // A null object sends a null message, while the exception variants send "Exception" for a
        // null throwable.
        String message = t == null ? null : mGson.toJson(t);
        saveAlways(code, message);
    }

    public static void saveOnlyOne(String code, String message) {
        if (!isNeedCloudLog) return;
        if (isCanSave(code))
            saveAlways(code, message);
    }

    public static void saveOnlyOne(String code, int message) {
        if (!isNeedCloudLog) return;
        if (isCanSave(code))
            saveAlways(code, message);
    }

    /**
     * Exception日志 只上传一次
     */
    public static void saveOnlyOneException(String code, Throwable throwable) {
        if (!isNeedCloudLog) return;
        if (isCanSave(code)) {
            String message = throwable == null ? "Exception" : getStackTraceString(throwable);
            saveAlways(code, message);
        }
    }

    /**
     * 对象日志  只上传一次
     */
    public static <T> void saveOnlyOneObject(String code, T t) {
        if (!isNeedCloudLog) return;
        if (isCanSave(code)) {
            String message = t == null ? null : mGson.toJson(t);
            saveAlways(code, message);
        }
    }

    private static boolean isCanSave(String code) {
        boolean isCanSave = false;
        // The code is marked as seen at the moment it is allowed. Another call with the same code
        // gets false until the entry is evicted or the cache is emptied. Blank codes are never
        // stored and never allowed.
        if (StringUtil.isNotBlank(code) && sLruCache.get(code) == null) {
            sLruCache.put(code, (byte) 1);
            isCanSave = true;
        }
        return isCanSave;
    }

    public static String getStackTraceString(Throwable throwable) {
        try {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            // A null throwable makes this call throw NullPointerException, which the catch turns
            // into an empty string.
            throwable.printStackTrace(pw);
            pw.close();
            return sw.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
