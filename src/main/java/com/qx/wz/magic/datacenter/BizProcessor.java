/*
 * Runs one location session: it picks and configures a location provider by name, forwards the
 * provider's callbacks and network changes to a WrapperQxLocationListener, and gates start, stop
 * and shutdown through a small state machine. Builder gathers credentials, paths and the provider
 * name; the constructor copies them and immediately calls init, which sets up the provider and
 * registers a network-change receiver before marking the object inited. Calls must follow the
 * order requestLocationUpdate, removeLocationUpdate, close; out-of-order calls log an error and
 * return. After close the state is back to none, and because init runs only from the constructor,
 * the object cannot be started again.
 */
package com.qx.wz.magic.datacenter;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.qx.wz.bizutils.BLog;
import com.qx.wz.bizutils.CloudLogUtil;
import com.qx.wz.common.bean.QxLocation;
import com.qx.wz.logger.Logger;
import com.qx.wz.magic.datacenter.provider.AbLocationProvider;
import com.qx.wz.magic.datacenter.provider.DeviceLocationProvider;
import com.qx.wz.magic.datacenter.provider.LocationCallback;
import com.qx.wz.magic.datacenter.provider.MockLocationProvider;
import com.qx.wz.magic.location.QxLocationManager;
import com.qx.wz.utils.NetUtil;
import com.qx.wz.utils.ObjectUtil;
import com.qx.wz.utils.StringUtil;

final class BizProcessor {
    /**
     * Lifecycle values for mState: NONE before init and after close, INITED after construction,
     * UPDATING between a request and a remove, and REMOVED after a remove.
     */
    private static final int STATE_NONE = 0;
    private static final int STATE_INITED = 1;
    private static final int STATE_LOCATION_UPDATING = 2;
    private static final int STATE_LOCATION_REMOVED = 3;

    /**
     * Written only through updateState; requestLocationUpdate, removeLocationUpdate and close each
     * read it to reject calls made in the wrong order.
     */
    private int mState = STATE_NONE;

    private Context mContext;

    private String mAppKey;
    private String mAppSecret;
    private String mDeviceId;
    private String mDeviceType;

    private String mProvider;
    private String mSerialPath;
    private String mType;
    private String mLogPath;

    private WrapperQxLocationListener mQxLocationListener;

    /**
     * Stays null when no provider name matched and after close, so every later use checks it for
     * null.
     */
    private AbLocationProvider mLocationProvider;

