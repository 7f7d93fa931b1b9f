/*
 * Turns server result codes into WzException, carrying the code and message of a matching
 * WzRtcmCode, and returns normally only on success. The Feed overload treats a null result as its
 * own error. It reads the payload as an NtripAccount and forces the "will expire" code when that
 * account says it is about to expire. It then hands the code to the int overload, which holds the
 * full code table.
 */
package com.qx.wz.cloudlog.utils;

import com.qx.wz.biznet.Feed;
import com.qx.wz.common.bean.NtripAccount;
import com.qx.wz.exception.WzException;

public class ResultUtil {
    /**
     * This equals the 20110 case below, so the override reaches ACCOUNT_WILL_EXPIRE.
     */
    private static final int IS_EXPIRE = 20110;

    public static void checkApiResult(Feed result) throws WzException {
        if (result == null) {
            throw new WzException(ServerErrorCode.RESULT_IS_NULL.getCode(), "The result gets from server is null.");
        } else {
            int resultCode = result.getCode();
            // The payload must be an NtripAccount or null for this cast to succeed.
            final NtripAccount ntripAccount = (NtripAccount) result.getData();
            boolean hasData = ntripAccount != null;


            // This replaces even a success code. For example, code 0 with isToExpire() true
            // becomes 20110, which throws ACCOUNT_WILL_EXPIRE.
            if (hasData && ntripAccount.isToExpire()) {
                resultCode = IS_EXPIRE;
            }

            ResultUtil.checkApiResult(resultCode, result.getMessage());
        }
    }

