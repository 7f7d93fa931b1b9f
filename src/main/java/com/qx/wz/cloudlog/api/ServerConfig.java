/*
 * Nothing here sets the fields, so they are filled by a reflective decoder; a key missing from the
 * answer leaves its field at 0.
 */
package com.qx.wz.cloudlog.api;

/**
 * The SDK server config that sdk.core.getSdkServerConfig answers, as far as the cloud log reads it.
 */
public class ServerConfig {

  /**
   * Seconds between two upload passes.
   */
  private long uploadLogSecond;
  /**
   * Most cloud logs written in one hour.
   */
  private int cloudLogOneHourCount;

  public long getUploadLogSecond() {
    return uploadLogSecond;
  }

  public int getCloudLogOneHourCount() {
    return cloudLogOneHourCount;
  }
}
