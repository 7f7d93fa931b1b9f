/*
 * Runs all cloud-log work on one background HandlerThread: the public methods only post messages,
 * and WorkHandlerCallback runs the matching do method on that thread in queue order. init must
 * come first; it builds a CloudLogUploader, which also asks the server for its config, and a
 * CloudLogProvider, which stores each log as a JSON database row. startUpload starts a loop that
 * reschedules itself: each MSG_UPLOAD_NEXT selects a batch of rows, deletes rows whose JSON does
 * not parse or whose track id differs, and hands the rest to the uploader. close drops pending
 * messages, deletes all stored rows and resets the state so init can run again.
 */
package com.qx.wz.cloudlog;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.qx.wz.cloudlog.api.ServerConfig;
import com.qx.wz.cloudlog.beans.CloudLog;
import com.qx.wz.cloudlog.db.CloudLogDO;
import com.qx.wz.cloudlog.utils.Constant;
import com.qx.wz.common.code.SdkType;
import com.qx.wz.common.config.Config;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.qx.wz.logger.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 日志管理, 通过CloudLogProvider, CloudLogUploader实现对应功能 Provider负责收集日志, Uploader负责上传获取到的日志
 */
public class CloudLogManager {

  private static final String TAG = "$CLOUDLOG";

  /**
   * Batch size used when InitParams.getLimit() is zero or negative.
   */
  private final static int DEFAULT_LIMIT = 20;

  /**
   * Lifecycle: doInit moves NONE to INITIALIZED, doStartUpload moves INITIALIZED to
   * STARTED_UPLOAD, and doClose moves back to NONE; each do method checks the state before acting.
   */
  private static final int STATE_NONE = 0;
  private static final int STATE_INITIALIZED = 1;
  private static final int STATE_STARTED_UPLOAD = 2;

  /**
   * volatile, so the double-checked lock in getInstance hands other threads a fully constructed
   * instance.
   */
  private volatile static CloudLogManager sCloudLogManager;
  /**
   * Read and written by the do methods, which run on the work thread.
   */
  private int mState = STATE_NONE;
  private CloudLogProvider mCloudLogProvider;
  private CloudLogUploader mCloudLogUploader;
  private ServerConfig mServerConfig;
  private HandlerThread mWorkThread;
  private Handler mWorkHandler;
  private InitParams mInitParams;
  /**
   * Logs whose tid differs from this value are deleted instead of uploaded.
   */
  private long mTrackId;//终端配置标识

  private static final int MSG_INIT = 10;
  private static final int MSG_START_UPLOAD = 11;
  private static final int MSG_INSERT_CLOUD_LOG = 12;
  private static final int MSG_UPLOAD_NEXT = 13;
  private static final int MSG_CLOSE = 14;
  /**
   * Public because CloudLogUploader posts the fetched config to this handler with this code.
   */
  public static final int MSG_SERVER_CONFIG = 15;
  public static final int MSG_UPLOAD_SUCESS = 16;

  private class WorkHandlerCallback implements Handler.Callback {

    @Override
    public boolean handleMessage(Message msg) {
      try {
        switch (msg.what) {
          case MSG_INIT:
            doInit((InitParams) msg.obj);
            break;
          case MSG_INSERT_CLOUD_LOG:
            // insertCloudLog always posts a two-element list, code first and message second.
            List<String> params = (List<String>) msg.obj;
            doInsertCloudLog(params.get(0), params.get(1));
            break;
          case MSG_START_UPLOAD:
            doStartUpload();
            break;
          case MSG_UPLOAD_NEXT:
            doUpload();
            break;
          case MSG_CLOSE:
            doClose();
            break;
          case MSG_SERVER_CONFIG:
            setServerConfig((ServerConfig) msg.obj);
            break;
          default:
            break;
        }
      } catch (Throwable e) {
        loge(Constant.CACHE_EX_CODE, e.getMessage());
      }
      return false;
    }
  }

  private CloudLogManager() {
    // The worker thread starts here, and every message handled by WorkHandlerCallback runs on its
    // looper.
    mWorkThread = new HandlerThread("cloud-log");
    mWorkThread.start();
    mWorkHandler = new Handler(mWorkThread.getLooper(), new WorkHandlerCallback());
  }

  /**
   * 单例获取
   */
  public static CloudLogManager getInstance() {
    if (sCloudLogManager == null) {
      synchronized (CloudLogManager.class) {
        if (sCloudLogManager == null) {
          sCloudLogManager = new CloudLogManager();
        }
      }
    }
    return sCloudLogManager;
  }

  /**
   * 召唤神龙启动时初始化
   *
   * @param initParams init信息
   */
  public void init(InitParams initParams) {
    if (mWorkHandler == null) {
      Log.e(TAG, "closed");
      return;
    }
    // Dropping a still-pending MSG_INIT means only the latest params apply when init is called
    // twice in quick succession. doInit also ignores calls once it has initialized.
    mWorkHandler.removeMessages(MSG_INIT);
    Message.obtain(mWorkHandler, MSG_INIT, initParams).sendToTarget();
  }

