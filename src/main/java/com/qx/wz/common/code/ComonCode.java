/*
 * Defines a fixed catalogue of status and error constants, each pairing a numeric code with an
 * optional message text. Codes are grouped by area in numeric blocks, such as 2xx for Diff, 4xx
 * for NTRIP and 20xx for open API errors, but declaration order does not follow the numbers.
 * Callers turn a raw number back into a constant with getComonCode and read the pair through
 * getCode and getMsg. Many constants carry a null message, so getMsg results need a null check.
 */
package com.qx.wz.common.code;

public enum ComonCode {
    // Diff
    DIFF_SERVICE_START(200, null),
    /**
     * Diff codes run from 200 to 213 without gaps, and none carries a message.
     */
    DIFF_REQUEST_RTCM_ERROR(201, null),
    DIFF_REMOVE_RTCM_ERROR(202, null),
    DIFF_SERVICE_STOP(203, null),
    DIFF_ALGORITHM_START(204, null),
    DIFF_ALGORITHM_PROCESS_ERROR(205, null),
    DIFF_ALGORITHM_CONNECTING_NTRIP(206, null),
    DIFF_ALGORITHM_CONNECTED_NTRIP(207, null),
    DIFF_ALGORITHM_STOP(208, null),
    DIFF_ALGORITHM_WRITE_NTRIP(209, null),
    DIFF_ALGORITHM_SENDGGA(210, null),
    DIFF_ALGORITHM_SERVICE_CLOSE(211, null),
    DIFF_ALGORITHM_TO_NTRIP_ONCE_FINISH(212, null),
    DIFF_ALGORITHM_CLOSE_SOCKET(213, null),

    // bluetooth
    BLUE_TOOTH_CONNECTING_BY_USER(300, null),
    BLUE_TOOTH_CONNECTED_BY_USER(301, null),
    BLUE_TOOTH_DISCONNECTING_BY_USER(302, null),
    BLUE_TOOTH_DISCONNECTED_BY_USER(303, null),
    BLUE_TOOTH_RECONNECTING_BY_SYS(304, null),
    BLUE_TOOTH_CONNECTED_BY_SYS(305, null),
    BLUE_TOOTH_DISCONNECTED_BY_BOX(306, null),
    BLUE_TOOTH_SCAN_BY_SYS(307, null),

    // ntrip
    NTRIP_ICY_200_OK(400, null),
    /**
     * NTRIP codes span 400 to 421; only the last four, from 418 on, have message text, and the
     * rest return null from getMsg.
     */
    NTRIP_SOURCETABLE_200_OK(401, null),
    NTRIP_UNAUTHORIZED(402, null),
    NTRIP_UNKNOWN_ERROR(403, null),
    NTRIP_OBJECT_CREATE(404, null),
    NTRIP_THREAD_START(405, null),
    NTRIP_THREAD_FINISH(406, null),
    NTRIP_TRY_CONNECT(407, null),
    NTRIP_ALREADY_CONNECT(408, null),
    NTRIP_SEND_NTRIPV1(409, null),
    NTRIP_TIMEOUT(410, null),
    NTRIP_TIMEOUT_ALREADY_CLOSE(411, null),
    NTRIP_TIMEOUT_MANYTIMES(412, null),
    NTRIP_ONCE_READFINISH(413, null),
    NTRIP_FINILLY_CLOSE(414, null),
    NTRIP_SENDGGA(415, null),
    NTRIP_START(416, null),
    NTRIP_STOP(417, null),
    NTRIP_RUNTIME_ERROR(418, "Ntrip runtime exception"),
    NTRIP_IO_ERROR(419, "Ntrip io exception."),
    NTRIP_SEND_GGA_FAILURE(420, "Send GGA failure."),
    NTRIP_WIRTE_IO_ERROR(421, "Ntrip wirte io error"),

    // 网络问题 6xx
    NET_WORK_ERROR(600, null),

    // location manager 7xx
    LOCATION_MANAGER_START(700, null),
    /**
     * The location manager and application groups use the 700 and 800 blocks; of these, only
     * UPLOAD_TRACK_FAILURE has a message.
     */
    LOCATION_MANAGER_STOP(701, null),

