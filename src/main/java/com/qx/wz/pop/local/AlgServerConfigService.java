/*
 * Holds the SdkService passed to its constructor for the algorithm's server settings; it has no
 * behaviour beyond keeping that reference.
 */
package com.qx.wz.pop.local;

import com.qx.wz.pop.rpc.apiService.SdkService;

/**
 * The algorithm's server settings over the POP SDK service; the project calls none of its
 * methods yet.
 */
public class AlgServerConfigService {
    private final SdkService mSdkService;

    public AlgServerConfigService(SdkService sdkService) {
        mSdkService = sdkService;
    }
}
