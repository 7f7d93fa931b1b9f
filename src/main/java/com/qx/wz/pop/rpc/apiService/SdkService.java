/*
 * Two POP calls. getServerConfig returns the config text that ServerConfigService parses, and
 * acquireDsk returns the NTRIP account wrapped in NtripAccountResult.
 */
package com.qx.wz.pop.rpc.apiService;

import com.qx.wz.pop.rpc.result.NtripAccountResult;
import com.qx.wz.pop.rpc.result.Result;

/**
 * POP SDK service: the SDK's server settings (data: the config JSON) and the NTRIP account.
 */
public interface SdkService {

    Result<String> getServerConfig(String deviceId, String appKey, String sdkType);

    NtripAccountResult acquireDsk(String deviceId, String deviceType);
}