    // 应用管理 8xx
    APPLICATION_START(800, null),
    APPLICATION_STOP(801, null),
    UPLOAD_TRACK_FAILURE(802, "upload track failure"),

    // RtcmManager
    RTCM_CREATE(900, null),
    /**
     * RTCM numbering skips from 901 to 903, so 902 belongs to no constant.
     */
    RTCM_REQUESTUPDATE(901, null),
    RTCM_SENDGGA(903, null),
    RTCM_REMOVEUPDATE(904, null),
    RTCM_CLOSE(905, null),
    RTCM_SERVERCONFIG(906, null),
    RTCM_SERVERTRACK(907, null),
    RTCM_SERVERUSER(908, null),
    RTCM_REQUESTMANYTIME(909, null),
    RTCM_MAX_USER(910, null),
    RTCM_NO_USER(911, null),

    /** The code the SDK reports when a track is not saved (CloudLogCode.SAVE_TRACK_FAILURE). */
    SAVE_TRACK_FAILURE(30201, "保存Track失败"),

    // cloud track sdk
    CLOUD_TRACK_SDK_START(1100, "Cloud track sdk start."),
    /**
     * Cloud track failures run from 1101 to 1114 in sequence; only the 1100 start code above
     * carries text.
     */
    SET_SIMPLIFY_FAILURE(1101, null),
    SET_STORE_FAILURE(1102, null),
    GET_CONFIG_FAILURE(1103, null),
    CREATE_ENTITY_FAILURE(1104, null),
    DELETE_ENTITY_FAILURE(1105, null),
    UPDATE_ENTITY_FAILURE(1106, null),
    QUERY_ENTITY_FAILURE(1107, null),
    QUERY_ENTITIES_FAILURE(1108, null),
    QUERY_ALL_ENTITIES_FAILURE(1109, null),
    ADD_POINT_FAILURE(1110, null),
    ADD_POINTS_FAILURE(1111, null),
    QUERY_POINTS_FAILURE(1112, null),
    LOCATE_POSITION_FAILURE(1113, null),
    SETTING_DATA_COLLECTING_CONFIG_FAILURE(1114, null),

    // defMonitorSDK
    DEF_MONITOR_SDK_START(1300, "DefMonitor sdk start."),
    ADD_BUILDING_FAILURE(1301, "add building failure"),
    QUERY_BUILDING_BY_ID_FAILURE(1302, "query Building By Id failure"),
    /**
     * 1303 is unassigned; the building group jumps from 1302 to 1304.
     */
    QUERY_BUILDINGS_FAILURE(1304, "query Buildings failure"),
    DELETE_BUILDING_BY_ID_FAILURE(1305, "delete Building By Id failure"),
    UPDATE_BUILDING_FAILURE(1306, "update Building failure"),
    ADD_MONITORPOINT_FAILURE(1307, "add MonitorPoint failure"),
    GET_MONITORPOINT_BY_ID_FAILURE(1308, "get MonitorPoint By Id failure"),
    GET_MONITORPOINTS_BY_BUILDINGID_FAILURE(1309, "get MonitorPoints By BuildingId failure"),
    UPDATE_MONITORPOINT_FAILURE(1310, "update MonitorPoint failure"),
    DELETE_MONITORPOINT_BY_ID_FAILURE(1311, "delete MonitorPoint By Id failure"),
    GET_RECORDS_BY_BUILDINGID_FAILURE(1312, "get Records ByBuilding Id failure"),
    GET_RECORDS_BY_POINTID_FAILURE(1313, "get Records By PointId failure"),
    ADD_ORGANIZATION_FAILURE(1314, "add Organization failure"),
    QUERY_ORGANIZATION_BYID_FAILURE(1315, "query Organization By Id failure"),
    QUERY_ORGANIZATIONS_FAILURE(1316, "query Organizations failure"),
    DELETE_ORGANIZATION_BYID_FAILURE(1317, "delete Organization failure By Id "),
    UPDATE_ORGANIZATION_FAILURE(1318, "update Organization failure"),

