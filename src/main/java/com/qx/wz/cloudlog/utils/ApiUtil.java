/*
 * Method-name strings for two server API calls: SDK config and cloud log creation.
 */
package com.qx.wz.cloudlog.utils;

public final class ApiUtil {
    public static final String CRAETE_SDK_CONFIG = "sdk.core.getSdkServerConfig";
    public static final String CRAETE_CLOUDLOG = "sdk.cloudLog.createCloudLogs";
}