  /**
   * 插入召唤神龙日志
   *
   * @param code 错误码
   */
  public void insertCloudLog(String code, String message) {
    if (mWorkHandler == null) {
      Log.e(TAG, "closed");
      return;
    }
    List<String> params = new ArrayList<>(2);
    params.add(code);
    params.add(message);
    // Not merged: each call queues its own insert, and inserts are handled in order.
    Message.obtain(mWorkHandler, MSG_INSERT_CLOUD_LOG, params).sendToTarget();
  }

  /**
   * 开始召唤神龙
   */
  public void startUpload() {
    if (mWorkHandler == null) {
      Log.e(TAG, "closed");
      return;
    }
    // Merges repeated calls that have not run yet; doStartUpload also rejects a second start.
    mWorkHandler.removeMessages(MSG_START_UPLOAD);
    Message.obtain(mWorkHandler, MSG_START_UPLOAD).sendToTarget();
  }

  /**
   * 召唤神龙关闭清除表
   */
  public void close() {
    if (mWorkHandler == null) {
      Log.e(TAG, "closed");
      return;
    }
    mWorkHandler.removeMessages(MSG_CLOSE);
    Message.obtain(mWorkHandler, MSG_CLOSE).sendToTarget();
  }

  private void doInit(InitParams initParams) {
    Log.e(TAG, "doInit");
    // Only the first successful init takes effect, until doClose resets the state to NONE.
    if (mState != STATE_NONE) {
      Log.e(TAG, "CloudLogManager already init");
      return;
    }
    if (initParams == null) {
      Log.e(TAG, "initParams == null");
      return;
    }
    SdkType sdkType = initParams.getSdkType();
    // Params for an SDK type other than the running one are ignored silently, and the state stays
    // NONE.
    if (Config.sCurrentSdkType != sdkType) {
      return;
    }
    mInitParams = initParams;
    Context context = initParams.getContext();
    String appKey = initParams.getAppKey();
    String appSecret = initParams.getAppSecret();
    String deviceId = initParams.getDeviceId();
    mTrackId = initParams.getTrackId();
    mCloudLogUploader = new CloudLogUploader(mWorkHandler, context, appKey, appSecret, deviceId, sdkType.name());
    // The uploader is built first because the provider's hourly cap comes from the uploader's
    // server config. That config is fetched asynchronously, so while it is still null the cap
    // starts at 500 and is updated later through MSG_SERVER_CONFIG.
    int cloudLogOneHourCount = mCloudLogUploader.getCurrentServerConfig()==null?500:mCloudLogUploader.getCurrentServerConfig().getCloudLogOneHourCount();
    mCloudLogProvider = new CloudLogProvider(context, appKey, deviceId, mTrackId,cloudLogOneHourCount);
    updateState(STATE_INITIALIZED);
  }

  private void doInsertCloudLog(String code, String message) {
    Log.e(TAG, "doInsertCloudLog");
    // Inserts are accepted in both INITIALIZED and STARTED_UPLOAD, so logs can pile up before
    // uploading starts.
    if (mState == STATE_NONE) {
      Log.e(TAG, "CloudLogManager not init");
      return;
    }
    mCloudLogProvider.insertCloudLog(code, message);
  }

  private void doStartUpload() {
    Log.e(TAG, "doStartUpload");
    // Only INITIALIZED may start, so a second startUpload cannot launch a second upload loop.
    if (mState != STATE_INITIALIZED) {
      Log.e(TAG, "CloudLogManager not init or already start upload");
      return;
    }
    updateState(STATE_STARTED_UPLOAD);
    uploadNext();
  }


