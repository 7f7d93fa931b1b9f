/*
 * Translates status codes from channel authentication into the SDK's ComonCode values, in three
 * forms. transformCode returns the bare code, transformException builds an RtcmException from a
 * ComonCode's code and message, and checkRtcmAccount throws that exception unless the input is 0.
 * The three switches list the same server codes with the same targets. A code added or remapped in
 * one switch must be changed in the other two for the results to stay consistent. Any code not
 * listed falls to the system-error status.
 */
package com.qx.wz.bizutils;

import com.qx.wz.biznet.exception.RtcmException;
import com.qx.wz.common.code.ComonCode;


public final class RtcmAccountUtil {

    /**
     * 频道鉴权状态码处理
     */
    public static int transformCode(int code) {
        // There is no case for 0 here, so 0 maps to the system-error status like any unknown
        // value; only checkRtcmAccount treats 0 as success.
        int transCode;
        switch (code) {
            // Four different server codes collapse into one status, so the input cannot be
            // recovered from the result. Example: 5001 and -1 both return
            // QXWZ_STATUS_OPENAPI_SYSTEM_ERROR's code.
            case -1:
            case -500:
            case 5001:
            case 29999: {
                //系统错误 请稍候重试
                transCode = ComonCode.QXWZ_STATUS_OPENAPI_SYSTEM_ERROR.getCode();
                break;
            }
            case 21100: {
                // 账号不存在
                transCode = ComonCode.QXWZ_STATUS_OPENAPI_ACCOUNT_NOT_EXIST.getCode();
                break;
            }
            case 21101: {
                //账号已添加过
                transCode = ComonCode.QXWZ_STATUS_OPENAPI_DUPLICATE_ACCOUNT.getCode();
                break;
            }
            case 21102: {
                // 密码错误
                transCode = ComonCode.QXWZ_STATUS_OPENAPI_INCORRECT_PASSWORD.getCode();
                break;
            }
            // 21103 and 21107 both map to QXWZ_STATUS_OPENAPI_DISABLED_ACCOUNT, so a caller cannot
            // tell them apart after translation.
            case 21103: {
                //帐号已被冻结
                transCode = ComonCode.QXWZ_STATUS_OPENAPI_DISABLED_ACCOUNT.getCode();
                break;
            }
            // Example: 509 and 1016 both become QXWZ_STATUS_NTRIP_USER_MAX's code.
            case 509:
            case 1016: {
                //exceed the maximum number of users
                transCode = ComonCode.QXWZ_STATUS_NTRIP_USER_MAX.getCode();
                break;
            }
            // 4001 and 21002 share the parameter-missing status.
            case 4001:
            case 21002: {
                //参数错误
                transCode = ComonCode.QXWZ_STATUS_OPENAPI_PARAM_MISSING.getCode();
                break;
            }
            case 21104: {
                //帐号不可用
                transCode = ComonCode.QXWZ_STATUS_OPENAPI_NO_AVAILABLE_ACCOUNT.getCode();
                break;
            }
            // 404 is matched as an ordinary int alongside the account codes and yields
            // QXWZ_STATUS_ILLEGAL_APP_KEY's code.
            case 404: {
                //非法的apikey
                transCode = ComonCode.QXWZ_STATUS_ILLEGAL_APP_KEY.getCode();
                break;
            }
            case 21105: {
                //没有关联使用者
                transCode = ComonCode.QXWZ_STATUS_OPENAPI_NO_RELATED_POPUSER.getCode();
                break;
            }
            case 21106: {
                //账号已过期 / 账号使用超时
                transCode = ComonCode.QXWZ_STATUS_OPENAPI_ACCOUNT_EXPIRE.getCode();
                break;
            }
            case 21107: {
                //账号已被冻结
                transCode = ComonCode.QXWZ_STATUS_OPENAPI_DISABLED_ACCOUNT.getCode();
                break;
            }
            // The default gives the same result as the -1, -500, 5001 and 29999 group. That group
            // changes nothing in the output, but it marks those four values as known codes.
            default: {
                //系统错误
                transCode = ComonCode.QXWZ_STATUS_OPENAPI_SYSTEM_ERROR.getCode();
                break;
            }
        }
        return transCode;
    }

