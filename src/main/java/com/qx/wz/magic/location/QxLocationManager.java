/*
 * Gives apps one shared entry point for location updates and runs all real work on one background
 * HandlerThread. Each public call logs its arguments, then posts a message to mForwardHandler.
 * ForwardCallback unpacks the message on that thread and calls the matching do* method, so open,
 * init, registration, removal and close take effect one at a time, in the order they were posted.
 * The constructor queues the open step first, so the service object and the listener map exist
 * before any caller's message runs. Each app listener is wrapped in a ListenerTransport, which the
 * service calls and which re-posts every callback to the app's Looper.
 */
package com.qx.wz.magic.location;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.RequiresPermission;
import android.util.Log;

import com.qx.wz.bizutils.BLog;
import com.qx.wz.bizutils.CloudLogUtil;
import com.qx.wz.common.bean.QxLocation;
import com.qx.wz.common.config.Config;
import com.qx.wz.magic.BuildConfig;
import com.qx.wz.magic.datacenter.QxLocationManagerService;
import com.qx.wz.magic.util.SdkUtil;
import com.qx.wz.utils.ObjectUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Entry point for requesting location updates.
 */

public  class QxLocationManager {
    /**
     * checkOptions accepts only these three provider strings, compared exactly.
     */
    public static final String GPS_PROVIDER = "gps";
    public static final String DEVICE_PROVIDER = "device";
    public static final String MOCK_PROVIDER = "mock";

    public static final String MODULE_MC120M = "MC120M";
    public static final String MODULE_MC120A = "MC120A";

    /**
     * doInit sets Config.sIsQxGlp only when the options type equals this string exactly.
     */
    public static final String TYPE_GLP = "QXGLP";

    /**
     * volatile lets getInstance's unsynchronized first check see a fully constructed instance
     * published by another thread.
     */
    private static volatile QxLocationManager sInstance = null;

    /**
     * Message codes that ForwardCallback dispatches to the matching do* method on the worker
     * thread.
     */
    private final static int MSG_OPEN = 100;
    private final static int MSG_INIT = 101;
    private final static int MSG_REQUEST_LOCATION_UPDATES = 102;
    private final static int MSG_REMOVE_UPDATES = 103;
    private final static int MSG_CLOSE = 104;

    /**
     * Service type codes read by getQxLocationService; any other value there yields the default
     * service.
     */
    public static  int SERVICE_RTD = 1;
    public static  int SERVICE_DR = 2 ;
    public static  int SERVICE_RTD_DR = 3;

    private Context mContext;
    private QxLocationManagerService mQxService;
    private String mProvider;
    /**
     * Created by doOpen on the worker thread and keyed by the app's listener. It is static so
     * ListenerTransport can drop its own entry, and every map access outside the worker thread
     * locks on it.
     */
    private static HashMap<QxLocationListener, ListenerTransport> mListeners;
    /**
     * Bound to the worker thread's Looper; every public call reaches the do* methods only through
     * this handler.
     */
    private Handler mForwardHandler;
    private QxLocationManager() {

        // Sets the log folder before the worker starts, so work on that thread already sees it.
        Config.sLogFolder = SdkUtil.JAVA_LOG_PATH;

        HandlerThread workThread = new HandlerThread("qx-location-manager");
        workThread.start();
        mForwardHandler = new Handler(workThread.getLooper(), new ForwardCallback());

        // Queued in the constructor, before getInstance can return, so MSG_OPEN is ahead of every
        // message a caller can post and doOpen runs before doInit or any request.
        Message.obtain(mForwardHandler, MSG_OPEN).sendToTarget();
    }

    /**
     * Singleton access
     * @return the one-only instance of QxLocationManager
     */
    public static QxLocationManager getInstance() {
        // Double-checked locking: the outer check skips the lock once the instance exists, and the
        // inner check stops two threads that both saw null from each building a worker thread.
        if (sInstance == null) {
            synchronized (QxLocationManager.class) {
                if (sInstance == null) {
                    sInstance = new QxLocationManager();
                }
            }
        }
        return sInstance;
    }