    /**
     * 返回码处理
     */
    public static void checkApiResult(int code, final String message) throws WzException {
        //后端接口字段code
        if (code == 0) {
            // 0 is the only code that returns without throwing.
            return;
        }

        // Every other code throws. The message argument is never used, because the thrown text
        // always comes from the WzRtcmCode constant.
        switch (code) {
            case 21106:
                throw new WzException(WzRtcmCode.QXWZ_STATUS_OPENAPI_ACCOUNT_EXPIRE.getCode(), WzRtcmCode.QXWZ_STATUS_OPENAPI_ACCOUNT_EXPIRE.getMessage());
            case 21103:
                throw new WzException(WzRtcmCode.QXWZ_STATUS_OPENAPI_UNACTIVATED_ACCOUNT.getCode(), WzRtcmCode.QXWZ_STATUS_OPENAPI_UNACTIVATED_ACCOUNT.getMessage());
            case 20110:
                throw new WzException(WzRtcmCode.QXWZ_STATUS_OPENAPI_ACCOUNT_WILL_EXPIRE.getCode(), WzRtcmCode.QXWZ_STATUS_OPENAPI_ACCOUNT_WILL_EXPIRE.getMessage());
            case 29999:
                throw new WzException(WzRtcmCode.QXWZ_STATUS_OPENAPI_SYSTEM_ERROR.getCode(), WzRtcmCode.QXWZ_STATUS_OPENAPI_SYSTEM_ERROR.getMessage());
            // Codes 1016, 21108 and 509 all map to NTRIP_USER_MAX.
            case 1016:
                throw new WzException(WzRtcmCode.QXWZ_STATUS_NTRIP_USER_MAX.getCode(), WzRtcmCode.QXWZ_STATUS_NTRIP_USER_MAX.getMessage());
            case 21108:
                throw new WzException(WzRtcmCode.QXWZ_STATUS_NTRIP_USER_MAX.getCode(), WzRtcmCode.QXWZ_STATUS_NTRIP_USER_MAX.getMessage());
            // Codes 4001 and 21002 share PARAM_MISSING.
            case 4001:
            case 21002:
                throw new WzException(WzRtcmCode.QXWZ_STATUS_OPENAPI_PARAM_MISSING.getCode(), WzRtcmCode.QXWZ_STATUS_OPENAPI_PARAM_MISSING.getMessage());
            // Code 404 maps to the illegal-key status, and 401 further down maps to the
            // illegal-secret status.
            case 404:
                throw new WzException(WzRtcmCode.QXWZ_STATUS_ILLEGAL_APP_KEY.getCode(), WzRtcmCode.QXWZ_STATUS_ILLEGAL_APP_KEY.getMessage());
            case 21004:
                throw new WzException(WzRtcmCode.QXWZ_STATUS_OPENAPI_BINDMODEMISMATCH_EXPIRE.getCode(), WzRtcmCode.QXWZ_STATUS_OPENAPI_BINDMODEMISMATCH_EXPIRE.getMessage());
            case 21101:
                throw new WzException(WzRtcmCode.QXWZ_STATUS_OPENAPI_DUPLICATE_ACCOUNT.getCode(), WzRtcmCode.QXWZ_STATUS_OPENAPI_DUPLICATE_ACCOUNT.getMessage());
            case 21003:
                throw new WzException(WzRtcmCode.QXWZ_STATUS_OPENAPI_PARAM_ERROR.getCode(), WzRtcmCode.QXWZ_STATUS_OPENAPI_PARAM_ERROR.getMessage());
            case 509:
                throw new WzException(WzRtcmCode.QXWZ_STATUS_NTRIP_USER_MAX.getCode(), WzRtcmCode.QXWZ_STATUS_NTRIP_USER_MAX.getMessage());
            case 21102:
                throw new WzException(WzRtcmCode.QXWZ_STATUS_OPENAPI_INCORRECT_PASSWORD.getCode(), WzRtcmCode.QXWZ_STATUS_OPENAPI_INCORRECT_PASSWORD.getMessage());
            case 21105:
                throw new WzException(WzRtcmCode.QXWZ_STATUS_OPENAPI_NO_RELATED_POPUSER.getCode(), WzRtcmCode.QXWZ_STATUS_OPENAPI_NO_RELATED_POPUSER.getMessage());
            case 21107:
                throw new WzException(WzRtcmCode.QXWZ_STATUS_OPENAPI_ACCOUNT_ACTIVABLE.getCode(), WzRtcmCode.QXWZ_STATUS_OPENAPI_ACCOUNT_ACTIVABLE.getMessage());
            case 21104:
                throw new WzException(WzRtcmCode.QXWZ_STATUS_OPENAPI_NO_AVAILABLE_ACCOUNT.getCode(), WzRtcmCode.QXWZ_STATUS_OPENAPI_NO_AVAILABLE_ACCOUNT.getMessage());
            case 21109:
                throw new WzException(WzRtcmCode.QXWZ_STATUS_OPENAPI_ALREADY_ACTIVATED.getCode(), WzRtcmCode.QXWZ_STATUS_OPENAPI_ALREADY_ACTIVATED.getMessage());
            case 21100:
                throw new WzException(WzRtcmCode.QXWZ_STATUS_OPENAPI_ACCOUNT_NOT_EXIST.getCode(), WzRtcmCode.QXWZ_STATUS_OPENAPI_ACCOUNT_NOT_EXIST.getMessage());
            case 401:
                throw new WzException(WzRtcmCode.QXWZ_STATUS_ILLEGAL_APP_SECRET.getCode(), WzRtcmCode.QXWZ_STATUS_ILLEGAL_APP_SECRET.getMessage());
            case 21110 :
                throw new WzException(WzRtcmCode.QXWZ_STATUS_OPENAPI_TERM_ACT_NOT_ALLOWED.getCode(), WzRtcmCode.QXWZ_STATUS_OPENAPI_TERM_ACT_NOT_ALLOWED.getMessage());
            // -1, -500 and 5001 take the same path as any unlisted code, ending in SYSTEM_ERROR,
            // which is also what 29999 maps to.
            case -1:
            case -500:
            case 5001:
            default:
                throw new WzException(WzRtcmCode.QXWZ_STATUS_OPENAPI_SYSTEM_ERROR.getCode(), WzRtcmCode.QXWZ_STATUS_OPENAPI_SYSTEM_ERROR.getMessage());
        }
    }
}