    /**
     * 频道鉴权状态码处理并封装异常
     */
    public static RtcmException transformException(int code) {
        // Every branch assigns a new exception, so this initial null is never returned.
        RtcmException exception = null;
        switch (code) {
            // The code groups here are those of transformCode. Each exception carries a
            // ComonCode's getCode and getMsg together, so its code equals what transformCode
            // returns for the same input.
            case -1:
            case -500:
            case 5001:
            case 29999: {
                //系统错误 请稍候重试
                exception = new RtcmException(ComonCode.QXWZ_STATUS_OPENAPI_SYSTEM_ERROR.getCode(), ComonCode.QXWZ_STATUS_OPENAPI_SYSTEM_ERROR.getMsg());
                break;
            }
            case 21100: {
                // 账号不存在
                exception = new RtcmException(ComonCode.QXWZ_STATUS_OPENAPI_ACCOUNT_NOT_EXIST.getCode(), ComonCode.QXWZ_STATUS_OPENAPI_ACCOUNT_NOT_EXIST.getMsg());
                break;
            }
            case 21101: {
                //账号已添加过
                exception = new RtcmException(ComonCode.QXWZ_STATUS_OPENAPI_DUPLICATE_ACCOUNT.getCode(), ComonCode.QXWZ_STATUS_OPENAPI_DUPLICATE_ACCOUNT.getMsg());
                break;
            }
            case 21102: {
                // 密码错误
                exception = new RtcmException(ComonCode.QXWZ_STATUS_OPENAPI_INCORRECT_PASSWORD.getCode(), ComonCode.QXWZ_STATUS_OPENAPI_INCORRECT_PASSWORD.getMsg());
                break;
            }
            case 21103: {
                //帐号已被冻结
                exception = new RtcmException(ComonCode.QXWZ_STATUS_OPENAPI_DISABLED_ACCOUNT.getCode(), ComonCode.QXWZ_STATUS_OPENAPI_DISABLED_ACCOUNT.getMsg());
                break;
            }
            case 509:
            case 1016: {
                //exceed the maximum number of users
                exception = new RtcmException(ComonCode.QXWZ_STATUS_NTRIP_USER_MAX.getCode(), ComonCode.QXWZ_STATUS_NTRIP_USER_MAX.getMsg());
                break;
            }
            case 4001:
            case 21002: {
                //参数错误
                exception = new RtcmException(ComonCode.QXWZ_STATUS_OPENAPI_PARAM_MISSING.getCode(), ComonCode.QXWZ_STATUS_OPENAPI_PARAM_MISSING.getMsg());
                break;
            }
            case 21104: {
                //帐号不可用
                exception = new RtcmException(ComonCode.QXWZ_STATUS_OPENAPI_NO_AVAILABLE_ACCOUNT.getCode(), ComonCode.QXWZ_STATUS_OPENAPI_NO_AVAILABLE_ACCOUNT.getMsg());
                break;
            }
            case 404: {
                //非法的apikey
                exception = new RtcmException(ComonCode.QXWZ_STATUS_ILLEGAL_APP_KEY.getCode(), ComonCode.QXWZ_STATUS_ILLEGAL_APP_KEY.getMsg());
                break;
            }
            case 21105: {
                //没有关联使用者
                exception = new RtcmException(ComonCode.QXWZ_STATUS_OPENAPI_NO_RELATED_POPUSER.getCode(), ComonCode.QXWZ_STATUS_OPENAPI_NO_RELATED_POPUSER.getMsg());
                break;
            }
            case 21106: {
                //账号已过期 / 账号使用超时
                exception = new RtcmException(ComonCode.QXWZ_STATUS_OPENAPI_ACCOUNT_EXPIRE.getCode(), ComonCode.QXWZ_STATUS_OPENAPI_ACCOUNT_EXPIRE.getMsg());
                break;
            }
            // Like 21103, this gives an exception with the disabled-account code and message, and
            // the two are indistinguishable to the caller.
            case 21107: {
                //账号已被冻结
                exception = new RtcmException(ComonCode.QXWZ_STATUS_OPENAPI_DISABLED_ACCOUNT.getCode(), ComonCode.QXWZ_STATUS_OPENAPI_DISABLED_ACCOUNT.getMsg());
                break;
            }
            // Unknown codes give a system-error exception, so a caller can throw the result
            // without a null check.
            default: {
                //系统错误
                exception = new RtcmException(ComonCode.QXWZ_STATUS_OPENAPI_SYSTEM_ERROR.getCode(), ComonCode.QXWZ_STATUS_OPENAPI_SYSTEM_ERROR.getMsg());
                break;
            }
        }
        return exception;
    }

