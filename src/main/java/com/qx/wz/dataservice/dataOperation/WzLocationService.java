/*
 * Converts each WzOutLocation into a Waypoint JSON string and inserts it through the inherited
 * database helper. Each waypoint is tagged with the app key, device id and track id fixed at
 * construction. Locations without an extra map produce no JSON and are skipped. The location
 * uploader is created with the service and stopped by quit.
 */
package com.qx.wz.dataservice.dataOperation;

import android.content.Context;
import android.text.TextUtils;

import com.pop.android.common.beans.GpsFixQuality;
import com.pop.android.common.beans.WzOutLocation;
import com.pop.android.common.beans.WzSdkType;
import com.qx.wz.dataservice.dataUploader.WzLocationUploader;
import com.alibaba.fastjson.JSON;
import com.qx.wz.pop.rpc.dto.ServerConfig;
import com.qx.wz.pop.rpc.dto.Waypoint;
import com.qx.wz.util.internal.DataUtils;
import com.qx.wz.util.internal.StringUtils;

import java.util.Date;

public class WzLocationService extends BaseDataOperationService {

    private Context mContext;

    private WzLocationUploader mWzLocationUploader;

    private String mAppKey;

    private long mTrackId;

    private String mDeviceId;

    public WzLocationService(Context context, String appKey, String appSecret, long trackId,String deviceId,
                             WzSdkType sdkType) {
        super(context);
        mContext  = context;
        mAppKey = appKey;
        mTrackId = trackId;
        mDeviceId = deviceId;


        if (null == mWzLocationUploader) {
            mWzLocationUploader = new WzLocationUploader(mContext, appKey, appSecret, trackId, deviceId, sdkType);
        }
    }

    public WzLocationService(Context context, String appKey, String appSecret, long trackId,String deviceId,
                             ServerConfig serverConfig) {
        super(context);
        mContext  = context;
        mAppKey = appKey;
        mTrackId = trackId;
        mDeviceId = deviceId;

        if (null == mWzLocationUploader) {
            mWzLocationUploader = new WzLocationUploader(mContext, appKey, appSecret, trackId, deviceId, serverConfig);
        }
    }

    /**
     * transformWaypointJson returns null when the location has no extra map, and TextUtils.isEmpty
     * treats null as empty, so such fixes are not stored.
     */
    public void insertLocation(WzOutLocation wzOutLocation) {
        String waypointJson = transformWaypointJson(wzOutLocation);
        if (!TextUtils.isEmpty(waypointJson)) {
            mWzDBHelper.insertWaypoint(waypointJson);
        }
    }

    @Override
    public void quit() {
        if (null != mWzLocationUploader) {
            mWzLocationUploader.quit();
        }
    }

    /**
     * 转换成轨迹json
     * @param location
     * @return
     */
    private String transformWaypointJson(WzOutLocation location) {
        // Without an extra map there are no fix-quality or satellite details, so null is returned
        // and the caller skips the location. A null location throws NullPointerException here.
        if (location.getExtraMap() != null) {
            // Fix quality defaults to GpsFixQuality.INVALID and is replaced only when the
            // FIX_QUALITY entry is non-blank. A non-numeric entry such as "4a" makes
            // Integer.valueOf throw NumberFormatException.
            int quality = GpsFixQuality.INVALID.toInt();
            String qualityStr = (String) location.getExtraMap().get(WzOutLocation.FIX_QUALITY);
            if(StringUtils.isNotBlank(qualityStr)){
                quality = Integer.valueOf(qualityStr);
            }
            // Each extra-map value is cast to String, so a non-String entry throws
            // ClassCastException. The numeric text is then converted by DataUtils.
            int srn = DataUtils.toInt((String) location.getExtraMap().get(WzOutLocation.SATELLITES_IN_USE));
            int beidou = DataUtils.toInt((String) location.getExtraMap().get(WzOutLocation.BEIDOU_IN_USE));
            int cn0 = DataUtils.toInt((String) location.getExtraMap().get(WzOutLocation.CN0_GREAT_THAN_40));
            double horizontal = DataUtils.toDouble((String) location.getExtraMap().get(WzOutLocation.HORIZONTAL_DILUTION));
            int dgpsAge = DataUtils.toInt((String) location.getExtraMap().get(WzOutLocation.DGPS_AGE));
            /**
             * 增加校准状态和输出状态
             */
            String calibrationStatus = (String) location.getExtraMap().get(WzOutLocation.QUALITY_FLAG);
            String outPutStatus = (String) location.getExtraMap().get(WzOutLocation.ERROR_FLAG);
            /**
             * 增加platformCPU和insCPU
             */
            int gnssCpu = DataUtils.toInt((String) location.getExtraMap().get(WzOutLocation.GNSS_CPU));
            int insCpu = DataUtils.toInt((String) location.getExtraMap().get(WzOutLocation.INS_CPU));

            /**
             * 增加live_count
             */
            int liveCount = DataUtils.toInt((String) location.getExtraMap().get(WzOutLocation.LIVE_COUNT));

            // The accuracy range is passed on as raw text, unlike the numeric fields above.
            String accuracy_range = (String) location.getExtraMap().get(WzOutLocation.ACCURACY_RANGE);

            // The fix time comes from the location, while the second timestamp is the current time
            // at conversion. The calibration and output status strings are passed through
            // unparsed.
            Waypoint wp = new Waypoint(mAppKey, mDeviceId, mTrackId, location.getTime(),
                    location.getLatitude(),location.getLongitude(), location.getAltitude(),location.getSpeed(),
                    location.getBearing(),new Date().getTime(), quality,srn,beidou,cn0,
                    horizontal, dgpsAge, calibrationStatus, outPutStatus,
                    gnssCpu, insCpu, liveCount, "", accuracy_range, null);

            // The Waypoint is serialized to JSON text, which insertLocation then hands to the
            // database helper.
            return JSON.toJSONString(wp);
        }
        return null;
    }
}
