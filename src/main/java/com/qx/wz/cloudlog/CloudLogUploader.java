/*
 * Sends batches of cloud logs to the server and holds the server config. The constructor checks
 * its arguments, then requests the SDK server config asynchronously; on success it stores the
 * config and posts MSG_SERVER_CONFIG to the manager's work handler. upload reuses the same
 * SignOptions with a new API name and params, posts the batch, and deletes the batch's rows only
 * in the success callback.
 */
package com.qx.wz.cloudlog;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.qx.wz.biznet.Feed;
import com.qx.wz.biznet.QxHttp;
import com.qx.wz.biznet.callback.GsonCallBack;
import com.qx.wz.biznet.exception.QxException;
import com.qx.wz.biznet.util.HttpUtil;
import com.qx.wz.cloudlog.api.ServerConfig;
import com.qx.wz.cloudlog.beans.CloudLog;
import com.qx.wz.cloudlog.callback.ConfigCallback;
import com.qx.wz.cloudlog.db.CloudLogDO;
import com.qx.wz.cloudlog.utils.Constant;
import com.qx.wz.cloudlog.utils.ResultUtil;
import com.qx.wz.exception.WzException;
import com.google.gson.Gson;
import com.qx.wz.logger.Logger;
import com.qx.wz.sign.SignOptions;
import com.qx.wz.utils.NetUtil;
import com.qx.wz.utils.ObjectUtil;
import com.qx.wz.utils.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class CloudLogUploader {

  private static final String TAG = "$CLOUDLOG";

  private Handler mWorkHandler;
  private Context mContext;
  private SignOptions options;
  /**
   * Set in the config request's success callback. It is null until then and stays null if the
   * request fails.
   */
  private ServerConfig mServerConfig;
  private String url;

  CloudLogUploader(Handler workHandler, Context context, String appKey, String appSecret, String deviceId,
      String sdkType) {
    //内建断言检查
    ObjectUtil.checkNonNull(workHandler, "mWorkHandler is null!");
    // Throws on a null or blank argument. doInit then never reaches updateState, so the manager
    // stays in NONE.
    ObjectUtil.checkNonNull(context, "Context is null!");
    StringUtil.checkNotBlank(appKey, "appkey is null!");
    StringUtil.checkNotBlank(appSecret, "appSecret is null!");
    StringUtil.checkNotBlank(deviceId, "deviceId is null!");
    StringUtil.checkNotBlank(sdkType, "sdkType is null!");

    mContext = context;
    mWorkHandler = workHandler;

    // Signs the config request with these credentials; upload later reuses the same options
    // object.
    options = new SignOptions.Builder().api("sdk.core.getSdkServerConfig").appKey(appKey).appSecret(appSecret)
        .deviceId(deviceId).sdkType(sdkType).build();
        //-------------请求sdk服务器配置----------------------
    try {
      Map<String, String> map = new HashMap<>();
      map.put("sdkType", sdkType);
      map.put("contextAppKey", appKey);
      map.put("contextDeviceId", deviceId);

      options.setmParams(map);
      String serverUrl = HttpUtil.getUrl(options);
      QxHttp.SERVICE.post().url(serverUrl)
          .params(map)
          .build()
          .execute(new ConfigCallback<ServerConfig>() {
            @Override
            public void onSuccess(ServerConfig response) {
              mServerConfig = response;
              // Posting instead of calling setServerConfig directly keeps the provider's cap
              // update on the work thread.
              Message.obtain(mWorkHandler, CloudLogManager.MSG_SERVER_CONFIG, mServerConfig).sendToTarget();
            }

            @Override
            public void onError(QxException e) {
              // Not retried. The manager then keeps the 500 per hour cap and the 60 second upload
              // interval.
              Log.e("ServerConfig errorMsg==", e.getMsg());
            }
          });
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  ServerConfig getCurrentServerConfig() {
    return mServerConfig;
  }

  boolean upload(CloudLogProvider cloudLogProvider, List<CloudLog> cloudLogs, List<CloudLogDO> needUploadCloudLogDOs) {
    // A null or empty batch returns false without sending a request.
    if (cloudLogs != null && cloudLogs.size() > 0) {
      try {
        // Offline: returns false and keeps the rows, so a later round selects them again.
        if (!NetUtil.isNetConnected(mContext)) {
          Log.d(TAG, "net not connected");
          return false;
        }
        Gson gson = new Gson();
        String cloudLogsJson = gson.toJson(cloudLogs);


        Map<String, String> map = new HashMap<>();
        map.put("cloudLogs", cloudLogsJson);
        //传递的数据通过参数的方式传递
        options.setmParams(map);
        options.setApi("sdk.cloudLog.createCloudLogs");
        try {
          url = HttpUtil.getUrl(options);
        } catch (Exception e) {
          e.printStackTrace();
        }
        QxHttp.SERVICE.post().url(url).addParams("cloudLogs", cloudLogsJson)
                       .build().execute(new GsonCallBack<Feed>() {
          @Override
          public void onSuccess(Feed response) {
            Logger.d(Constant.UPLOAD_CLOUDLOG_RESULT, "isSucceed: " + true);
            // Deletes exactly the rows uploaded in this batch.
            long deleteCount = cloudLogProvider.deleteCloudLogs(needUploadCloudLogDOs);
            Logger.d(Constant.DELETED_COUNT, "deleteCount: " + deleteCount);
          }

          @Override
          public void onError(QxException exception) {
            // Rows are kept on failure, so a later round retries them. A WzException from
            // checkApiResult is printed, not rethrown.
            loge("uploadCloudLogs failed: ", exception.getMsg());
            try {
              ResultUtil.checkApiResult(exception.getCode(), exception.getMsg());
            } catch (WzException e) {
              e.printStackTrace();
            }
          }
        });
        // true means the request was sent, not that it succeeded.
        return true;
      } catch (Throwable ex) {
        loge("uploadCloudLogs failed: ", ex.getMessage());
        return false;
      }
    }
    return false;
  }

  public void close() {

  }

  private String getLog(String code, String message) {
    return String.format(TAG + "," + System.currentTimeMillis() + ",%s,%s", code, message);
  }

  private void loge(String code, String message) {
    Logger.e(getLog(code, message));
  }

}