    /**
     * Initialize {@link QxLocationManager}.
     * This method should be called first with its necessary parameters configured in {@link Options} itself.
     */
    @RequiresPermission(allOf = {"android.permission.ACCESS_FINE_LOCATION", "android.permission.READ_PHONE_STATE",
            "android.permission.WRITE_EXTERNAL_STORAGE"})
    public void init(Options options) {
        Log.w("qxsdk", "version: " + BuildConfig.VERSION_NAME + "," +
                "buildtime: " + BuildConfig.BUILD_TIME +
                ",isDebug: " + BuildConfig.DEBUG + ",tag: " + BuildConfig.LATEST_COMMIT_ID);
        // The options text includes the appKey and device fields; Options.toString masks only the
        // secret.
        CloudLogUtil.saveAlways("11000", "options: " + options +
                ",version: " + BuildConfig.VERSION_NAME +
                ",buildtime: " + BuildConfig.BUILD_TIME + ",tag: " + BuildConfig.LATEST_COMMIT_ID);
        BLog.e("11000", "options: " + options +
                ",version: " + BuildConfig.VERSION_NAME +
                ",buildtime: " + BuildConfig.BUILD_TIME + ",tag: " + BuildConfig.LATEST_COMMIT_ID);
        // Reads the field once into a local so that the check and the send use the same handler.
        Handler forwardHandler = mForwardHandler;
        if (ObjectUtil.isNull(forwardHandler)) {
            new IllegalStateException("QxLocationManager has been closed");
            return;
        }

        // init only queues the work. checkOptions runs later on the worker thread, so a bad
        // provider is refused there (printed), not thrown in the caller.
        Message.obtain(forwardHandler, MSG_INIT, options).sendToTarget();
    }

    public void requestLocationUpdates(QxLocationListener listener, Object qxService) {
        // Forwards with minTime 1000, minDistance 0, no Looper (so the main Looper) and singleshot
        // false.
        requestLocationUpdates(1000, 0, listener);
    }

    /**
     * Request location and status updates.
     *
     * @param minTime time interval of receiving
     * @param minDistance distance interval of receiving
     * @param listener the listener to register
     */
    public void requestLocationUpdates(long minTime, float minDistance, QxLocationListener listener) {
        requestLocationUpdates(minTime, minDistance, listener, null);
    }

    /**
     * Register location listener with {@link QxLocationManager#requestLocationUpdates(long, float, QxLocationListener)}.
     * The difference is that a given Looper receives the callbacks. If no Looper is specified, it will be the main Looper.
     *
     * @param minTime time interval of receiving
     * @param minDistance distance interval of receiving
     * @param listener the listener to register
     * @param looper the Looper for the callbacks, or null for the main Looper
     */
    public void requestLocationUpdates(long minTime, float minDistance, QxLocationListener listener, Looper looper) {
        requestLocationUpdates(minTime, minDistance, listener, looper, false);
    }

    /**
     * A extension of {@link QxLocationManager#requestLocationUpdates(long, float, QxLocationListener, Looper)}.
     */
    public void requestLocationUpdates(long minTime, float minDistance, QxLocationListener listener, Looper looper, boolean singleshot) {
        CloudLogUtil.saveAlways("11002", "minTime: " + minTime + " " +
                "minDistance: " + minDistance + " " +
                "listener: " + listener + " " +
                "looper: " + looper + " " +
                "singleshot: " + singleshot);
        BLog.e("11002", "minTime: " + minTime + " " +
                "minDistance: " + minDistance + " " +
                "listener: " + listener + " " +
                "looper: " + looper + " " +
                "singleshot: " + singleshot);
        Handler forwardHandler = mForwardHandler;
        if (ObjectUtil.isNull(forwardHandler)) {
            new IllegalStateException("QxLocationManager has been closed");
            return;
        }

        // Packed in a fixed order that ForwardCallback reads back by index 0 to 4; the primitives
        // are boxed here and unboxed there, so both sides must keep the same order and types.
        List<Object> params = new ArrayList<>(5);
        params.add(minTime);
        params.add(minDistance);
        params.add(listener);
        params.add(looper);
        params.add(singleshot);

        Message.obtain(forwardHandler, MSG_REQUEST_LOCATION_UPDATES, params).sendToTarget();
    }

