package com.qx.wz.pop.rpc.apiService;

/**
 * POP service of the default SDK; the project calls none of its methods.
 */
public interface DefSdkService {
}
