/*
 * Maps numeric status codes, grouped by thousands into common (1xxx), lifecycle (2xxx), runtime
 * (3xxx) and auth (4xxx) ranges plus 0 for unknown, to short message names. getMessageByCode turns
 * a raw int into its message by scanning the constants, and toString prints the code, a space and
 * the message. Each message equals the constant name without its QXWZ_SDK_STATUS_ prefix.
 */
package com.qx.wz.common.code;

public enum SoStatus {
    //common
    QXWZ_SDK_STATUS_UNKNOWN(0, "UNKNOWN"),
    QXWZ_SDK_STATUS_SYSTEM_FAILURE(1001, "SYSTEM_FAILURE"),
    QXWZ_SDK_STATUS_NETWORK_UNAVAILABLE(1002, "NETWORK_UNAVAILABLE"),
    QXWZ_SDK_STATUS_NETWORK_NO_PERMISSION(1003, "NETWORK_NO_PERMISSION"),
    QXWZ_SDK_STATUS_CONFIG_ERROR(1004, "CONFIG_ERROR"),

    //internal
    QXWZ_SDK_STATUS_INIT_SUCCESS            (2000, "INIT_SUCCESS"),
    /**
     * Lifecycle results come in pairs, an even SUCCESS code followed by its odd FAILED code, from
     * 2000 to 2007.
     */
    QXWZ_SDK_STATUS_INIT_FAILED             (2001, "INIT_FAILED"),
    QXWZ_SDK_STATUS_START_SUCCESS           (2002, "START_SUCCESS"),
    QXWZ_SDK_STATUS_START_FAILED            (2003, "START_FAILED"),
    QXWZ_SDK_STATUS_STOP_SUCCESS            (2004, "STOP_SUCCESS"),
    QXWZ_SDK_STATUS_STOP_FAILED             (2005, "STOP_FAILED"),
    QXWZ_SDK_STATUS_CLEANUP_SUCCESS
            (2006, "CLEANUP_SUCCESS"),
    QXWZ_SDK_STATUS_CLEANUP_FAILED          (2007, "CLEANUP_FAILED"),

    //runtime
    QXWZ_SDK_STATUS_GNSS_RUNTIME_ERROR      (3000, "GNSS_RUNTIME_ERROR"),
    QXWZ_SDK_STATUS_GNSS_LOST_POSITION      (3001, "GNSS_LOST_POSITION"),
    QXWZ_SDK_STATUS_GNSS_HAVE_POSITION      (3002, "GNSS_HAVE_POSITION"),

    //auth check
    QXWZ_SDK_STATUS_AUTH_PARAM_ERROR        (4000, "AUTH_PARAM_ERROR"),
    QXWZ_SDK_STATUS_AUTH_ACCOUNT_NOT_EXIST  (4001, "AUTH_ACCOUNT_NOT_EXIST"),
    QXWZ_SDK_STATUS_AUTH_UNACTIVATED_ACCOUNT(4002, "AUTH_UNACTIVATED_ACCOUNT"),
    QXWZ_SDK_STATUS_AUTH_NO_AVAILABLE_ACCOUNT(4003, "AUTH_NO_AVAILABLE_ACCOUNT"),
    QXWZ_SDK_STATUS_AUTH_ACCOUNT_EXPIRED(4004, "AUTH_ACCOUNT_EXPIRED"),
    QXWZ_SDK_STATUS_AUTH_ACCOUNT_TOEXPIRE(4005, "AUTH_ACCOUNT_TOEXPIRE"),
    QXWZ_SDK_STATUS_AUTH_ACCOUNT_NEED_BIND(4006, "AUTH_ACCOUNT_NEED_BIND"),

    QXWZ_SDK_STATUS_AUTH_NO_VDR_PERMISSION(4007, "AUTH_NO_VDR_PERMISSION"),
    QXWZ_SDK_STATUS_AUTH_NO_PDR_PERMISSION(4008, "AUTH_NO_PDR_PERMISSION"),
    QXWZ_SDK_STATUS_AUTH_NO_AGNSS_PERMISSION(4009, "AUTH_NO_AGNSS_PERMISSION"),
    QXWZ_SDK_STATUS_AUTH_NO_RTK_PERMISSION(4010, "AUTH_NO_RTK_PERMISSION"),

    ;

    private final int code;

    private final String message;

    SoStatus(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public static String getMessageByCode(int code) {
        // values() returns a new array on every call, so each lookup copies all constants before
        // scanning them one by one.
        SoStatus[] values = SoStatus.values();
        for (SoStatus item : values) {
            // All codes here are distinct, so the first match is the only one; for example 3001
            // returns "GNSS_LOST_POSITION" and 0 returns "UNKNOWN".
            if (code == item.getCode()) {
                return item.getMessage();
            }
        }

        // Any code not listed, such as 5000 or a negative value, yields null rather than the
        // UNKNOWN message, so callers must check for null.
        return null;
    }

    @Override
    public String toString() {
        return code + " " + message;
    }
}
