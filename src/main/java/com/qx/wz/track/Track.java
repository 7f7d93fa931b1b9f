/*
 * Plain data holder for one track record: app key, device id, numeric track id, creation time, SDK
 * type and version, OS name and version, model, a reserved field and an extras string. TrackThread
 * fills it through the all-argument constructor and serialises it with Gson as the "track" request
 * parameter, so the field names become the JSON keys.
 */
package com.qx.wz.track;

/**
 * XWRTK Track
 */

public class Track {


    /**
     * 用户 appkey
     **/
    private String ak;
    /**
     * 用户 电话序列号
     **/
    private String did;
    /**
     * 轨迹编号
     **/
    private long tid;
    /**
     * 时间戳
     **/
    private long ct;
    /**
     * sdk 类型
     **/
    private String st;
    /**
     * sdk 版本
     **/
    private String sv;
    /**
     * 操作系统名称
     **/
    private String on;
    /**
     * 操作系统版号
     **/
    private String ov;
    /**
     * 手机型号
     **/
    private String model;
    /**
     * 预留字段
     **/
    private String au;
    /**
     * 附加字段
     **/
    private String extras;

    /**
     * Lets callers create an empty record and fill it through setters. String fields start null
     * and both long fields start at 0.
     */
    public Track() {

    }

    /**
     * No argument is checked. TrackThread passes System.currentTimeMillis() as ct and its SDK
     * type's enum constant name as st.
     */
    public Track(String ak, String did, long tid, long ct, String st, String sv, String on, String ov, String model,
            String au, String extras) {
        this.ak = ak;
        this.did = did;
        this.tid = tid;
        this.ct = ct;
        this.st = st;
        this.sv = sv;
        this.on = on;
        this.ov = ov;
        this.model = model;
        this.au = au;
        this.extras = extras;
    }

    public String getAk() {
        return ak;
    }

    public void setAk(String ak) {
        this.ak = ak;
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public long getTid() {
        return tid;
    }

    public void setTid(long tid) {
        this.tid = tid;
    }

    public long getCt() {
        return ct;
    }

    public void setCt(long ct) {
        this.ct = ct;
    }

    public String getSt() {
        return st;
    }

    public void setSt(String st) {
        this.st = st;
    }

    public String getSv() {
        return sv;
    }

    public void setSv(String sv) {
        this.sv = sv;
    }

    public String getOn() {
        return on;
    }

    public void setOn(String on) {
        this.on = on;
    }

    public String getOv() {
        return ov;
    }

    public void setOv(String ov) {
        this.ov = ov;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getAu() {
        return au;
    }

    public void setAu(String au) {
        this.au = au;
    }

    public String getExtras() {
        return extras;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }

    /**
     * Prints every field and quotes the strings, so a null string shows as ak='null'. Longs are
     * unquoted: a tid of 7 prints as tid=7.
     */
    @Override
    public String toString() {
        return "Track{" +
                "ak='" + ak + '\'' +
                ", did='" + did + '\'' +
                ", tid=" + tid +
                ", ct=" + ct +
                ", st='" + st + '\'' +
                ", sv='" + sv + '\'' +
                ", on='" + on + '\'' +
                ", ov='" + ov + '\'' +
                ", model='" + model + '\'' +
                ", au='" + au + '\'' +
                ", extras='" + extras + '\'' +
                '}';
    }
}
