/*
 * Holds one log entry whose eight fields are set once by the constructor and never changed by the
 * shown code. Only tid has a getter, and toString prints tid, ct, code, type and msg but leaves
 * out ak, did and extras.
 */
package com.qx.wz.cloudlog.beans;

/**
 * One cloud log as stored (JSON in the cloudLog table) and uploaded. Gson writes the field names
 * as the JSON keys.
 */
public class CloudLog {

  private String ak;
  private String did;
  private long tid;
  private long ct;
  private String code;
  private int type;
  private String msg;
  private String extras;

  public CloudLog(String ak, String did, long tid, long ct, String code, int type, String msg, String extras) {
    this.ak = ak;
    this.did = did;
    this.tid = tid;
    this.ct = ct;
    this.code = code;
    this.type = type;
    this.msg = msg;
    this.extras = extras;
  }

  public long getTid() {
    return tid;
  }

  @Override
  public String toString() {
    return "CloudLog{" + "tid=" + tid + ", ct=" + ct + ", code='" + code + '\'' + ", type=" + type
        + ", msg='" + msg + '\'' + '}';
  }
}