    // Tahiti app
    TAHITI_APP_START(1600, "Tahiti APP Start"),
    INITIAL_SECURITY_SDK(1601, "Initial Security SDK"),
    /**
     * 1602 and 1614 are unassigned in this group.
     */
    BEGIN_VERSION_CHECK(1603, "Begin Version Check"),
    VERSION_CHECK_FAILURE(1604, "Version Check Failure"),
    BEGIN_DOWNLOAD_TAHITI(1605, "Begin Download Tahiti"),
    DOWNLOAD_TAHITI_FAILURE(1606, "Download Tahiti Failure"),
    BEGIN_STOP_RTCM(1609, "Begin Stop RTCM"),
    STOP_RTCM_FAILURE(1610, "Stop RTCM Failure"),
    BEGIN_INSTALL_TAHITI(1611, "Begin Install Tahiti"),
    INSTALL_TAHITI_FAILURE(1612, "Install Tahiti Failure"),
    BEGIN_OPEN_SERIAL_PORT(1613, "BEGIN OPEN SERIAL PORT"),
    OPEN_SERIAL_PORT_FAILURE(1615, "Open Serial PORT Failure"),
    /**
     * These two, 1607 and 1608, are declared after 1615, so values(), ordinal() and compareTo
     * follow declaration order rather than numeric order. Lookups are unaffected because
     * getComonCode matches by value.
     */
    BEGIN_START_RTCM(1607, "Begin Start RTCM"),
    START_RTCM_FAILURE(1608, "Start RTCM Failure"),

    // client status definition
    START_FIND_FOOD_APP(1700, "Start Find Food App."),
    APP_VERSION_CHECK_FAILURE(1701, "Fail to check app version."),
    APP_DOWNLOAD_INFO(1702, ""),
    APP_DOWNLOAD_FAILURE(1703, "Fail to download find food app."),
    CHECK_GPS_STATUS_FAILURE(1704, "Fail to check GPS status."),
    APP_CREATE_TRACK_FAILURE(1705, "Fail to create track for find food app."),
    APP_RE_GEOCODE_SEARCH_FAILURE(1706, "Fail to re-geocode search."),


    // qxwz sdk status code definition
    QXWZ_STATUS_CHANGE_RTK_TO_RTD(10001, "Change Rtk To Rtd"),
    /**
     * The five-digit codes 10001 to 10003 are declared before 1000, another place where
     * declaration order and numeric order differ.
     */
    QXWZ_STATUS_CHANGE_HOST_FAILURE(10002, "Change Host Failure"),
    QXWZ_STATUS_ALREADY_USE_RTD(10003, "Already Use Rtd"),
    QXWZ_STATUS_NTRIP_CONNECTED(1000, "Ntrip Connected"),
    QXWZ_STATUS_NTRIP_DISCONNECTED(1001, "Ntrip Disconnected"),
    QXWZ_STATUS_APPKEY_IDENTIFY_FAILURE(1002, "Appkey Identify Failure"),
    QXWZ_STATUS_APPKEY_IDENTIFY_SUCCESS(1003, "Appkey Identify Success"),
    QXWZ_STATUS_NETWORK_UNAVAILABLE(1004, "Network Unavailable"),
    QXWZ_STATUS_NTRIP_USER_MAX(1005, "Ntrip User Max"),
    QXWZ_STATUS_NTRIP_USER_NOT_EXIST(1006, "Ntrip User Not Exist"),
    QXWZ_STATUS_NTRIP_USER_IDENTIFY_SUCCESS(1007, "Ntrip User Identify Success"),
    /**
     * Codes 1008 to 1010 are not assigned, so getComonCode returns null for them.
     */
    QXWZ_STATUS_ILLEGAL_GGA(1011, "Illegal GGA"),
    QXWZ_STATUS_GGA_SEND_TIMEOUT(1012, "GGA Send Timeout"),
    QXWZ_STATUS_NTRIP_CONNECTING(1013, "Ntrip Connecting"),
    QXWZ_STATUS_NTRIP_RECEIVING_DATA(1014, "Ntrip Receiving Data"),
    QXWZ_STATUS_ILLEGAL_APP_KEY(1015, "Illegal App Key"),
    QXWZ_STATUS_ILLEGAL_APP_SECRET(1016, "Illegal APP SECRET"),
    QXWZ_STATUS_ILLEGAL_DEVICE_TYPE(1017, "Illegal Device type"),
    QXWZ_STATUS_ILLEGAL_DEVICE_ID(1018, "Illegal Device id"),
    QXWZ_STATUS_ACQUIRE_NTRIP_USER_FAILURE(1019, "Acquire Ntrip User Failure"),
    QXWZ_STATUS_SDK_INTERNAL_ERROR(1020, "SDK Internal Error"),
    QXWZ_STATUS_NTRIP_RTCM_SUCCESS(1021, "Ntrip Rtcm Success"),
    QXWZ_STATUS_NTRIP_UNAUTHORIZED(1022, "Ntrip Unauthorized"),

