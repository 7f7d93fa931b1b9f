// Stand-in for the maker's POP library (com.pop.android): the app and phone facts sent with a track.
package com.pop.android.common.beans;

import java.util.List;

public class AppInfo {
    public int appVersionCode;
    public String appVersionName;
    public String appPackageName;
    public String phoneNumber;
    public String imei;
    public String operator;
    public String phoneType;
    public List<Integer> cellIdList;
    public String extras;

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

    public void setCellIdList(List<Integer> cellIdList) {
        this.cellIdList = cellIdList;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }
}
