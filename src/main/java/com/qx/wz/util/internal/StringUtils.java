/*
 * Forwards isNotBlank to utils.StringUtil, so both packages share one blank rule.
 */
package com.qx.wz.util.internal;

import com.qx.wz.utils.StringUtil;

public final class StringUtils {

    private StringUtils() {
        throw new IllegalStateException("No instance!");
    }

    public static boolean isNotBlank(CharSequence str) {
        return StringUtil.isNotBlank(str);
    }
}
