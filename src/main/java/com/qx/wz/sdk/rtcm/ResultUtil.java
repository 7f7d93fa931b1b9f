/*
 * Turns a server result code into either a normal return or a WzException carrying a WzRtcmCode
 * code and message.
 */
package com.qx.wz.sdk.rtcm;

import com.qx.wz.exception.WzException;
import com.qx.wz.cloudlog.utils.ServerErrorCode;
import com.qx.wz.pop.rpc.result.Result;

public class ResultUtil {
    /**
     * A null result fails with ServerErrorCode.RESULT_IS_NULL. Otherwise only the result's code
     * decides the outcome; its message is passed along but never used.
     */
    public static void checkApiResult(Result result) throws WzException {
        if (result == null){
            throw new WzException(ServerErrorCode.RESULT_IS_NULL.getCode(), "The result gets from server is null.");
        } else {
            checkApiResult(result.getCode(), result.getMessage());
        }
    }

    /**
     * Only code 0 passes. Every other value throws.
     */
    public static void checkApiResult(int code, String message) throws WzException {
        if (code == 0)
            return;

        // The cases here are the server's numbers, not WzRtcmCode numbers. For example, server
        // code 1016 becomes QXWZ_STATUS_NTRIP_USER_MAX (1005), not QXWZ_STATUS_ILLEGAL_APP_SECRET,
        // whose own code is 1016.
        switch (code){
            case -500:
            case -1:
            case 5001:
            case 29999:
                throw new WzException(WzRtcmCode.QXWZ_STATUS_OPENAPI_SYSTEM_ERROR.getCode(), WzRtcmCode.QXWZ_STATUS_OPENAPI_SYSTEM_ERROR.getMessage());

            case 4001:
            case 21002:
                throw new WzException(WzRtcmCode.QXWZ_STATUS_OPENAPI_PARAM_MISSING.getCode(), WzRtcmCode.QXWZ_STATUS_OPENAPI_PARAM_MISSING.getMessage());

            // Server code 404 maps to QXWZ_STATUS_ILLEGAL_APP_KEY, so the exception carries code
            // 1015.
            case 404:
                throw new WzException(WzRtcmCode.QXWZ_STATUS_ILLEGAL_APP_KEY.getCode(), WzRtcmCode.QXWZ_STATUS_ILLEGAL_APP_KEY.getMessage());

            case 1016:
            case 509:
                throw new WzException(WzRtcmCode.QXWZ_STATUS_NTRIP_USER_MAX.getCode(), WzRtcmCode.QXWZ_STATUS_NTRIP_USER_MAX.getMessage());

            case 21100:
                throw new WzException(WzRtcmCode.QXWZ_STATUS_OPENAPI_ACCOUNT_NOT_EXIST.getCode(), WzRtcmCode.QXWZ_STATUS_OPENAPI_ACCOUNT_NOT_EXIST.getMessage());

            case 21101:
                throw new WzException(WzRtcmCode.QXWZ_STATUS_OPENAPI_DUPLICATE_ACCOUNT.getCode(), WzRtcmCode.QXWZ_STATUS_OPENAPI_DUPLICATE_ACCOUNT.getMessage());

            case 21102:
                throw new WzException(WzRtcmCode.QXWZ_STATUS_OPENAPI_INCORRECT_PASSWORD.getCode(), WzRtcmCode.QXWZ_STATUS_OPENAPI_INCORRECT_PASSWORD.getMessage());

            case 21106:
                throw new WzException(WzRtcmCode.QXWZ_STATUS_OPENAPI_ACCOUNT_EXPIRE.getCode(), WzRtcmCode.QXWZ_STATUS_OPENAPI_ACCOUNT_EXPIRE.getMessage());
            // Server codes 21107 and 21103 both map to QXWZ_STATUS_DISABLED_ACCOUNT (2005).
            case 21107:
            case 21103:
                throw new WzException(WzRtcmCode.QXWZ_STATUS_OPENAPI_DISABLED_ACCOUNT.getCode(), WzRtcmCode.QXWZ_STATUS_OPENAPI_DISABLED_ACCOUNT.getMessage());

            case 21104:
                throw new WzException(WzRtcmCode.QXWZ_STATUS_OPENAPI_NO_AVAILABLE_ACCOUNT.getCode(), WzRtcmCode.QXWZ_STATUS_OPENAPI_NO_AVAILABLE_ACCOUNT.getMessage());

            case 21105:
                throw new WzException(WzRtcmCode.QXWZ_STATUS_OPENAPI_NO_RELATED_POPUSER.getCode(), WzRtcmCode.QXWZ_STATUS_OPENAPI_NO_RELATED_POPUSER.getMessage());
            case 21004:
                throw new WzException(WzRtcmCode.QXWZ_STATUS_OPENAPI_BINDMODEMISMATCH_EXPIRE.getCode(), WzRtcmCode.QXWZ_STATUS_OPENAPI_BINDMODEMISMATCH_EXPIRE.getMessage());

            // Any code not listed above, such as 7, is reported as the same system error (2008) as
            // -1 or 5001.
            default:
                throw new WzException(WzRtcmCode.QXWZ_STATUS_OPENAPI_SYSTEM_ERROR.getCode(), WzRtcmCode.QXWZ_STATUS_OPENAPI_SYSTEM_ERROR.getMessage());
        }
    }
}
