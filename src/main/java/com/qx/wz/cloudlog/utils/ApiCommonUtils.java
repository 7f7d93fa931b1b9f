/*
 * Throws WzException with MISSING_PARAM's code (400) and a message naming the parameter when the
 * value is null.
 */
package com.qx.wz.cloudlog.utils;

import com.qx.wz.exception.WzException;

public class ApiCommonUtils {
    public static void validateParams(final Object param, final String paramName) throws WzException {
        if (param == null) {
            throw new WzException(ServerErrorCode.MISSING_PARAM.getCode(), paramName + " can't be null.");
        }
    }
}
