/*
 * Single POP call that uploads one SdkLogInfo record and answers with a Result carrying the
 * server's code.
 */
package com.qx.wz.pop.rpc.apiService;

import com.qx.wz.pop.rpc.dto.SdkLogInfo;
import com.qx.wz.pop.rpc.result.Result;

/**
 * POP app service: app log records.
 */
public interface AppService {

    Result addAppLogInfo(SdkLogInfo sdkLogInfo);
}
