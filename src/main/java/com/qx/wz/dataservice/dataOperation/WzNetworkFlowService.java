/*
 * Records network traffic amounts through the inherited database helper, either from direct
 * insertNetworkFlow calls or from type-11 messages received on PopEventBus. Each constructor
 * registers the service on the bus and creates the flow uploader. quit stops the uploader and
 * unregisters, after which no more events are recorded.
 */
package com.qx.wz.dataservice.dataOperation;

import android.content.Context;

import com.pop.android.common.beans.WzSdkType;
import com.pop.android.common.eventbus.MessageEvent;
import com.pop.android.common.eventbus.PopEventBus;
import com.qx.wz.dataservice.dataUploader.WzNetworkFlowUploader;
import org.greenrobot.eventbus.Subscribe;
import com.qx.wz.pop.rpc.dto.ServerConfig;

public class WzNetworkFlowService extends BaseDataOperationService {
    private Context mContext;
    private static final String TAG = "WzNetworkFlowService";

    private WzNetworkFlowUploader mWzNetworkFlowUploader;

    private String mAppKey;

    private long mTrackId;

    /**
     * Device id from construction, used only for records that arrive as bus events. Direct
     * insertNetworkFlow calls supply their own device id.
     */
    private String deviceId;


    public WzNetworkFlowService(Context context,String appKey, String appSecret,
                                long trackId,String deviceId, WzSdkType sdkType) {
        super(context);
        mContext = context;
        mAppKey = appKey;
        mTrackId = trackId;
        this.deviceId = deviceId;
        // Registration makes onEvent receive MessageEvent posts from this point on. The matching
        // unregister is in quit, so a service that is never quit stays registered.
        PopEventBus.getDefault().register(this);
        if (null == mWzNetworkFlowUploader) {
            mWzNetworkFlowUploader = new WzNetworkFlowUploader(mContext, appKey, appSecret,trackId,deviceId, sdkType);
        }
    }

    public WzNetworkFlowService(Context context,String appKey, String appSecret,
                                long trackId,String deviceId, ServerConfig serverConfig) {
        super(context);
        mContext = context;
        mAppKey = appKey;
        mTrackId = trackId;
        this.deviceId = deviceId;

        PopEventBus.getDefault().register(this);
        if (null == mWzNetworkFlowUploader) {
            mWzNetworkFlowUploader = new WzNetworkFlowUploader(mContext, appKey, appSecret, trackId,deviceId, serverConfig);
        }
    }

    /**
     * Stores the deviceId argument rather than the field, together with the app key and track id
     * fixed at construction.
     */
    public void insertNetworkFlow(String deviceId, String category, long flowBytes, String extraInfo) {
        mWzDBHelper.insertNetworkFlow(mAppKey, deviceId, mTrackId, category, flowBytes, extraInfo);
    }

    @Override
    public void quit() {
        if (null != mWzNetworkFlowUploader) {
            mWzNetworkFlowUploader.quit();
            PopEventBus.getDefault().unregister(this);
        }
    }

    /**
     * Runs for each MessageEvent posted on the bus while the service is registered. Events of any
     * other type are ignored.
     */
    @Subscribe
    public void onEvent(MessageEvent messageEvent) {

        // type 11: network flow event
        if (messageEvent.getType() == 11){
            // The extra value is turned into text and parsed, so 2048 becomes "2048" and then
            // 2048L. A null or non-numeric extra throws NumberFormatException.
            insertNetworkFlow(deviceId,messageEvent.getMessage(),Long.valueOf(""+messageEvent.getExtra()),"");
        }
    }
}
