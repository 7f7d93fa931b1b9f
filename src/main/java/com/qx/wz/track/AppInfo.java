/*
 * Plain bean filled through setters, one per field, with nothing read back in the class. The whole
 * object becomes one JSON value, so each field name is part of the data the server receives, and
 * renaming a field changes it.
 */
package com.qx.wz.track;

import java.util.ArrayList;

/**
 * The host app and phone, sent as JSON in the extras of a Track. Gson writes these field names as
 * the JSON keys.
 */
public class AppInfo {

    /**
     * A primitive int, so an unset version code is written as 0, not left absent.
     */
    private int appVersionCode;
    private String appVersionName;
    private String appPackageName;
    private String phoneNumber;
    private String imei;
    private String operator;
    private String phoneType;
    /**
     * The given list is stored, not copied, so changes made to it before serialization appear in
     * the JSON.
     */
    private ArrayList<Integer> cellIdList;
    private String extras;

    public void setAppVersionCode(int appVersionCode) {
        this.appVersionCode = appVersionCode;
    }

    public void setAppVersionName(String appVersionName) {
        this.appVersionName = appVersionName;
    }

    public void setAppPackageName(String appPackageName) {
        this.appPackageName = appPackageName;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public void setPhoneType(String phoneType) {
        this.phoneType = phoneType;
    }

    public void setCellIdList(ArrayList<Integer> cellIdList) {
        this.cellIdList = cellIdList;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }
}
