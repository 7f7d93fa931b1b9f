/*
 * Holds the log tag and the string codes -99999 down to -99995, one each for cache failures,
 * failed track id creation, pending uploads, upload results and deleted-row counts.
 */
package com.qx.wz.cloudlog.utils;

/**
 * 功  能：常量
 */
public final class Constant {

    private Constant() {
    }

    /**
     * 日志标签
     */
    public static final String TAG = "$CLOUDLOG";
    /**
     * 执行缓存操作的异常码
     */
    public static final String CACHE_EX_CODE = "-99999";

    /**
     * 创建trackId失败异常码
     */
    public static final String TRACK_ID_CREATE_FAILED = "-99998";

    /**
     * DB中需要上传的数据
     */
    public static final String NEED_UPLOAD_CLOUDLOGS = "-99997";

    /**
     * 上传的结果码
     */
    public static final String UPLOAD_CLOUDLOG_RESULT = "-99996";

    /**
     * 删除DB中数据的数量
     */
    public static final String DELETED_COUNT = "-99995";
}
