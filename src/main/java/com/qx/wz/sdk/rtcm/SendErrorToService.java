/*
 * Sends SDK log entries to the server in the background. sendError builds an SdkLogInfo, adds it
 * to the end of a shared list and submits this object as a task. Each task removes the head entry
 * and uploads it through AppService over the REST factory. The list and the NTRIP id are the state
 * shared between callers and the pool threads.
 */
package com.qx.wz.sdk.rtcm;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.pop.android.common.util.PublicLib;
import com.qx.wz.pop.PopApiServiceFactory;
import com.qx.wz.pop.rpc.common.Protocol;
import com.qx.wz.pop.rpc.dto.SdkLogInfo;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SendErrorToService implements Runnable {
    /**
     * Cached pool, so every queued send can get its own thread.
     */
    ExecutorService mExecutors;

    /**
     * Pending entries in arrival order. Each sendError call adds one entry and submits one task,
     * and each task removes one entry.
     */
    List<SdkLogInfo> mList;
    PopApiServiceFactory mService;
    String mAppKey;
    long mNtripId;
    /**
     * Set true only while an upload call is in progress.
     */
    boolean mSend;
    Context mContext;

    /**
     * The factory is requested with REST. If a REST client already exists, this key and secret do
     * not replace the ones it was built with.
     */
    public SendErrorToService(long ntripId, String appKey, String appSecret, String deviceId, Context context){
        mContext = context;
        mAppKey = appKey;
        mNtripId = ntripId;
        mExecutors = Executors.newCachedThreadPool();
        mList = Collections.synchronizedList(new LinkedList<SdkLogInfo>());
        mService = PopApiServiceFactory.getInstance(Protocol.REST, appKey, appSecret, deviceId, context);
    }

    public void sendError(String deviceId, String logType, String logContent, String extras, String sdkType){
        SdkLogInfo sdkLogInfo = new SdkLogInfo();
        // The time as a 14-digit yyyyMMddHHmmss number, or 0 if formatting or parsing fails.
        sdkLogInfo.setLogTime(getDataLong("yyyyMMddHHmmss"));
        sdkLogInfo.setDeviceId(deviceId);
        sdkLogInfo.setAppKey(mAppKey);
        sdkLogInfo.setAppPackName(PublicLib.getAppPackageName(mContext));
        sdkLogInfo.setAppVersion(PublicLib.getVersionName(mContext));
        sdkLogInfo.setDeviceSysVersion(getPhoneSysVersion());
        sdkLogInfo.setModel(getPhoneType());
        sdkLogInfo.setLogType(logType);
        sdkLogInfo.setLogContent(logContent);
        // 在附加信息前加上ntripId和sdkType
        extras = "ntrip=" + mNtripId + ",rtcm " + sdkType + " " + extras;
        sdkLogInfo.setExtras(extras);
        synchronized (mList){
            mList.add(sdkLogInfo);
        }
        // Because the id prefix is fixed before queuing, a later setNtripId does not change
        // entries already queued.
        mExecutors.execute(this);
    }


    @Override
    public void run() {
        try{
            SdkLogInfo logInfo = null;
            synchronized (mList){
                // Always takes the head, so uploads start in the order entries were queued, even
                // when tasks run on different threads.
                logInfo = mList.remove(0);
            }
            if(logInfo != null){
                mSend = true;
                // Any failure, including an empty list or a network error, falls into the catch
                // below. The entry is then dropped, not re-queued, and mSend can stay true.
                mService.getAppService().addAppLogInfo(logInfo);
                mSend = false;
            }
        }catch (Exception e){

        }
    }
    /**
     * Formats the current time with the given pattern and parses the digits as a long. Any
     * exception yields 0.
     */
    private long getDataLong(String template) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(template);
            String data = format.format(new Date());
            return Long.parseLong(data);
        } catch (Exception e){
            return 0;
        }

    }

    /**
     * 得到全局唯一Android手机的唯一IMEI
     *
     * @param context
     * @return IMEI
     */
    private String getIMEI(Context context) {
        // Stays empty when reading the device id throws SecurityException.
        String imei = "";
        TelephonyManager telephonyManager = (TelephonyManager)
                context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            imei = telephonyManager.getDeviceId();
        } catch (SecurityException e) {
        }
        return imei;
    }

    /**
     * 得到手机型号
     */
    private String getPhoneType() {
        // Gives "" rather than null when the model is unknown.
        return (null == android.os.Build.MODEL) ? "" : android.os.Build.MODEL;
    }

    //获取手机系统版本号
    private String getPhoneSysVersion() {
        // Joins "Android" to the release string with no separator.
        return "Android" + android.os.Build.VERSION.RELEASE;
    }

    /**
     * 获取手机号码
     *
     * @param context
     * @return 手机号码
     */
    private String getPhoneNum(Context context) {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        return (null == tm.getLine1Number()) ? "" : tm.getLine1Number();
    }

    /**
     * Affects only entries built by later sendError calls.
     */
    public void setNtripId(long ntripId) {
        mNtripId = ntripId;
    }
}