    // net states: 0 other, 1 no network, 2 wifi, 3 mobile
    private final NetUtil.NetConnChangedListener mNetConnListener = new NetUtil.NetConnChangedListener() {
        // Notifies the wrapper listener first, even when there is no provider, then translates the
        // connection status into a provider network type; statuses not listed in the switch are
        // ignored.
        @Override
        public void onNetConnChanged(final NetUtil.ConnectStatus connectStatus) {
            if (ObjectUtil.nonNull(mQxLocationListener)) {
                mQxLocationListener.onInternalNetworkChanged(connectStatus);
            }

            if (ObjectUtil.isNull(mLocationProvider)) {
                return;
            }

            switch (connectStatus) {
                case OTHER:
                case MOBILE_UNKNOWN:
                    mLocationProvider.updateNetState(AbLocationProvider.NETWORK_TYPE_UNKNOWN);
                    break;
                case WIFI:
                    mLocationProvider.updateNetState(AbLocationProvider.NETWORK_TYPE_WIFI);
                    break;
                case MOBILE:
                    mLocationProvider.updateNetState(AbLocationProvider.NETWORK_TYPE_GSM);
                    break;
                case NO_NETWORK:
                case NO_CONNECTED:
                    mLocationProvider.updateNetState(AbLocationProvider.NETWORK_TYPE_NO_NETWORK);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Each setter validates only the value it receives: context must be non-null and the four
     * credentials non-blank, while paths, type and listener are stored as given. create checks
     * nothing, so a setter that is never called leaves its field null.
     */
    static final class Builder {
        private Context context;
        private String appKey;
        private String appSecret;
        private String deviceId;
        private String deviceType;

        private String serialPath;
        private String type;
        private String provider;
        private String logPath;

        private WrapperQxLocationListener qxLocationListener;

        Builder context(Context context) {
            this.context = ObjectUtil.requireNonNull(context, "context == null");
            return this;
        }

        Builder appKey(String appKey) {
            this.appKey = StringUtil.requireNotBlank(appKey, "appKey is blank");
            return this;
        }

        Builder appSecret(String appSecret) {
            this.appSecret = StringUtil.requireNotBlank(appSecret, "appSecret is blank");
            return this;
        }

        Builder deviceId(String deviceId) {
            this.deviceId = StringUtil.requireNotBlank(deviceId, "deviceId is blank");
            return this;
        }

        Builder deviceType(String deviceType) {
            this.deviceType = StringUtil.requireNotBlank(deviceType, "deviceType is blank");
            return this;
        }


        Builder serialPath(String serialPath) {
            this.serialPath = serialPath;
            return this;
        }

        Builder logPath(String logPath) {
            this.logPath = logPath;
            return this;
        }

        Builder type(String type) {
            this.type = type;
            return this;
        }

        /**
         * Accepts only the GPS, device or mock provider names; any other value, null included,
         * throws IllegalArgumentException.
         */
        Builder provider(String provider) {
            if (QxLocationManager.GPS_PROVIDER.equals(provider)
                    || QxLocationManager.DEVICE_PROVIDER.equals(provider)
                    || QxLocationManager.MOCK_PROVIDER.equals(provider)) {
                this.provider = provider;
                return this;
            } else {
                throw new IllegalArgumentException("illegal provider: " + provider);
            }
        }

        Builder qxLocationListener(WrapperQxLocationListener qxLocationListener) {
            this.qxLocationListener = qxLocationListener;
            return this;
        }

        BizProcessor create() {
            return new BizProcessor(this);
        }
    }

    /**
     * Construction has side effects: init runs here, so a built processor already holds a
     * configured provider and a registered network receiver.
     */
    BizProcessor(Builder builder) {
        mContext = builder.context;
        mAppKey = builder.appKey;
        mAppSecret = builder.appSecret;
        mDeviceId = builder.deviceId;
        mDeviceType = builder.deviceType;
        mSerialPath = builder.serialPath;
        mLogPath = builder.logPath;
        mType = builder.type;
        mProvider = builder.provider;
        mQxLocationListener = builder.qxLocationListener;
        init();
    }

    private void init() {
        CloudLogUtil.saveAlways("11200", null);
        BLog.e("11200", "init");
        if (mState != STATE_NONE) {
            Logger.e("BizProcessor has been inited");
            return;
        }
        // The provider is set up before the network listener is added. If mProvider matched no
        // name, mLocationProvider stays null, but the state still becomes INITED.
        initLocationProvider();
        initNetConnChangeListener();

        updateState(STATE_INITED);
    }

    private void initLocationProvider() {
        CloudLogUtil.saveAlways("11201","mProvider: "+mProvider);
        BLog.e("11201", "mProvider: " + mProvider);
        // Both the GPS and the mock provider names select the mock provider; only the device
        // provider also gets an initial network state.
        if (QxLocationManager.GPS_PROVIDER.equals(mProvider)) {
            initMockLocationProvider();
        } else if (QxLocationManager.DEVICE_PROVIDER.equals(mProvider)) {
            initDeviceLocationProvider();
            initNetState();
        } else if (QxLocationManager.MOCK_PROVIDER.equals(mProvider)) {
            initMockLocationProvider();
        }
    }

    private void initNetConnChangeListener() {

        Logger.e("initNetConnChangeListener");
        NetUtil.registerNetConnChangedReceiver(mContext);
        NetUtil.addNetConnChangedListener(mNetConnListener);
    }


    private void initDeviceLocationProvider() {
        CloudLogUtil.saveAlways("11202", null);
        BLog.e("11202", "initDeviceLocationProvider");
        // Takes the provider from DeviceLocationProvider.getInstance() and configures it through
        // init with the full builder, including serial path, log path and type. It also passes a
        // callback that forwards events to the wrapper listener.
        mLocationProvider = DeviceLocationProvider.getInstance();

        AbLocationProvider.Builder builder = new AbLocationProvider.Builder<>()
                .context(mContext)
                .appKey(mAppKey)
                .appSecret(mAppSecret)
                .deviceId(mDeviceId)
                .deviceType(mDeviceType)
                .serialPath(mSerialPath)
                .logPath(mLogPath)
                .type(mType)
                .locationCallback(new InnerLocationCallback());

        mLocationProvider.init(builder);
    }

    private void initNetState() {
        if (mLocationProvider == null) {
            return;
        }

        // Seeds the provider with the connection present at startup. Mobile is tested before wifi,
        // so when both report connected the result is GSM.
        if (NetUtil.isNetConnected(mContext)) {
            if (NetUtil.isMobileConnected(mContext)) {
                //当前连接网络为移动数据网络
                mLocationProvider.updateNetState(AbLocationProvider.NETWORK_TYPE_GSM);
            } else if (NetUtil.isWifiConnected(mContext)) {
                //当前wifi网络
                mLocationProvider.updateNetState(AbLocationProvider.NETWORK_TYPE_WIFI);
            } else {
                //当前为其他网络
                mLocationProvider.updateNetState(AbLocationProvider.NETWORK_TYPE_UNKNOWN);
            }
        } else {
            //无网络连接
            mLocationProvider.updateNetState(AbLocationProvider.NETWORK_TYPE_NO_NETWORK);
        }
    }

    private void initMockLocationProvider() {
        Logger.e("initMockLocationProvider");
        // Unlike the device provider, this builder carries only context, credentials, device
        // identifiers and the callback; serial path, log path and type are not passed.
        mLocationProvider = MockLocationProvider.getInstance();
        AbLocationProvider.Builder builder = new AbLocationProvider.Builder<>()
                .context(mContext)
                .appKey(mAppKey)
                .appSecret(mAppSecret)
                .deviceId(mDeviceId)
                .deviceType(mDeviceType)
                .locationCallback(new InnerLocationCallback());
        mLocationProvider.init(builder);
    }

    void requestLocationUpdate() {
        CloudLogUtil.saveAlways("11203", null);
        BLog.e("11203", "requestLocationUpdate");
        // Example: from INITED a call moves to UPDATING; a second call while UPDATING returns;
        // after removeLocationUpdate, the REMOVED state allows a new request.
        if (mState == STATE_NONE) {
            Logger.e("BizProcessor is not inited");
            return;
        }
        if (mState == STATE_LOCATION_UPDATING) {
            Logger.e("BizProcessor is updating");
            return;
        }

        if (mLocationProvider != null) {
            mLocationProvider.requestLocationUpdate();
        }

        // The state changes even when the provider is null, so a later removeLocationUpdate is
        // accepted.
        updateState(STATE_LOCATION_UPDATING);
    }

    void removeLocationUpdate() {
        CloudLogUtil.saveAlways("11204", null);
        BLog.e("11204", "removeLocationUpdate");
        if (mState == STATE_NONE) {
            Logger.e("BizProcessor is not inited");
            return;
        }

        // Only the UPDATING state may stop; from INITED or REMOVED the call logs and returns
        // without touching the provider.
        if (mState != STATE_LOCATION_UPDATING) {
            Logger.e("BizProcessor is not updating");
            return;
        }

        if (mLocationProvider != null) {
            mLocationProvider.removeLocationUpdate();
        }

        updateState(STATE_LOCATION_REMOVED);
    }

    void close() {
        CloudLogUtil.saveAlways("11205", null);
        BLog.e("11205", "close");
        if (mState == STATE_NONE) {
            Logger.e("BizProcessor is not inited");
            return;
        }

        // The receiver is unregistered before the provider is closed; this also drops the
        // registered listeners, mNetConnListener among them.
        NetUtil.unregisterNetConnChangedReceiver(mContext);

        // Closing drops the provider reference and resets the state to NONE, so any later request,
        // remove or close call logs and returns.
        if (mLocationProvider != null) {
            mLocationProvider.close();
            mLocationProvider = null;
        }

        updateState(STATE_NONE);
    }

    private void updateState(int newState) {
        mState = newState;
    }

    @Override
    public String toString() {
        return "BizProcessor{" +
                ", mAppKey='" + mAppKey + '\'' +
                ", mAppSecret='" + mAppSecret + '\'' +
                ", mDeviceId='" + mDeviceId + '\'' +
                ", mDeviceType='" + mDeviceType + '\'' +
                ", mProvider='" + mProvider + '\'' +
                ", mSerialPath='" + mSerialPath + '\'' +
                ", mType='" + mType + '\'' +
                ", mLogPath='" + mLogPath + '\'' +
                ", mQxLocationListener=" + mQxLocationListener +
                '}';
    }

    /**
     * Each callback is forwarded to mQxLocationListener only when it is set; otherwise the event
     * is dropped.
     */
    private final class InnerLocationCallback implements LocationCallback {

        @Override
        public void onStatusChanged(int statusCode, String extraMsg) {
            if (ObjectUtil.nonNull(mQxLocationListener)) {
                Bundle bundle = new Bundle();
                // The provider's extra message travels in the Bundle under the key extra-msg, and
                // that value is null when extraMsg is null.
                bundle.putString("extra-msg", extraMsg);
                mQxLocationListener.onInternalStatusChanged(statusCode, bundle);
            }
        }

        @Override
        public void onLocationChanged(QxLocation qxLocation) {
            if (ObjectUtil.nonNull(mQxLocationListener)) {
                // Every received location is also written to Logcat at warning level, regardless
                // of any debug flag.
                Log.w("onLocationChanged", "onLocationChanged,qxLocation:" + qxLocation);
                mQxLocationListener.onInternalLocationChanged(qxLocation);
            }
        }

        @Override
        public void onNmeaChanged(String nmea) {
            if (ObjectUtil.nonNull(mQxLocationListener)) {
                mQxLocationListener.onInternalNmeaReceived(nmea);
            }
        }

        @Override
        public void onDeviceIdReceived(String deviceId) {
            if (ObjectUtil.nonNull(mQxLocationListener)) {
                mQxLocationListener.onInternalDeviceIdReceived(deviceId);
            }
        }
    }
}
