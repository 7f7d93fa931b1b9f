/*
 * Stores log entries as JSON rows through WzDBHelper and selects, deletes or clears them for
 * CloudLogManager, with a cap on inserts per hour. Each method catches Throwable and logs it;
 * depending on the method it then returns -1, returns null or simply returns.
 */
package com.qx.wz.cloudlog;

import android.content.Context;
import android.util.Log;

import com.qx.wz.cloudlog.beans.CloudLog;
import com.qx.wz.cloudlog.db.CloudLogDO;
import com.qx.wz.cloudlog.db.WzDBHelper;
import com.qx.wz.cloudlog.utils.Constant;
import com.qx.wz.common.config.Config;
import com.google.gson.Gson;
import com.qx.wz.logger.Logger;

import java.util.Date;
import java.util.List;

/**
 * 召唤神龙收集器 主要负责收集当前终端的日志及数据库信息管理
 */
class CloudLogProvider {

  private static final String TAG = "$CLOUDLOG";

  private Context mContext;

  private String mAppKey;

  private String mDeviceId;

  private long mTrackId;

  private Gson mGson;
  /**
   * Cap per window. The manager sets it to 500 until a server config arrives, then updates it
   * through setCount.
   */
  private int mCount;//每小时插入最大数量

  /**
   * Starts at 0, so the first insert always opens a new window.
   */
  private long mFirstInsertTime;//当前计数周期开始的时间
  private final long ONE_HOUR_MS = 3600000;
  private int mCurCount;//当前小时内召唤神龙的数量

  public CloudLogProvider(Context context, String appkey, String deviceId, long trackId,int count) {
    mAppKey = appkey;
    mDeviceId = deviceId;
    mContext = context;
    mTrackId = trackId;
    mCount = count;
    mGson = new Gson();
  }

  /**
   * 插入召唤神龙日志
   *
   * @param code 错误码
   * @return 插入数据库中的id，失败-1
   */
  public long insertCloudLog(String code, String message) {
    try {
      //每小时最多插入mCount条, 超过一小时重新计数
      long currentTime = System.currentTimeMillis();
      // The window is fixed, not sliding. For example, with mCount 500, a window opened at T
      // accepts 500 inserts until T+3600000 ms, and the next insert after that resets the count.
      if (currentTime - mFirstInsertTime >= ONE_HOUR_MS){
        mFirstInsertTime = currentTime;
        mCurCount = 0;
      }
      // Logs over the cap are dropped, not queued. The count goes up before the database write, so
      // a failed write still uses up a slot.
      if(mCurCount >= mCount){
        return -1;
      }
      Logger.d(String.format(TAG + "," + System.currentTimeMillis() + ",%s,%s", code, message));
      mCurCount++;
      // Stamped with this provider's track id, which the manager compares before uploading.
      CloudLog cloudLogInfo = new CloudLog(mAppKey, mDeviceId, mTrackId, new Date().getTime(), code, 1, message, null);
      Log.d(TAG, "insertCloudLog: " + cloudLogInfo.toString());
      String cloudLogJson = mGson.toJson(cloudLogInfo);
      return WzDBHelper.getInstance(mContext).insertCloudLog(cloudLogJson);
    } catch (Throwable e) {
      loge(Constant.CACHE_EX_CODE, e.getMessage());
      return -1;
    }
  }

  public List<CloudLogDO> selectCloudLogs(int limit) {
    try {
      long resultcode = Config.RESULTCODE;
      // A nonzero Config.RESULTCODE yields null, and the manager treats null as nothing to upload.
      if (resultcode != 0) {
        loge(Constant.TRACK_ID_CREATE_FAILED, "resultcode = " + resultcode);
        return null;
      }
      return WzDBHelper.getInstance(mContext).selectCloudLogs(limit);
    } catch (Throwable e) {
      loge(Constant.CACHE_EX_CODE, e.getMessage());
      return null;
    }
  }

  /**
   * 删除1个或者多个召唤神龙
   *
   * @param cloudLogDOs 要删除的记录
   * @return 删除数据库中的数量，失败-1
   */
  public long deleteCloudLogs(List<CloudLogDO> cloudLogDOs) {
    try {
      return WzDBHelper.getInstance(mContext).deleteCloudLogs(cloudLogDOs);
    } catch (Throwable e) {
      loge(Constant.CACHE_EX_CODE, e.getMessage());
      return -1;
    }
  }

  public void deleteAllCloudLogs() {
    try {
      WzDBHelper.getInstance(mContext).deleteAll();
    } catch (Throwable e) {
      loge(Constant.CACHE_EX_CODE, e.getMessage());
    }
  }

  public void close() {
    try {
      WzDBHelper.getInstance(mContext).close();
    } catch (Throwable e) {
      loge(Constant.CACHE_EX_CODE, e.getMessage());
    }
  }

  private String getLog(String code, String message) {
    return String.format(TAG + "," + System.currentTimeMillis() + ",%s,%s", code, message);
  }

  private void loge(String code, String message) {
    Logger.e(getLog(code, message));
  }

  /**
   * Applies from the next insert; the current window's count is kept.
   */
  public void setCount(int oneHourCount) {
    this.mCount = oneHourCount;
  }
}
