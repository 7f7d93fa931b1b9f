/*
 * Runs a one-shot upload of a track record on its own thread. The constructor validates and stores
 * credentials, device data and the caller's Handler. run() then builds an app-info JSON holding
 * package, versions, IMEI, operator, phone type, cell ids and a nested extras JSON, wraps it in a
 * Track, signs a request URL and posts the record. The HTTP callback sets isSaveTrackSuccess, and
 * on success it also stores the app info in Config and shared preferences. In either case a
 * MSG_TRACK_RESULT message carrying true or false goes to the Handler.
 */
package com.qx.wz.track;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.qx.wz.biznet.Feed;
import com.qx.wz.biznet.QxHttp;
import com.qx.wz.biznet.callback.GsonCallBack;
import com.qx.wz.biznet.exception.QxException;
import com.qx.wz.biznet.util.HttpUtil;
import com.qx.wz.common.code.SdkType;
import com.qx.wz.common.config.Config;
import com.google.gson.Gson;
import com.qx.wz.sign.SignOptions;
import com.qx.wz.sign.SignUtil;
import com.qx.wz.utils.ObjectUtil;
import com.qx.wz.utils.SharedUtil;
import com.qx.wz.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class TrackThread extends Thread {

    /**
     * Only the application context is kept, taken from whatever context the constructor receives.
     */
    Context mApplicationContext;
    private String mAppKey;
    private String mAppSecret;
    private String mDeviceId;
    private String mDeviceType;

    /**
     * Only values greater than zero lead to an upload; zero or a negative id makes saveTrack do
     * nothing.
     */
    private long mTrackId;
    /**
     * Copied unchanged into the extras JSON as high_accuracy_flag.
     */
    private int mFlag = 0;
    private String mSdkVersionName;
    private SdkType mSdkType;
    /**
     * Set by the HTTP callback. While it is true, a later saveTrack call on this object sends
     * nothing.
     */
    boolean isSaveTrackSuccess;
    /**
     * The what code of every result message sent to mHandler, with a Boolean success flag as obj.
     */
    private static final int MSG_TRACK_RESULT = 24;
    private TrackService mTrackService;
    private Gson gson;
    private Handler mHandler;

    public TrackThread(Context applicationContext, String appkey, String appSecret, String deviceId,
            String deviceType, String sdkVersionName, SdkType sdkType, long trackId, int flag,
            Handler handler) {
        ObjectUtil.checkNonNull(applicationContext, "Context is null!");
        StringUtil.checkNotBlank(appkey, "appkey is null!");
        StringUtil.checkNotBlank(appSecret, "appSecret is null!");
        StringUtil.checkNotBlank(deviceId, "deviceId is null!");
        StringUtil.checkNotBlank(deviceType, "devicetype is null!");
        // When sdkType is not the SDK currently configured, the constructor returns after the
        // argument checks. Every field then stays at its default: mTrackId 0 and gson and mHandler
        // null.
        if (Config.sCurrentSdkType != sdkType) {
            return;
        }
        mSdkVersionName = sdkVersionName;
        mSdkType = ObjectUtil.requireNonNull(sdkType, "sdkType == null");
        mApplicationContext = applicationContext.getApplicationContext();
        mAppKey = appkey;
        mAppSecret = appSecret;
        // Device id and type are trimmed, so " abc " is stored and uploaded as "abc". The blank
        // checks above ran on the untrimmed values.
        mDeviceId = deviceId.trim();
        mDeviceType = deviceType.trim();
        mTrackId = trackId;
        mFlag = flag;
        mHandler = handler;
        gson = new Gson();
    }


    /**
     * Catches any Throwable, errors included, so a failure while asking for the native library
     * version yields null instead of ending the thread.
     */
    private String getSignatureSoVersion() {
        String soVersion = null;
        try {
            soVersion = SignUtil.getSoVersion();
        } catch (Throwable t) {
        }
        return soVersion;
    }

    private void saveTrack() {
        // Checked again at run time because Config.sCurrentSdkType may have changed since
        // construction; a mismatch skips the upload.
        if (Config.sCurrentSdkType != mSdkType) {
            return;
        }
        try {
            if (!isSaveTrackSuccess) {
                if (mTrackId > 0) {
                    AppInfo appInfo = new AppInfo();
                    appInfo.setAppVersionCode(TrackUtils.getVersionCode(mApplicationContext));
                    appInfo.setAppVersionName(TrackUtils.getVersionName(mApplicationContext));
                    appInfo.setAppPackageName(TrackUtils.getAppPackageName(mApplicationContext));
                    appInfo.setPhoneNumber("");
                    appInfo.setImei(TrackUtils.getIMEI(mApplicationContext));
                    appInfo.setOperator(TrackUtils.getOperator(mApplicationContext));
                    appInfo.setPhoneType(TrackUtils.getPhoneType(mApplicationContext));
                    appInfo.setCellIdList(TrackUtils.getCellIdList(mApplicationContext));
                    ExtrasInfo extras = new ExtrasInfo();
                    // Calls getSignatureSoVersion twice and stores "" when it returns null or
                    // empty, so the extras JSON always holds a string here.
                    extras.setSignature_so_version(TextUtils.isEmpty(getSignatureSoVersion()) ? "" : getSignatureSoVersion());
                    extras.setHigh_accuracy_flag(mFlag);
                    extras.setSdk_version(Build.VERSION.SDK_INT);
                    extras.setHw_info(Build.HARDWARE);
                    // The extras are serialised first and stored as a string field of appInfo. In
                    // the final record they therefore appear as JSON text nested inside JSON text.
                    String str_extras = gson.toJson(extras);
                    appInfo.setExtras(str_extras);
                    final String info = gson.toJson(appInfo);
                    // The app-info JSON becomes the Track extras. ct is the current wall-clock
                    // time in milliseconds, au is left null and st is the enum constant name.
                    Track track = new Track(mAppKey, mDeviceId, mTrackId, System.currentTimeMillis(), mSdkType
                            .name(), mSdkVersionName, "Android", Build.VERSION.RELEASE, Build.MODEL, null, info);

                    String trackTojson = new Gson().toJson(track);

                    //做签名计算
                    Map<String, String> map = new HashMap<>();
                    // The signing map holds the same "track" JSON string that is posted below as a
                    // form parameter, so the signed value and the sent value match.
                    map.put("track", trackTojson);
                    // These options carry only the API name, credentials, device id and the
                    // signing map; no timestamp, sign path or context is set on them.
                    final SignOptions options = new SignOptions.Builder()
                            .api("sdk.track.createTrack")
                            .appKey(mAppKey)
                            .appSecret(mAppSecret)
                            .deviceId(mDeviceId)
                            .params(map)
                            .build();
                    String url = HttpUtil.getUrl(options);

                    QxHttp.SERVICE
                            .post()
                            .url(url)
                            .addParams("track", trackTojson)
                            .build()
                            .execute(new GsonCallBack<Feed>() {
                                @Override
                                public void onSuccess(Feed response) {
                                    // Marks the record as sent, so a later saveTrack call on this
                                    // object skips the upload.
                                    isSaveTrackSuccess = true;
                                    // Besides the handler message, success records result code 0
                                    // and the app info JSON in Config and in the preferences.
                                    Config.RESULTCODE = 0L;
                                    Config.RESULT_MESSAGE = info;
                                    SharedUtil.setPreferStr(mApplicationContext, "resultMessage", info);
                                    Message.obtain(mHandler, MSG_TRACK_RESULT, true).sendToTarget();
                                }

                                @Override
                                public void onError(QxException e) {
                                    // Clearing the flag lets another saveTrack call on this object
                                    // try again; the Handler receives false as obj.
                                    isSaveTrackSuccess = false;
                                    Message.obtain(mHandler, MSG_TRACK_RESULT, false).sendToTarget();
                                }

                            });
                }
            }
        } catch (Exception e) {
            // Any exception while gathering device data, serialising or starting the request is
            // printed and dropped, and the Handler then gets no message.
            e.printStackTrace();
        }
    }


    /**
     * The field names, underscores included, become the extras JSON keys when serialised by Gson.
     * The defaults are "" and 0.
     */
    private class ExtrasInfo {
        private String signature_so_version = "";
        private int high_accuracy_flag = 0;
        private int sdk_version = 0;
        private String hw_info = "";

        public String getHw_info() {
            return hw_info;
        }

        public void setHw_info(String hw) {
            this.hw_info = hw;
        }

        public String getSignature_so_version() {
            return signature_so_version;
        }

        public void setSignature_so_version(String signature_so_version) {
            this.signature_so_version = signature_so_version;
        }

        public int getHigh_accuracy_flag() {
            return high_accuracy_flag;
        }

        public void setHigh_accuracy_flag(int high_accuracy_flag) {
            this.high_accuracy_flag = high_accuracy_flag;
        }

        public int getSdk_version() {
            return sdk_version;
        }

        public void setSdk_version(int sdk_version) {
            this.sdk_version = sdk_version;
        }
    }

    @Override
    public void run() {
        // Thread.run does nothing here because no Runnable was passed to the constructor, so
        // saveTrack is the thread's only work.
        super.run();
        saveTrack();
    }
}