    /**
     * Remove updates with certain listener registered before.
     */
    public void removeUpdates(QxLocationListener listener) {
        CloudLogUtil.saveAlways("11004", "listener: " + listener);
        BLog.e("11004", "listener: " + listener);
        Handler forwardHandler = mForwardHandler;
        if (ObjectUtil.isNull(forwardHandler)) {
            new IllegalStateException("QxLocationManager has been closed");
            return;
        }

        // A listener that was never registered is ignored later, in doRemoveUpdates.
        Message.obtain(forwardHandler, MSG_REMOVE_UPDATES, listener).sendToTarget();
    }

    /**
     * Close the QxLocationManager.
     */
    public void close() {
        CloudLogUtil.saveAlways("11006", null);
        BLog.e("11006", "close");
        Handler forwardHandler = mForwardHandler;
        if (ObjectUtil.isNull(forwardHandler)) {
            new IllegalStateException("QxLocationManager has been closed");
            return;
        }

        // The worker thread keeps running after close; doClose only shuts the service down and
        // clears state.
        Message.obtain(forwardHandler, MSG_CLOSE).sendToTarget();
    }

    private static class ListenerHandler extends Handler {
        public ListenerHandler(Looper looper) {
            super(looper);
        }

        /**
         * The no-argument Handler constructor binds to the Looper of the thread that creates it.
         */
        public ListenerHandler() {
            super();
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }

    /**
     * Returns the existing transport for a listener that is already registered, so a second
     * request with a different Looper still delivers on the first Looper. Example: register L with
     * Looper A, then with Looper B; callbacks for L keep arriving on A.
     */
    private ListenerTransport wrapListener(QxLocationListener listener, Looper looper) {
        synchronized (mListeners) {
            ListenerTransport transport = mListeners.get(listener);

            if (transport == null) {
                transport = new ListenerTransport(listener, looper);
            }
            mListeners.put(listener, transport);

            return transport;
        }
    }

    /**
     * Registered with the service in place of the app's listener; each callback becomes a Message
     * on mListenerHandler, so the app's code runs on the Looper chosen at registration and not on
     * the service's thread.
     */
    private static final class ListenerTransport implements QxLocationListener {

        /**
         * Values for Message.what, read back in _handleMessage.
         */
        private static final int TYPE_LOCATION_CHANGED = 1;
        private static final int TYPE_STATUS_CHANGED = 2;
        private static final int TYPE_PROVIDER_ENABLED = 3;
        private static final int TYPE_PROVIDER_DISABLED = 4;
        private static final int TYPE_NMEA_CHANGED = 5;

        /**
         * Held weakly, so the transport and the static map do not keep the app's listener object
         * alive.
         */
        private WeakReference<QxLocationListener> mListener;
        private final Handler mListenerHandler;

        ListenerTransport(QxLocationListener listener, Looper looper) {
            mListener = new WeakReference<>(listener);

            // doRequestLocationUpdates always passes a Looper, the main one by default; a null
            // here binds to the constructing thread's Looper.
            if (looper == null) {
                mListenerHandler = new ListenerHandler() {
                    @Override
                    public void handleMessage(Message msg) {
                        _handleMessage(msg);
                    }
                };
            } else {
                mListenerHandler = new ListenerHandler(looper) {
                    @Override
                    public void handleMessage(Message msg) {
                        _handleMessage(msg);
                    }
                };
            }
        }

