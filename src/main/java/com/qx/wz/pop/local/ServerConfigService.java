/*
 * Wraps one POP call that returns server settings as JSON text. It checks the answer's code and
 * then parses the text into the caller's class.
 */
package com.qx.wz.pop.local;

import com.alibaba.fastjson.JSON;
import com.qx.wz.exception.WzException;
import com.qx.wz.pop.rpc.apiService.SdkService;
import com.qx.wz.pop.rpc.result.Result;
import com.qx.wz.sdk.rtcm.ResultUtil;

/**
 * Fetches the SDK's server settings through the POP SDK service.
 */
public class ServerConfigService {
    private final SdkService mSdkService;

    public ServerConfigService(SdkService sdkService) {
        mSdkService = sdkService;
    }

    /**
     * The config for this device, app and SDK type, parsed into cls; a server error code throws
     * the WzException of ResultUtil.
     */
    public <T> T getConfigByAllConditions(String deviceId, String appKey, String sdkType, Class<T> cls) throws WzException {
        Result<String> result = mSdkService.getServerConfig(deviceId, appKey, sdkType);
        // Runs before parsing so a failed call throws here and never reaches JSON parsing with an
        // error payload.
        ResultUtil.checkApiResult(result);
        // fastjson maps the JSON keys onto the properties of cls, as ServerConfig's setters match
        // the keys of the test CONFIG.
        return JSON.parseObject(result.getData(), cls);
    }
}