    /**
     * The null-input codes 1023 to 1026 are followed by a gap; 1027 to 1029 are unassigned before
     * 1030.
     */
    QXWZ_STATUS_NULL_APP_KEY(1023, "Null AppKey"),
    QXWZ_STATUS_NULL_APP_SECRET(1024, "Null AppSecret"),
    QXWZ_STATUS_NULL_DEVICE_TYPE(1025, "Null DeviceType"),
    QXWZ_STATUS_NULL_DEVICE_ID(1026, "Null DeviceId"),
    QXWZ_STATUS_RTCM_ALREADY_CLOSE(1030, "Rtcm Manager Already Close"),
    QXWZ_STATUS_ILLEGAL_RTCM_LISTENER(1031, "Null Rtcm Listener "),
    QXWZ_STATUS_RTCM_INITIAL_FAILURE(1032, "Rtcm Initial Failure"),
    QXWZ_STATUS_SO_LOADED_FAILURE(1033, "libqxsignature.so Loaded Failure"),

    // openapi error codes
    QXWZ_STATUS_OPENAPI_PARAM_MISSING(2001, "Param Missing"),
    QXWZ_STATUS_OPENAPI_ACCOUNT_NOT_EXIST(2002, "Account Not Exist"),
    QXWZ_STATUS_OPENAPI_DUPLICATE_ACCOUNT(2003, "Duplicate Account"),
    QXWZ_STATUS_OPENAPI_INCORRECT_PASSWORD(2004, "Incorrect Password"),
    QXWZ_STATUS_OPENAPI_DISABLED_ACCOUNT(2005, " The account is not activated, please goto www.gnss-service.example to enable your subscription"),
    QXWZ_STATUS_OPENAPI_NO_AVAILABLE_ACCOUNT(2006, "There is no avaiable account, please goto www.gnss-service.example  to bind you deviceID"),
    QXWZ_STATUS_OPENAPI_NO_RELATED_POPUSER(2007, "No Related Popuser"),
    QXWZ_STATUS_OPENAPI_SYSTEM_ERROR(2008, "System Error"),
    /**
     * 2009 is skipped between the system error code and the expiry codes.
     */
    QXWZ_STATUS_OPENAPI_ACCOUNT_EXPIRE(2010, "Account Expire"),
    QXWZ_STATUS_OPENAPI_ACCOUNT_WILL_EXPIRE(2011, "Account Will Expire"),
    QXWZ_STATUS_OPENAPI_BINDMODEMISMATCH_EXPIRE(2012, "The current account does not automatically binding");

    /**
     * Both fields are set once in the constructor and have no setters, so each constant's code and
     * message stay fixed while the program runs.
     */
    private int code;
    private String msg;

    /**
     * An enum constructor is implicitly private, so only the constants listed above create
     * instances; a null msg is stored as given.
     */
    ComonCode(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    /**
     * Scans values(), which builds a fresh array on every call. It returns the first constant
     * whose code matches, or null for an unknown code, so callers must handle null. For example,
     * 1000 gives QXWZ_STATUS_NTRIP_CONNECTED and 902 gives null.
     */
    public static ComonCode getComonCode(int comoncode) {
        // Every code in the list is distinct, so the first match is also the only match; the cost
        // of the scan grows with the number of constants.
        for (ComonCode gpCode : ComonCode.values()) {
            if (comoncode == gpCode.getCode()) {
                return gpCode;
            }
        }
        return null;
    }

    /**
     * Returns the number fixed at declaration; because codes are distinct,
     * getComonCode(c.getCode()) gives back c for every constant.
     */
    public int getCode() {
        return this.code;
    }

    /**
     * Returns null for each constant declared with a null message, such as DIFF_SERVICE_START.
     */
    public String getMsg() {
        return this.msg;
    }
}