        @Override
        public void onLocationChanged(QxLocation location) {
            Message msg = Message.obtain();
            msg.what = TYPE_LOCATION_CHANGED;
            msg.obj = location;
            mListenerHandler.sendMessage(msg);
        }

        @Override
        public void onStatusChanged(int status, Bundle extras) {
            // internal call to remove the registered listener to the framework
            if (status == QxLocationManagerService.STATUS_REMOVE_LISTENER && extras != null && extras.getBoolean("removelistener")) {
                synchronized (mListeners) {
                    mListeners.remove(mListener.get());
                }
                return;
            }
            Message msg = Message.obtain();
            msg.what = TYPE_STATUS_CHANGED;
            // Status and extras travel in a new Bundle; when extras is null the key is left out,
            // so getBundle returns null on the receiving side.
            Bundle b = new Bundle();
            b.putInt("status", status);
            if(extras != null ){
                b.putBundle("extras", extras);
            }
            msg.obj = b;
            mListenerHandler.sendMessage(msg);
        }

        @Override
        public void onNmeaReceived(String nmea) {
            Message msg = Message.obtain();
            msg.what = TYPE_NMEA_CHANGED;
            msg.obj = nmea;
            mListenerHandler.sendMessage(msg);
        }

        /**
         * Runs on the listener's Looper and casts msg.obj back to the type that the matching on*
         * method stored.
         */
        private void _handleMessage(Message msg) {
            switch (msg.what) {
                case TYPE_LOCATION_CHANGED:
                    QxLocation location = (QxLocation) msg.obj;
                    mListener.get().onLocationChanged(location);
                    break;
                case TYPE_STATUS_CHANGED:
                    Bundle b = (Bundle) msg.obj;
                    final int status = b.getInt("status");
                    Bundle extras = b.getBundle("extras");
                    mListener.get().onStatusChanged(status, extras);
                    break;
                case TYPE_NMEA_CHANGED:
                    String nmea = (String) msg.obj;
                    mListener.get().onNmeaReceived(nmea);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The Callback implements for Handler member in QxLocationManager.
     */
    private final class ForwardCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {

                case MSG_OPEN:
                    doOpen();
                    break;

                case MSG_INIT:
                    doInit((Options) msg.obj);
                    break;

                case MSG_REQUEST_LOCATION_UPDATES:
                    // Reads the five values in the order requestLocationUpdates added them: time,
                    // distance, listener, Looper, single-shot flag.
                    List<Object> params = (List<Object>) msg.obj;
                    long minTime = (long) params.get(0);
                    float minDistance = (float) params.get(1);
                    QxLocationListener listener = (QxLocationListener) params.get(2);
                    Looper looper = (Looper) params.get(3);
                    boolean singleshot = (boolean) params.get(4);
                    doRequestLocationUpdates(minTime, minDistance, listener, looper, singleshot);
                    break;

                case MSG_REMOVE_UPDATES:
                    doRemoveUpdates((QxLocationListener) msg.obj);
                    break;

                case MSG_CLOSE:
                    doClose();
                    break;

                default:
                    break;
            }
            // Returning false lets the Handler's own handleMessage also run; for this plain
            // Handler that does nothing.
            return false;
        }
    }

    /**
     * Runs first on the worker thread, before any other message, because the constructor queued
     * it.
     */
    private void doOpen() {
        mQxService = new QxLocationManagerService();
        mListeners = new HashMap<>();
    }

    private void doInit(Options options) {
        BLog.e("11001", "options: " + options);
        try {
            checkOptions(options);
        } catch (RuntimeException e) {
            // Thrown here, it would end the worker thread and every later call with it.
            e.printStackTrace();
            // The options are then not applied, so context, provider and the service keep whatever
            // an earlier accepted init gave them.
            return;
        }
        mContext = options.getContext();
        mProvider = options.getProvider();
        Config.sIsQxGlp = TYPE_GLP.equals(options.getType());
        // Config is set, the QXGLP flag and root path, before the service is initialised with the
        // same options.
        Config.setRootPath();
        mQxService.init(options);
    }

