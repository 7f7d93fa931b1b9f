package com.qx.wz.cloudlog.utils;

/**
 * 功  能：error code
 */
public enum WzRtcmCode {
    /**
     * code define
     */
    //10001	change RTK to RTD
    QXWZ_STATUS_CHANGE_RTK_TO_RTD(10001, "Change Rtk To Rtd"),
    //10002	Change host failure
    QXWZ_STATUS_CHANGE_HOST_FAILURE(10002, "Change Host Failure"),
    //10003	Already use RTD
    QXWZ_STATUS_ALREADY_USE_RTD(10003, "Already Use Rtd"),
    //1000	NTRIP已连接
    QXWZ_STATUS_NTRIP_CONNECTED(1000, "Ntrip Connected"),
    //1001	NTRIP已断开
    QXWZ_STATUS_NTRIP_DISCONNECTED(1001, "Ntrip Disconnected"),
    //1002	key认证失败
    QXWZ_STATUS_APPKEY_IDENTIFY_FAILURE(1002, "Appkey Identify Failure"),
    //1003	key认证成功
    QXWZ_STATUS_APPKEY_IDENTIFY_SUCCESS(1003, "Appkey Identify Success"),
    //1004	网络不可用
    QXWZ_STATUS_NETWORK_UNAVAILABLE(1004, "Network Unavailable"),
    //1005	ntrip用户数已达上限
    QXWZ_STATUS_NTRIP_USER_MAX(1005, "Ntrip User Max"),
    //1006	Ntrip用户不存在
    QXWZ_STATUS_NTRIP_USER_NOT_EXIST(1006, "Ntrip User Not Exist"),
    //1007	ntrip用户认证成功
    QXWZ_STATUS_NTRIP_USER_IDENTIFY_SUCCESS(1007, "Ntrip User Identify Success"),
    //1011	GGA串非法
    QXWZ_STATUS_ILLEGAL_GGA(1011, "Illegal GGA"),
    //1012	GGA串发送超时
    QXWZ_STATUS_GGA_SEND_TIMEOUT(1012, "GGA Send Timeout"),
    //1013	Ntrip正在连接
    QXWZ_STATUS_NTRIP_CONNECTING(1013, "Ntrip Connecting"),
    //1014	接收服务端数据
    QXWZ_STATUS_NTRIP_RECEIVING_DATA(1014, "Ntrip Receiving Data"),
    //1015	非法的AppKey
    QXWZ_STATUS_ILLEGAL_APP_KEY(1015, "Illegal App Key"),
    //1016	非法的AppSecret
    QXWZ_STATUS_ILLEGAL_APP_SECRET(1016, "Illegal APP SECRET"),
    //1017	非法的DeviceType
    QXWZ_STATUS_ILLEGAL_DEVICE_TYPE(1017, "Illegal Device type"),
    //1018	非法的DeviceID
    QXWZ_STATUS_ILLEGAL_DEVICE_ID(1018, "Illegal Device id"),
    //1019	获取ntrip用户失败
    QXWZ_STATUS_ACQUIRE_NTRIP_USER_FAILURE(1019, "Acquire Ntrip User Failure"),
    //1020	SDK内部错误
    QXWZ_STATUS_SDK_INTERNAL_ERROR(1020, "SDK Internal Error"),
    //1021	ntrip获取信息成功
    QXWZ_STATUS_NTRIP_RTCM_SUCCESS(1021, "Ntrip Rtcm Success"),
    //1022	Ntrip未被鉴权
    QXWZ_STATUS_NTRIP_UNAUTHORIZED(1022, "Ntrip Unauthorized"),
    //1023	空的AppKey
    QXWZ_STATUS_NULL_APP_KEY(1023, "Null AppKey"),
    //1024	空的AppSecret
    QXWZ_STATUS_NULL_APP_SECRET(1024, "Null AppSecret"),
    //1025	空的设备类型
    QXWZ_STATUS_NULL_DEVICE_TYPE(1025, "Null DeviceType"),
    //1026	空的设备id
    QXWZ_STATUS_NULL_DEVICE_ID(1026, "Null DeviceId"),
    //1030	Rtcm已经关闭
    QXWZ_STATUS_RTCM_ALREADY_CLOSE(1030, "Rtcm Manager Already Close"),
    //1031	空的Rtcm监听器
    QXWZ_STATUS_ILLEGAL_RTCM_LISTENER(1031, "Null Rtcm Listener "),
    //1032	Rtcm初始化失败
    QXWZ_STATUS_RTCM_INITIAL_FAILURE(1032, "Rtcm Initial Failure"),
    //1033	加载libqxsignature.so失败
    QXWZ_STATUS_SO_LOADED_FAILURE(1033, "libqxsignature.so Loaded Failure"),
    //1034	无挂载点
    QXWZ_STATUS_MOUNTPOINT_IS_NULL(1034, "Mountpoint is null."),
    //1035	使用默认挂载点
    QXWZ_STATUS_DEFAULT_MOUNTPOINT(1035, "Use default mountpoint."),
    //1036	Rtcm未启动
    QXWZ_STATUS_RTCM_MANAGER_NOT_START(1036, "Rtcm manager does not start."),
    //1037	账号已经被激活
    QXWZ_STATUS_USER_IS_ALREADY_ACTIVATED(1037, "Ntrip User is already activated."),
    //1038	账号激活失败
    QXWZ_STATUS_USER_ACTIVATE_FAILURE(1038, "Fail to activate Ntrip User."),
    /**
     * 以下接口调用时发生错误:
     */
    //2001	param missing	请求参数中有缺失的关键值
    QXWZ_STATUS_OPENAPI_PARAM_MISSING(2001, "Param Missing"),
    //2002	Account not exist	不存在相应的账号
    QXWZ_STATUS_OPENAPI_ACCOUNT_NOT_EXIST(2002, "Account Not Exist"),
    //2003	Duplicate account	已经存在相同的账号
    QXWZ_STATUS_OPENAPI_DUPLICATE_ACCOUNT(2003, "Duplicate Account"),
    //2004	Incorrect password	密码不正确
    QXWZ_STATUS_OPENAPI_INCORRECT_PASSWORD(2004, "Incorrect Password"),
    //2005	Unactivated account	账户未激活
    QXWZ_STATUS_OPENAPI_UNACTIVATED_ACCOUNT(2005, " The account is not activated, please goto www.vendor.example to enable your subscription"),
    //2006	No available account	用户未绑定
    QXWZ_STATUS_OPENAPI_NO_AVAILABLE_ACCOUNT(2006, "There is no avaiable account, please goto www.vendor.example  to bind you deviceID"),
    //2007	No related popuser
    QXWZ_STATUS_OPENAPI_NO_RELATED_POPUSER(2007, "No Related Popuser"),
    //2008	System error	系统错误
    QXWZ_STATUS_OPENAPI_SYSTEM_ERROR(2008, "System Error"),
    //2010	Account expire	到期账号
    QXWZ_STATUS_OPENAPI_ACCOUNT_EXPIRE(2010, "Account Expire"),
    //2011	Account will expire	快到期账号
    QXWZ_STATUS_OPENAPI_ACCOUNT_WILL_EXPIRE(2011, "Account Will Expire"),
    //2012	The current account does not automatically binding
    QXWZ_STATUS_OPENAPI_BINDMODEMISMATCH_EXPIRE(2012, "The current account does not automatically binding"),
    //2013	Param error	请求参数中存在非法值
    QXWZ_STATUS_OPENAPI_PARAM_ERROR(2013, "Param error"),
    //2014	The current account can be activated in terminal device	该账号可在终端激活
    QXWZ_STATUS_OPENAPI_ACCOUNT_ACTIVABLE(2014, "The current account can be activated in terminal device"),
    //2015	The current account has been activated	激活错误码
    QXWZ_STATUS_OPENAPI_ALREADY_ACTIVATED(2015, "The current account has been activated"),

    /**
     * 2016 is what ResultUtil raises for server code 21110. Codes 2001 to 2016 are OpenAPI results
     * mapped from server codes in ResultUtil.checkApiResult, and 2009 is not defined. The 1000 to
     * 1038 and 10001 to 10003 codes are SDK status codes, and every message is fixed English text.
     */
    QXWZ_STATUS_OPENAPI_TERM_ACT_NOT_ALLOWED(2016, "The current account is activated automatically");

    /**
     * code and message are the values ResultUtil passes into WzException.
     */
    private int code;
    private String message;

    WzRtcmCode(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * Linear search in declaration order that returns null for unknown codes. Numbers must stay
     * unique, or a later constant with the same number is never found. The numbers overlap server
     * codes such as 1016 without sharing their meaning.
     */
    public static WzRtcmCode getWzRtcmCode(int code) {
        for (final WzRtcmCode wzRtcmCode : values()) {
            if (code == wzRtcmCode.getCode()) {
                return wzRtcmCode;
            }
        }

        return null;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
