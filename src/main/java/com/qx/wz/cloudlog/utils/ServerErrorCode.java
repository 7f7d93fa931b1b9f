/*
 * Defines the module's numeric server error codes, one int per constant. ApiCommonUtils throws
 * MISSING_PARAM and ResultUtil throws RESULT_IS_NULL as WzException codes. getServerErrorCode maps
 * an int back to its constant.
 */
package com.qx.wz.cloudlog.utils;

public enum ServerErrorCode {
    /**
     * 100: 指定日志类型不存在
     */
    LOG_INFO_TYPE_NOT_EXIST(100),

    /**
     * 101 : 已经存在相同的log_info
     */
    LOG_INFO_ALREADY_EXIST(101),

    /**
     * 102 : 日志信息保存失败
     */
    LOG_INFO_SAVE_ERROR(102),

    /**
     * 120 : 最大Ntrip用户数不正确
     */
    MAX_NTRIP_USER_NUM_ERROR(120),

    /**
     * 121 : popUserId不匹配对应的AppId
     */
    POP_USER_ID_NOT_MACTH_APP_ID(121),

    /**
     * 140 : trackId不存在
     */
    TRACK_ID_NOT_EXIST(140),

    /**
     * 150 : 获取服务器端最新的配置出错
     */
    FAIL_TO_GET_SERVER_CONFIG_ERROR(150),
    /**
     * 160：重复创建相同的Entity
     */
    CLIENT_CREATE_DUPLICATE_ENTITY(160),
    /**
     * 161：重复创建相同的配置
     */
    CLIENT_CREATE_DUPLICATE_CONFIG(161),
    /**
     * 162：Entity不存在
     */
    CLIENT_NOT_EXISTED_ENTITY(162),
    /**
     * 600 : 服务器端数据库失败
     */
    SERVER_DB_ERROR(600),

    /**
     * 300 : 结果为空
     */
    RESULT_IS_NULL(300),

    /**
     * 301 : 数据不存在
     */
    DATA_NOT_EXISTS(301),

    /**
     * 302 : 数据重复
     */
    DUPLICATE_ENTRY(302),

    /**
     * 400 : 缺少参数
     */
    MISSING_PARAM(400),

    /**
     * 401 : 请求参数不合法
     */
    INVALID_PARAM(401),

    /**
     * 403 : 没有权限
     */
    NO_PERMISSION(403),

    /**
     * 500 : 内部错误
     */
    INTERNAL_ERROR(500),

    /**
     * 501 : 未知错误
     */
    UNKNOWN_ERROR(501),

    /**
     * 502 : 服务端错误
     */
    SERVER_ERROR(502);

    /**
     * Fixed at construction; no constant shares a value with another.
     */
    private int code;

    ServerErrorCode(int code) {
        this.code = code;
    }

    /**
     * Scans values() in declaration order and returns the first constant whose code matches, or
     * null for an unknown code such as 999. That order is not numeric (600 comes before 300), so
     * ordinal() does not track the code.
     */
    public static ServerErrorCode getServerErrorCode(int code) {
        for (final ServerErrorCode serverErrorCode : values()) {
            if (code == serverErrorCode.getCode()) {
                return serverErrorCode;
            }
        }

        return null;
    }

    public int getCode() {
        return code;
    }
}