  private void doUpload() {
    try {
      Log.e(TAG, "doUpload");
      if (mState != STATE_STARTED_UPLOAD) {
        Log.e(TAG, "CloudLogManager not start upload");
        return;
      }
      long resultcode = Config.RESULTCODE;
      Log.e(TAG, "resultcode: " + resultcode);
      // A nonzero Config.RESULTCODE skips this round but keeps rescheduling, so uploads resume
      // once it becomes 0.
      if (resultcode != 0) {
        uploadNext();
        return;
      }
      int limit = mInitParams.getLimit();
      // For example, a limit of 0 selects up to 20 rows. The provider returns null on failure, and
      // null is treated like an empty batch.
      List<CloudLogDO> needUploadCloudLogDOs = mCloudLogProvider.selectCloudLogs(limit > 0 ? limit : DEFAULT_LIMIT);
      Log.e(TAG, "needUploadCloudLogDOs: " + needUploadCloudLogDOs);
      Gson gson = new Gson();
      if (needUploadCloudLogDOs != null && !needUploadCloudLogDOs.isEmpty()) {
        List<CloudLog> needUploadCloudLogs = new ArrayList<>();
        List<CloudLogDO> toBeDeletedCloudLogDOs = new ArrayList<>();
        for (int i = 0; i < needUploadCloudLogDOs.size(); ++i) {
          CloudLogDO cloudLogDO = needUploadCloudLogDOs.get(i);
          if (cloudLogDO != null) {
            CloudLog cloudLog;
            try {
              cloudLog = gson.fromJson(cloudLogDO.getJsonValue(), CloudLog.class);
            } catch (JsonSyntaxException e) {
              // A row that is not a cloud log can never go up: it is deleted like a stale one.
              cloudLog = null;
              toBeDeletedCloudLogDOs.add(cloudLogDO);
            }
            if (cloudLog != null) {
              // Rows from another track id, for example tid 5 when mTrackId is 7, are deleted
              // instead of sent.
              if (cloudLog.getTid() == mTrackId) {
                needUploadCloudLogs.add(cloudLog);
              } else {
                toBeDeletedCloudLogDOs.add(cloudLogDO);
              }
            }
          }
        }
        Log.d(TAG, "toBeDeletedCloudLogDOs: " + toBeDeletedCloudLogDOs);
        if (toBeDeletedCloudLogDOs != null && !toBeDeletedCloudLogDOs.isEmpty()) {
          // One row at a time: deleteCloudLogs removes an id range, which may hold rows to upload.
          long deleteCloudLogDOsCount = 0;
          for (CloudLogDO toBeDeleted : toBeDeletedCloudLogDOs) {
            deleteCloudLogDOsCount += mCloudLogProvider.deleteCloudLogs(Collections.singletonList(toBeDeleted));
          }
          Log.d(TAG, "deleteCloudLogDOsCount: " + deleteCloudLogDOsCount);
          // Leaves needUploadCloudLogDOs holding the same rows as needUploadCloudLogs, so the
          // uploader's success callback deletes exactly what it sent.
          needUploadCloudLogDOs.removeAll(toBeDeletedCloudLogDOs);
        }
        logd(Constant.NEED_UPLOAD_CLOUDLOGS, "needUploadCloudLogs: " + needUploadCloudLogs);
        // upload returns before the request finishes. Rows stay stored until its success callback
        // deletes them, so a failed send leaves them for a later round.
        mCloudLogUploader.upload(mCloudLogProvider, needUploadCloudLogs, needUploadCloudLogDOs);
      }
      // Rescheduled whether or not rows were found, and also after an exception below. The loop
      // ends only through a state change or doClose clearing the messages.
      uploadNext();
    } catch (Throwable e) {
      loge(Constant.CACHE_EX_CODE, e.getMessage());
      uploadNext();
    }

  }

  private void doClose() {
    Log.e(TAG, "doClose");
    if (mState == STATE_NONE) {
      new IllegalStateException("init should be called first").printStackTrace();
      return;
    }
    // A close carrying a different SDK type is ignored, and the manager keeps running.
    if (Config.sCurrentSdkType != mInitParams.getSdkType()) {
      return;
    }
    if (mWorkHandler != null) {
      // Removes the pending MSG_UPLOAD_NEXT, which ends the upload loop, along with any queued
      // inserts or inits.
      mWorkHandler.removeCallbacksAndMessages(null);
    }
    if (mCloudLogProvider != null) {
      // Stored logs are discarded, not uploaded.
      mCloudLogProvider.deleteAllCloudLogs();
      mCloudLogProvider.close();
    }
    if (mCloudLogUploader != null) {
      mCloudLogUploader.close();
    }
    // Back to NONE, so a later init rebuilds the provider and uploader on the same worker thread.
    updateState(STATE_NONE);
  }

  private void uploadNext() {
    Log.e(TAG, "uploadNext");
    Message message = mWorkHandler.obtainMessage();
    message.what = MSG_UPLOAD_NEXT;
    ServerConfig currentServerConfig = mCloudLogUploader.getCurrentServerConfig();
    // The delay is in seconds from the server config, or 60 when there is none; for example,
    // uploadLogSecond 30 schedules the next round 30000 ms later.
    long delayTime = (currentServerConfig== null ? 60L : currentServerConfig.getUploadLogSecond());
    mWorkHandler.sendMessageDelayed(message, delayTime*1000L);
  }

  private void updateState(int state) {
    mState = state;
  }

  private String getLog(String code, String message) {
    // Produces TAG,currentTimeMillis,code,message.
    return String.format(TAG + "," + System.currentTimeMillis() + ",%s,%s", code, message);
  }

  private void loge(String code, String message) {
    Logger.e(getLog(code, message));
  }

  private void logd(String code, String message) {
    Logger.d(getLog(code, message));
  }


  /**
   * 更新服务器配置
   * @param config 服务器返回的配置
   */
  public void setServerConfig(ServerConfig config){
    // When reached through MSG_SERVER_CONFIG, this runs on the work thread after the uploader that
    // posted the message has been built.
    mServerConfig = config;
    int cloudLogOneHourCount = mCloudLogUploader.getCurrentServerConfig()==null?500:mServerConfig.getCloudLogOneHourCount();
    // The new cap takes effect at the provider's next insert check.
    mCloudLogProvider.setCount(cloudLogOneHourCount);
  }
}
