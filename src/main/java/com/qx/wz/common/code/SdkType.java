/*
 * Three plain constants with no fields, each known only by its name and position.
 */
package com.qx.wz.common.code;

/**
 * Which SDK of the family runs; its name goes to the server with tracks and cloud logs.
 */
public enum SdkType {
    ANDROID_MAGIC_SDK,
    ANDROID_LOCATIONS_SDK,
    ANDROID_RTCM_SDK
}
