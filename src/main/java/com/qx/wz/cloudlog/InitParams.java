/*
 * Immutable settings for CloudLogManager.init, filled through Builder and copied field by field in
 * bulid(). Nothing is validated here; CloudLogUploader checks the strings, and the manager falls
 * back to 20 rows when limit is zero or less.
 */
package com.qx.wz.cloudlog;

import android.content.Context;

import com.qx.wz.common.code.SdkType;

public final class InitParams {

  private Context context;
  private String appKey;
  private String appSecret;
  private String deviceId;
  /**
   * Stamped on each inserted log; rows carrying another tid are deleted instead of uploaded.
   */
  private long trackId;
  /**
   * Must equal Config.sCurrentSdkType, or the manager ignores init and close.
   */
  private SdkType sdkType;
  /**
   * Maximum number of rows selected per upload round.
   */
  private int limit;//单次最大上传数量

  private InitParams(Builder builder) {
    this.context = builder.context;
    this.appKey = builder.appKey;
    this.appSecret = builder.appSecret;
    this.deviceId = builder.deviceId;
    this.trackId = builder.trackId;
    this.sdkType = builder.sdkType;
    this.limit = builder.limit;
  }

  /**
   * Unset fields keep Java defaults of null and 0, so an unset limit means 20 rows per round and
   * an unset trackId is 0.
   */
  public static final class Builder {

    private Context context;
    private String appKey;
    private String appSecret;
    private String deviceId;
    private long trackId;
    private SdkType sdkType;
    private int limit;

    public Builder setContext(Context context) {
      this.context = context;
      return this;
    }

    public Builder setAppKey(String appKey) {
      this.appKey = appKey;
      return this;
    }

    public Builder setAppSecret(String appSecret) {
      this.appSecret = appSecret;
      return this;
    }

    public Builder setDeviceId(String deviceId) {
      this.deviceId = deviceId;
      return this;
    }

    public Builder setTrackId(long trackId) {
      this.trackId = trackId;
      return this;
    }

    public Builder setSdkType(SdkType sdkType) {
      this.sdkType = sdkType;
      return this;
    }

    public Builder setLimit(int limit){
      this.limit = limit;
      return this;
    }

    public InitParams bulid() {
      return new InitParams(this);
    }

  }

  public Context getContext() {
    return context;
  }

  public String getAppKey() {
    return appKey;
  }

  public String getAppSecret() {
    return appSecret;
  }

  public String getDeviceId() {
    return deviceId;
  }

  public long getTrackId() {
    return trackId;
  }

  public SdkType getSdkType() {
    return sdkType;
  }

  public int getLimit() {
    return limit;
  }
}
