/*
 * Static helpers that read device, telephony and package details from a Context and turn them into
 * plain values. TrackThread uses the version, package, IMEI, operator, phone type and cell-id
 * helpers to fill the app info it uploads. The permission checks and the MAC conversion are used
 * separately from that flow. When a service, permission or package lookup fails, most helpers fall
 * back to an empty string, a default or null, and each method handles this in its own way, as
 * noted on it.
 */
package com.qx.wz.track;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * XWRTK TrackUtils
 */

public class TrackUtils {

    /**
     * Wi-Fi and network state permissions, for passing to allPermissionsGranted.
     */
    public final static String[] WIFI_REQUIRED_PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.CHANGE_WIFI_STATE
    };


    /**
     * Stops at the first missing permission; an empty array returns true.
     */
    public static boolean allPermissionsGranted(Context context, String[] perms) {
        for (String perm : perms) {
            if (!TrackUtils.permissionGranted(context, perm)) {
                return false;
            }
        }
        return true;
    }

    /**
     * checkCallingOrSelfPermission also grants when this app itself holds the permission, not only
     * when a calling process does.
     */
    public static boolean permissionGranted(Context context, String key) {
        return context.checkCallingOrSelfPermission(key) == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * Reads each colon-separated part as hexadecimal and appends it in decimal, without
     * separators, after the prefix "wifi". For "0a:ff", the parts give 10 and 255, so the result
     * is "wifi10255". A part that is not hex throws NumberFormatException. Different inputs can
     * produce the same string: "1:11" and "b:7" both give "wifi117".
     */
    public static String getMacAddress(String wifiinfo) {
        String[] parts = wifiinfo.split(":");

        StringBuilder sb = new StringBuilder();
        sb.append("wifi");

        for (int i = 0; i < parts.length; i++) {
            sb.append(Integer.parseInt(parts[i], 16));
        }
        return sb.toString();
    }


    /**
     * Returns "" instead of null when the telephony service reports no id. A missing service or
     * permission is not caught here.
     */
    public static String getDeviceId(Context context) {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String deviceid = tm.getDeviceId();
        if (deviceid == null) {
            deviceid = "";
        }
        return deviceid;
    }


    public static String getAppKey(Context context) {

        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA | PackageManager.GET_CONFIGURATIONS);
            Bundle metaData = packageInfo.applicationInfo.metaData;
            // Reads the manifest meta-data key com.pop.api.appKey. A missing Bundle, key or
            // package each give "", and a non-string value is returned through toString.
            Object key = metaData == null ? null : metaData.get("com.pop.api.appKey");
            if (key == null) {
                return "";
            }
            return key.toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }


    public static int getVersionCode(Context context) {
        int versionCode = 0;

        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(),
                    0);
            versionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Unlike the other lookups, a missing package becomes an Error, which the catch of
            // Exception in TrackThread.saveTrack does not intercept.
            throw new Error("Get versionCode error : " + e.getMessage());
        }

        return versionCode;
    }

    public static String getVersionName(Context context) {
        String versionName = "";

        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        // A missing package, or an empty or null versionName, falls back to "1.0.0".
        if (TextUtils.isEmpty(versionName)) {
            versionName = "1.0.0";
        }

        return versionName;
    }

    /**
     * 获取包名
     */
    public static String getAppPackageName(Context context){
        PackageInfo pInfo = null;
        String packageName = "";
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            packageName = pInfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Falls back to the fixed name com.qx.wz.rtcm when the lookup fails or yields an empty
        // name.
        if (TextUtils.isEmpty(packageName)) {
            packageName = "com.qx.wz.rtcm";
        }
        return packageName;
    }

    /**
     * 获取设备IMEI
     */
    public static String getIMEI(Context ctx) {
        try {
            TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            // Gives "" when the device id is null, and null when any exception is thrown, such as
            // the SecurityException raised without the phone-state permission.
            return (null == tm.getDeviceId()) ? "" : tm.getDeviceId();
        } catch (Exception e) {
        }
        return null;
    }


    public static String getPhoneNum(Context ctx) {
        try {
            TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            // Follows the same pattern as getIMEI: "" when there is no number, null on any
            // exception.
            return (null == tm.getLine1Number()) ? "" : tm.getLine1Number();
        } catch (Exception e) {
        }
        return null;
    }


    /**
     * 获取当地的基站 ID
     */
    public static ArrayList<Integer> getCellIdList(Context context) {

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A null service returns null. getAllCellInfo is not wrapped, so its exceptions reach the
        // caller.
        if (tm == null) {
            return null;
        }

        List<CellInfo> cellInfos = tm.getAllCellInfo();

        return toCellIdList(cellInfos);
    }


    private static ArrayList<Integer> toCellIdList(List<CellInfo> cellInfos) {
        // Null or empty input gives null rather than an empty list.
        if (cellInfos == null || cellInfos.size() < 1) {
            return null;
        }

        ArrayList<Integer> cellIdList = new ArrayList<Integer>();
        // Each entry matches at most one of the four types and adds one id: Cid for GSM and WCDMA,
        // Ci for LTE, and the base station id for CDMA. Other types add nothing, so the list can
        // be shorter than the input.
        for (CellInfo info : cellInfos) {

            if (info instanceof CellInfoGsm) {
                CellInfoGsm gsm = (CellInfoGsm) info;
                CellIdentityGsm gsmCell = gsm.getCellIdentity();
                cellIdList.add(gsmCell.getCid());
            }

            if (info instanceof CellInfoLte) {
                CellInfoLte lte = (CellInfoLte) info;
                CellIdentityLte lteCell = lte.getCellIdentity();
                cellIdList.add(lteCell.getCi());
            }

            if (info instanceof CellInfoWcdma) {
                CellInfoWcdma wcdma = (CellInfoWcdma) info;
                CellIdentityWcdma wcdmaCell = wcdma.getCellIdentity();
                cellIdList.add(wcdmaCell.getCid());
            }

            if (info instanceof CellInfoCdma) {
                CellInfoCdma cdma = (CellInfoCdma) info;
                CellIdentityCdma cdmaCell = cdma.getCellIdentity();
                cellIdList.add(cdmaCell.getBasestationId());
            }
        }

        return cellIdList;
    }

    /**
     * 获取SIM卡运营商名称，无SIM卡信息时为 unknow，无法识别的运营商为 null
     */
    public static String getOperator(Context context) {
        // Returns "unknow" when the SIM operator code is empty and a name for the four codes
        // matched below. It returns null for any other code, or when the telephony service is
        // missing.
        String operator = null;
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        if (tm != null) {
            String simOperator = tm.getSimOperator();
            if (!TextUtils.isEmpty(simOperator)) {
                if (simOperator.equals("46000") || simOperator.equals("46002")) {
                    operator = "China Mobile";
                } else if (simOperator.equals("46001")) {
                    operator = "China Unicom";
                } else if (simOperator.equals("46003")) {
                    operator = "China Telecom";
                }
            } else {
                operator = "unknow";
            }

        }
        return operator;
    }

    public static String getPhoneType(Context context) {
        String phoneType = null;
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            int type = tm.getPhoneType();
            // PHONE_TYPE_NONE and any unlisted type both give "NONE"; only a missing service gives
            // null.
            switch (type) {
                case TelephonyManager.PHONE_TYPE_CDMA:
                    phoneType = "CDMA";
                    break;

                case TelephonyManager.PHONE_TYPE_GSM:
                    phoneType = "GSM";
                    break;

                case TelephonyManager.PHONE_TYPE_NONE:
                    phoneType = "NONE";
                    break;

                case TelephonyManager.PHONE_TYPE_SIP:
                    phoneType = "SIP";
                    break;

                default:
                    phoneType = "NONE";
                    break;
            }
        }

        return phoneType;
    }

}