    /**
     * 频道鉴权状态码检查
     *
     * @throws RtcmException 状态码不为0时抛出
     */
    public static void checkRtcmAccount(int errorCode, String msg) throws RtcmException {
        // Only 0 returns normally; every other value, listed or not, ends in a throw. A caller
        // that reaches its next statement therefore knows the code was 0.
        switch (errorCode) {
            case 0:
                //OK
                break;
            // The groups and targets match the two methods above, so the exception thrown for a
            // code has the same code and message that transformException would build for it.
            case -1:
            case -500:
            case 5001:
            case 29999: {
                //系统错误
                throw new RtcmException(ComonCode.QXWZ_STATUS_OPENAPI_SYSTEM_ERROR.getCode(), ComonCode.QXWZ_STATUS_OPENAPI_SYSTEM_ERROR.getMsg());
            }
            case 21100: {
                // 账号不存在
                throw new RtcmException(ComonCode.QXWZ_STATUS_OPENAPI_ACCOUNT_NOT_EXIST.getCode(), ComonCode.QXWZ_STATUS_OPENAPI_ACCOUNT_NOT_EXIST.getMsg());
            }
            case 21101: {
                //账号已添加过
                throw new RtcmException(ComonCode.QXWZ_STATUS_OPENAPI_DUPLICATE_ACCOUNT.getCode(), ComonCode.QXWZ_STATUS_OPENAPI_DUPLICATE_ACCOUNT.getMsg());
            }
            case 21102: {
                // 密码错误
                throw new RtcmException(ComonCode.QXWZ_STATUS_OPENAPI_INCORRECT_PASSWORD.getCode(), ComonCode.QXWZ_STATUS_OPENAPI_INCORRECT_PASSWORD.getMsg());
            }
            case 21103: {
                //帐号已被冻结
                throw new RtcmException(ComonCode.QXWZ_STATUS_OPENAPI_DISABLED_ACCOUNT.getCode(), ComonCode.QXWZ_STATUS_OPENAPI_DISABLED_ACCOUNT.getMsg());
            }
            case 509:
            case 1016: {
                //exceed the maximum number of users
                throw new RtcmException(ComonCode.QXWZ_STATUS_NTRIP_USER_MAX.getCode(), ComonCode.QXWZ_STATUS_NTRIP_USER_MAX.getMsg());
            }
            case 4001:
            case 21002: {
                //参数错误
                throw new RtcmException(ComonCode.QXWZ_STATUS_OPENAPI_PARAM_MISSING.getCode(), ComonCode.QXWZ_STATUS_OPENAPI_PARAM_MISSING.getMsg());
            }
            case 21104: {
                //帐号不可用
                throw new RtcmException(ComonCode.QXWZ_STATUS_OPENAPI_NO_AVAILABLE_ACCOUNT.getCode(), ComonCode.QXWZ_STATUS_OPENAPI_NO_AVAILABLE_ACCOUNT.getMsg());
            }
            case 404: {
                //非法的apikey
                throw new RtcmException(ComonCode.QXWZ_STATUS_ILLEGAL_APP_KEY.getCode(), ComonCode.QXWZ_STATUS_ILLEGAL_APP_KEY.getMsg());
            }
            case 21105: {
                //没有关联使用者
                throw new RtcmException(ComonCode.QXWZ_STATUS_OPENAPI_NO_RELATED_POPUSER.getCode(), ComonCode.QXWZ_STATUS_OPENAPI_NO_RELATED_POPUSER.getMsg());
            }
            case 21106: {
                //账号已过期 / 账号使用超时
                throw new RtcmException(ComonCode.QXWZ_STATUS_OPENAPI_ACCOUNT_EXPIRE.getCode(), ComonCode.QXWZ_STATUS_OPENAPI_ACCOUNT_EXPIRE.getMsg());
            }
            case 21107: {
                //账号已被冻结
                throw new RtcmException(ComonCode.QXWZ_STATUS_OPENAPI_DISABLED_ACCOUNT.getCode(), ComonCode.QXWZ_STATUS_OPENAPI_DISABLED_ACCOUNT.getMsg());
            }
            // Codes the switch does not name, such as 12345, also throw the system-error
            // exception, just like the -1 group.
            default: {
                //系统错误
                throw new RtcmException(ComonCode.QXWZ_STATUS_OPENAPI_SYSTEM_ERROR.getCode(), ComonCode.QXWZ_STATUS_OPENAPI_SYSTEM_ERROR.getMsg());
            }
        }
    }


}
