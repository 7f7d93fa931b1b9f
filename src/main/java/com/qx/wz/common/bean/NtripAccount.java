/*
 * Holds one NTRIP account record as a plain mutable bean: 25 private fields, each with a getter
 * and a setter that store and return the value without any check. With no declared constructor, an
 * instance starts from Java defaults (0 for the int and long fields, null for the strings, false
 * for toExpire) until the setters fill it in. toString renders every field as one line of text.
 */
package com.qx.wz.common.bean;

public class NtripAccount {
    /**
     * Stored as a long, unlike the String expireTime of QxRtcmAccount, so moving a value between
     * the two classes needs an explicit conversion; this class does not fix the unit.
     */
    private long expireTime;
    /**
     * gmtModified, gmtActivated and gmtCreate are independent long values; nothing here orders
     * them or checks that one follows another.
     */
    private long gmtModified;
    private String dss;
    private String password;
    private String related;
    private int id;
    private long areaAutolapTime;
    /**
     * allowRelated, allowTransfer and dskStatus are kept as free strings rather than booleans or
     * enums, so any text, including null, is stored as given.
     */
    private String allowRelated;
    private String deviceType;
    private String ntripAccount;
    private long gmtActivated;
    private String sn;
    private long gmtCreate;
    private int areaCount;
    private String dskStatus;
    private int areaTimesModified;
    private String serviceType;
    private String allowTransfer;
    /**
     * months, days and years are three independent ints; no setter normalises them, so a value
     * such as 14 months is stored unchanged rather than split into years and months.
     */
    private int months;
    private int days;
    private int popUserId;
    private String dsk;
    private int years;
    private String sik;
    /**
     * Set only through setToExpire and not derived from expireTime, so the two can disagree unless
     * the caller keeps them in step.
     */
    private boolean toExpire;

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public long getGmtModified() {
        return gmtModified;
    }

    public void setGmtModified(long gmtModified) {
        this.gmtModified = gmtModified;
    }

    public String getDss() {
        return dss;
    }

    public void setDss(String dss) {
        this.dss = dss;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getRelated() {
        return related;
    }

    public void setRelated(String related) {
        this.related = related;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getAreaAutolapTime() {
        return areaAutolapTime;
    }

    public void setAreaAutolapTime(long areaAutolapTime) {
        this.areaAutolapTime = areaAutolapTime;
    }

    public String getAllowRelated() {
        return allowRelated;
    }

    public void setAllowRelated(String allowRelated) {
        this.allowRelated = allowRelated;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getNtripAccount() {
        return ntripAccount;
    }

    public void setNtripAccount(String ntripAccount) {
        this.ntripAccount = ntripAccount;
    }

    public long getGmtActivated() {
        return gmtActivated;
    }

    public void setGmtActivated(long gmtActivated) {
        this.gmtActivated = gmtActivated;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public long getGmtCreate() {
        return gmtCreate;
    }

    public void setGmtCreate(long gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public int getAreaCount() {
        return areaCount;
    }

    public void setAreaCount(int areaCount) {
        this.areaCount = areaCount;
    }

    public String getDskStatus() {
        return dskStatus;
    }

    public void setDskStatus(String dskStatus) {
        this.dskStatus = dskStatus;
    }

    public int getAreaTimesModified() {
        return areaTimesModified;
    }

    public void setAreaTimesModified(int areaTimesModified) {
        this.areaTimesModified = areaTimesModified;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public String getAllowTransfer() {
        return allowTransfer;
    }

    public void setAllowTransfer(String allowTransfer) {
        this.allowTransfer = allowTransfer;
    }

    public int getMonths() {
        return months;
    }

    public void setMonths(int months) {
        this.months = months;
    }

    public int getDays() {
        return days;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public int getPopUserId() {
        return popUserId;
    }

    public void setPopUserId(int popUserId) {
        this.popUserId = popUserId;
    }

    public String getDsk() {
        return dsk;
    }

    public void setDsk(String dsk) {
        this.dsk = dsk;
    }

    public int getYears() {
        return years;
    }

    public void setYears(int years) {
        this.years = years;
    }

    public String getSik() {
        return sik;
    }

    public void setSik(String sik) {
        this.sik = sik;
    }

    /**
     * This boolean getter uses the is-prefix bean convention, while the other fields use
     * get-prefixed getters.
     */
    public boolean isToExpire() {
        return toExpire;
    }

    public void setToExpire(boolean toExpire) {
        this.toExpire = toExpire;
    }

    @Override
    public String toString() {
        // Concatenates the fields in declaration order, with string fields in single quotes and
        // numbers and the boolean bare. A null string prints as 'null', so a fresh instance yields
        // text such as dss='null', id=0 and toExpire=false.
        return "NtripAccount{" +
                "expireTime=" + expireTime +
                ", gmtModified=" + gmtModified +
                ", dss='" + dss + '\'' +
                ", password='" + password + '\'' +
                ", related='" + related + '\'' +
                ", id=" + id +
                ", areaAutolapTime=" + areaAutolapTime +
                ", allowRelated='" + allowRelated + '\'' +
                ", deviceType='" + deviceType + '\'' +
                ", ntripAccount='" + ntripAccount + '\'' +
                ", gmtActivated=" + gmtActivated +
                ", sn='" + sn + '\'' +
                ", gmtCreate=" + gmtCreate +
                ", areaCount=" + areaCount +
                ", dskStatus='" + dskStatus + '\'' +
                ", areaTimesModified=" + areaTimesModified +
                ", serviceType='" + serviceType + '\'' +
                ", allowTransfer='" + allowTransfer + '\'' +
                ", months=" + months +
                ", days=" + days +
                ", popUserId=" + popUserId +
                ", dsk='" + dsk + '\'' +
                ", years=" + years +
                ", sik='" + sik + '\'' +
                ", toExpire=" + toExpire +
                '}';
    }
}
