// Stand-in for the maker's POP library (com.pop.android): the SDK kinds named to the cloud.
package com.pop.android.common.beans;

public enum WzSdkType {
    ANDROID_RTCM_SDK
}
