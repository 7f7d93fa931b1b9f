/*
 * Plain JUnit test, with no Robolectric runner, of how RtcmAccountUtil maps server result codes
 * and HTTP statuses to ComonCode values. It also checks that RtcmAccountUtil raises RtcmException
 * carrying the mapped code and message.
 */
package com.qx.wz.bizutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.qx.wz.biznet.exception.RtcmException;
import com.qx.wz.common.code.ComonCode;
import com.qx.wz.sdk.rtcm.WzRtcmCode;

import org.junit.Test;

public class RtcmAccountUtilTest {

    @Test
    public void serverCodesMapToSdkCodes() throws Exception {
        assertEquals(ComonCode.QXWZ_STATUS_OPENAPI_ACCOUNT_NOT_EXIST.getCode(), RtcmAccountUtil.transformCode(21100));
        assertEquals(ComonCode.QXWZ_STATUS_NTRIP_USER_MAX.getCode(), RtcmAccountUtil.transformCode(1016));
        // transformCode gives the system-error code for 0, even though checkRtcmAccount accepts 0
        // without throwing.
        assertEquals(ComonCode.QXWZ_STATUS_OPENAPI_SYSTEM_ERROR.getCode(), RtcmAccountUtil.transformCode(0));
        // HTTP status 509 maps to the same user-limit code as server code 1016.
        assertEquals(ComonCode.QXWZ_STATUS_NTRIP_USER_MAX.getCode(), RtcmAccountUtil.transformException(509).getCode());
        // A status the SDK reports maps back to its own constant.
        assertEquals(ComonCode.QXWZ_STATUS_NTRIP_CONNECTED, ComonCode.getComonCode(WzRtcmCode.QXWZ_STATUS_NTRIP_CONNECTED.getCode()));

        // Code 0 passes: nothing is thrown.
        RtcmAccountUtil.checkRtcmAccount(0, "ok");
        RtcmException e = assertThrows(RtcmException.class, () -> RtcmAccountUtil.checkRtcmAccount(21100, "x"));
        assertEquals(ComonCode.QXWZ_STATUS_OPENAPI_ACCOUNT_NOT_EXIST.getCode(), e.getCode());
        assertEquals(ComonCode.QXWZ_STATUS_OPENAPI_ACCOUNT_NOT_EXIST.getMsg(), e.getMsg());
    }
}
