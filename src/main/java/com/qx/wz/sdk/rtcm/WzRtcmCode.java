package com.qx.wz.sdk.rtcm;

/**
 * Codes must stay unique, because getWzRtcmCode returns the first match. Constants are not in
 * numeric order, and 2009 has no constant.
 */
public enum WzRtcmCode {

    // 由 rtk 切换为 rtd
    QXWZ_STATUS_CHANGE_RTK_TO_RTD(10001, "Change Rtk To Rtd"),
    // 切换host端口失败
    QXWZ_STATUS_CHANGE_HOST_FAILURE(10002, "Change Host Failure"),
    // 已经在使用 rtd
    QXWZ_STATUS_ALREADY_USE_RTD(10003, "Already Use Rtd"),
    // 已经成功连接ntrip
    QXWZ_STATUS_NTRIP_CONNECTED(1000, "Ntrip Connected"),
    // 和ntrip断开连接
    QXWZ_STATUS_NTRIP_DISCONNECTED(1001, "Ntrip Disconnected"),
    // AppKey身份认证失败
    QXWZ_STATUS_APPKEY_IDENTIFY_FAILURE(1002, "Appkey Identify Failure"),
    // AppKey身份认证成功
    QXWZ_STATUS_APPKEY_IDENTIFY_SUCCESS(1003, "Appkey Identify Success"),
    // 当前网络不可用
    QXWZ_STATUS_NETWORK_UNAVAILABLE(1004, "Network Unavailable"),
    // 同时只能登录一个用户
    QXWZ_STATUS_NTRIP_USER_MAX(1005, "Ntrip User Max"),
    // 用户不存在
    QXWZ_STATUS_NTRIP_USER_NOT_EXIST(1006, "Ntrip User Not Exist"),
    // 用户身份认证成功
    QXWZ_STATUS_NTRIP_USER_IDENTIFY_SUCCESS(1007, "Ntrip User Identify Success"),
    // 非法 GGA
    QXWZ_STATUS_ILLEGAL_GGA(1011, "Illegal GGA"),
    // 发送GGA超时
    QXWZ_STATUS_GGA_SEND_TIMEOUT(1012, "GGA Send Timeout"),
    // 尝试连接ntrip
    QXWZ_STATUS_NTRIP_CONNECTING(1013, "Ntrip Connecting"),
    // SDK开始接收数据
    QXWZ_STATUS_NTRIP_RECEIVING_DATA(1014, "Ntrip Receiving Data"),
    // App Key 错误或者没有
    QXWZ_STATUS_ILLEGAL_APP_KEY(1015, "Illegal App Key"),
    // App Secret 错误或者没有
    QXWZ_STATUS_ILLEGAL_APP_SECRET(1016, "Illegal APP SECRET"),
    // Device Type 错误或者没有
    QXWZ_STATUS_ILLEGAL_DEVICE_TYPE(1017, "Illegal Device type"),
    // Device ID 错误或者没有
    QXWZ_STATUS_ILLEGAL_DEVICE_ID(1018, "Illegal Device id"),
    // 获取ntrip用户失败
    QXWZ_STATUS_ACQUIRE_NTRIP_USER_FAILURE(1019, "Acquire Ntrip User Failure"),
    // SDK内部异常
    QXWZ_STATUS_SDK_INTERNAL_ERROR(1020, "SDK Internal Error"),
    // Rtcm 成功
    QXWZ_STATUS_NTRIP_RTCM_SUCCESS(1021, "Ntrip Rtcm Success"),
    // Ntrip Unauthorized
    QXWZ_STATUS_NTRIP_UNAUTHORIZED(1022, "Ntrip Unauthorized"),
    // Null AppKey
    QXWZ_STATUS_NULL_APP_KEY(1023, "Null AppKey"),
    // Null AppSecret
    QXWZ_STATUS_NULL_APP_SECRET(1024, "Null AppSecret"),
    // Null DeviceType
    QXWZ_STATUS_NULL_DEVICE_TYPE(1025, "Null DeviceType"),
    // Null DeviceId
    QXWZ_STATUS_NULL_DEVICE_ID(1026, "Null DeviceId"),
    // Rtcm Manager Already Close
    QXWZ_STATUS_RTCM_ALREADY_CLOSE(1030, "Rtcm Manager Already Close"),
    // Null Rtcm Listener
    QXWZ_STATUS_ILLEGAL_RTCM_LISTENER(1031, "Null Rtcm Listener "),
    // Rtcm Initial Failure
    QXWZ_STATUS_RTCM_INITIAL_FAILURE(1032, "Rtcm Initial Failure"),
    // libqxsignature.so Loaded Failure
    QXWZ_STATUS_SO_LOADED_FAILURE(1033, "libqxsignature.so Loaded Failure"),

    // //// OpenAPI 异常
    // POP params missing.
    QXWZ_STATUS_OPENAPI_PARAM_MISSING(2001, "Param Missing"),
    // POP account not exist.
    QXWZ_STATUS_OPENAPI_ACCOUNT_NOT_EXIST(2002, "Account Not Exist"),
    // POP duplicate account.
    QXWZ_STATUS_OPENAPI_DUPLICATE_ACCOUNT(2003, "Duplicate Account"),
    // POP incorrect password.
    QXWZ_STATUS_OPENAPI_INCORRECT_PASSWORD(2004, "Incorrect Password"),
    // POP disabled account.
    QXWZ_STATUS_OPENAPI_DISABLED_ACCOUNT(2005, " The account is not activated, please goto www.provider.example to enable your subscription"),
    // POP no available account
    QXWZ_STATUS_OPENAPI_NO_AVAILABLE_ACCOUNT(2006, "There is no avaiable account, please goto www.provider.example  to bind you deviceID"),
    // POP no related popuser
    QXWZ_STATUS_OPENAPI_NO_RELATED_POPUSER(2007, "No Related Popuser"),
    // POP system error.
    QXWZ_STATUS_OPENAPI_SYSTEM_ERROR(2008, "System Error"),
    // Account expire
    QXWZ_STATUS_OPENAPI_ACCOUNT_EXPIRE(2010, "Account Expire"),
    // Account will expire
    QXWZ_STATUS_OPENAPI_ACCOUNT_WILL_EXPIRE(2011, "Account Will Expire"),
    //获取用户帐号失败，当前账号不支持自动绑定
    QXWZ_STATUS_OPENAPI_BINDMODEMISMATCH_EXPIRE(2012, "The current account does not automatically binding");








    private int code;
    private String message;

    private WzRtcmCode(int code, String message){
        this.code = code;
        this.message = message;
    }

    /**
     * Linear search, so declaration order does not matter. An unknown code returns null, so
     * callers must check for it.
     */
    public static WzRtcmCode getWzRtcmCode(int code){
        WzRtcmCode[] values = WzRtcmCode.values();
        for(WzRtcmCode item : values){
            if(code == item.getCode()){
                return item;
            }
        }

        return null;
    }

    public int getCode(){
        return code;
    }

    public String getMessage(){
        return message;
    }
}