    private void doRequestLocationUpdates(long minTime, float minDistance, QxLocationListener listener, Looper looper, boolean singleshot) {
        BLog.e("11003", "minTime: " + minTime + " " +
                "minDistance: " + minDistance + " " +
                "listener: " + listener + " " +
                "looper: " + looper + " " +
                "singleshot: " + singleshot);
        if (ObjectUtil.isNull(listener)) {
            new IllegalArgumentException("listener == null").printStackTrace();
            return;
        }

        // The cap counts distinct registered listeners and is checked before wrapListener, so with
        // 20 entries even a repeat request for a listener already in the map is refused.
        if (mListeners.size() == 20) {
            new IllegalStateException("the maximum of QxLocationListener is 20").printStackTrace();
            return;
        }

        // Callbacks go to the caller's Looper when one is given, otherwise to the main Looper.
        final Looper appLoop = (looper != null) ? looper:Looper.getMainLooper();

        ListenerTransport transport = wrapListener(listener, appLoop);
        // mProvider comes from the last accepted init; before one, it is null.
        ServiceRequest request = ServiceRequest.createFromServiceProvider(mProvider,minTime,minDistance,null,singleshot);
        if (mQxService != null) {
            mQxService.requestLocationUpdates(request, transport);
        }
    }

    private void doRemoveUpdates(QxLocationListener listener) {
        BLog.e("11005", "listener: " + listener);
        if (ObjectUtil.isNull(listener)) {
            new IllegalArgumentException("listener == null").printStackTrace();
            return;
        }

        // mContext is null until an init is accepted and again after doClose, so removal is
        // refused in both cases.
        if (mContext == null) {
            new IllegalStateException("QxLocationManager already closed").printStackTrace();
            return;
        }

        final String packageName = mContext.getPackageName();

        ListenerTransport transport;
        synchronized (mListeners) {
            // The entry leaves the map before the service is told, and a listener with no entry
            // stops here without calling the service.
            transport = mListeners.remove(listener);
        }
        if (transport == null) {
            return;
        }
        if (mQxService != null) {
            mQxService.removeUpdates(transport, packageName);
        }
    }

    /**
     * The worker thread, the handler and the service object stay in place, so messages posted
     * after this still run; removeUpdates is refused until a later init sets the context again.
     */
    private void doClose() {
        BLog.e("11007", "doClose");
        mQxService.close();
        mListeners.clear();
        mContext = null;
    }

    private void checkOptions(Options options) {
        // The provider must equal one of the three constants exactly; for example "GPS" throws
        // IllegalArgumentException, which doInit catches and prints.
        ObjectUtil.checkNonNull(options, "options == null");
        String provider = options.getProvider();

        if (!DEVICE_PROVIDER.equals(provider) && !GPS_PROVIDER.equals(provider) && !MOCK_PROVIDER.equals(provider)) {
            throw new IllegalArgumentException("illegal provider " + provider);
        }
    }

    //获取服务方法，服务类型：RTD=1,DR=2,RTDDR=3
    public  Object getQxLocationService(int servicetype){
        // Each call returns a new object; any value other than 1, 2 or 3, including 0, falls
        // through to the default service.
        if(servicetype==SERVICE_RTD){
            return new QxRtd();
        }else if(servicetype==SERVICE_DR){
            return new QxDr();
        }else if(servicetype==SERVICE_RTD_DR){
            return new QxDrRtd();
        }else{
            return getDefaultLocationService();
        }
    }


    //获取默认服务
    private Object getDefaultLocationService() {

        // The default is a new QxRtd, the same as for SERVICE_RTD.
        return new QxRtd();
    }

}
