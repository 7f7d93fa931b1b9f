// Stand-in for the maker's POP library (com.pop.android): facts about the app and the phone.
package com.pop.android.common.util;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.qx.wz.util.WzUtils;

public class PublicLib {

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? "" : info.versionName;
    }

    public static String getAppPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getPhoneNum(Context context) {
        return WzUtils.getPhoneNumber(context);
    }

    public static String getIMEI(Context context) {
        return WzUtils.getIMEI(context);
    }

    public static String getThrowableMsg(Throwable throwable) {
        return WzUtils.getThrowableMsg(throwable);
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }
}
