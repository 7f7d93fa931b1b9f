/*
 * Keeps a registry of location listeners, each with its request and the last location sent to it,
 * and drives one BizProcessor on their behalf. init replaces the processor. requestLocationUpdates
 * and removeUpdates add and drop listeners and start or stop the processor's updates. The
 * onInternal callbacks fan results out to the listeners. The registry is guarded by its own lock
 * and copied before each fan-out, so listeners can be removed while results are being delivered.
 */
package com.qx.wz.magic.datacenter;

import android.os.Bundle;

import com.qx.wz.bizutils.BLog;
import com.qx.wz.bizutils.CloudLogUtil;
import com.qx.wz.common.bean.QxLocation;
import com.qx.wz.common.code.QxSdkStatus;
import com.qx.wz.magic.location.Options;
import com.qx.wz.magic.location.QxLocationListener;
import com.qx.wz.magic.location.ServiceRequest;
import com.qx.wz.utils.NetUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The service behind QxLocationManager, which calls it on its worker thread. It owns the
 * BizProcessor built from the Options and hands what that reports (on the same thread; network
 * changes on the main thread) to every registered listener.
 */
public final class QxLocationManagerService implements WrapperQxLocationListener {

    /**
     * Tells a listener's transport to unregister itself, with "removelistener" true in the extras.
     */
    public static final int STATUS_REMOVE_LISTENER = 8000;

    /**
     * A location that comes this much early for a request's minTime still counts as on time.
     */
    private static final long MAX_TIME_JITTER_MS = 100;

    /**
     * Maps each listener to its Receiver in registration order, which is also the delivery order;
     * every access holds this map's lock.
     */
    private final Map<QxLocationListener, Receiver> mReceivers = new LinkedHashMap<>();

    /**
     * Null before the first successful init, after close, or when building failed; every use
     * checks for null.
     */
    private BizProcessor mBizProcessor;

    /**
     * Per-listener state: the request it made and the last location actually delivered to it,
     * which the throttling compares against.
     */
    private static final class Receiver {
        final ServiceRequest request;
        QxLocation lastLocation;

        Receiver(ServiceRequest request) {
            this.request = request;
        }

        /**
         * The first location always goes out; a later one only when minTime and minDistance have
         * passed since the last one handed to this receiver.
         */
        boolean shouldBroadcast(QxLocation location) {
            if (lastLocation == null) {
                return true;
            }
            // Example: with minTime 1000 ms and the last location at 5000, a location at 5950 is
            // 950 ms later, not under 900, so it passes; one at 5850 is dropped.
            if (location.getTime() - lastLocation.getTime() < request.getMinTime() - MAX_TIME_JITTER_MS) {
                return false;
            }
            // A minDistance of zero or less turns the distance check off, leaving time alone to
            // decide.
            return request.getMinDistance() <= 0 || location.distanceTo(lastLocation) >= request.getMinDistance();
        }
    }

    public void init(Options options) {
        CloudLogUtil.saveAlways("11100", "options: " + options);
        BLog.e("11100", "options: " + options);
        // The old processor is stopped and closed before its replacement is built.
        if (mBizProcessor != null) {
            mBizProcessor.removeLocationUpdate();
            mBizProcessor.close();
            mBizProcessor = null;
        }
        // The builder refuses a missing context, key, secret, device id or type.
        try {
            mBizProcessor = new BizProcessor.Builder()
                    .context(options.getContext())
                    .appKey(options.getAppKey())
                    .appSecret(options.getAppSecret())
                    .deviceId(options.getDeviceId())
                    .deviceType(options.getDeviceType())
                    .serialPath(options.getSerialPath())
                    .logPath(options.getLogPath())
                    .type(options.getType())
                    .provider(options.getProvider())
                    .qxLocationListener(this)
                    .create();
        } catch (RuntimeException e) {
            // On failure the old processor is already gone, so the service has none until a later
            // init succeeds; listeners stay registered.
            e.printStackTrace();
            return;
        }
        BLog.e("11103", "bizProcessor: " + mBizProcessor);
        // Listeners still registered keep their updates from the new processor.
        synchronized (mReceivers) {
            // With no listener, the new processor is left idle until requestLocationUpdates starts
            // it.
            if (mReceivers.isEmpty()) {
                return;
            }
        }
        mBizProcessor.requestLocationUpdate();
    }

    public void requestLocationUpdates(ServiceRequest request, QxLocationListener listener) {
        CloudLogUtil.saveAlways("11104", "request: " + request);
        BLog.e("11104", "request: " + request + " listener: " + listener);
        synchronized (mReceivers) {
            // Registering the same listener again replaces its Receiver and so clears
            // lastLocation; its next location is sent without throttling.
            mReceivers.put(listener, new Receiver(request));
        }
        // Without a processor the listener is only recorded; the next successful init starts the
        // updates.
        if (mBizProcessor != null) {
            mBizProcessor.requestLocationUpdate();
        }
    }

    public void removeUpdates(QxLocationListener listener, String packageName) {
        CloudLogUtil.saveAlways("11107", "packageName: " + packageName);
        BLog.e("11107", "listener: " + listener + " packageName: " + packageName);
        // The package name is only logged; the listener alone identifies the registration.
        remove(listener);
    }

    /**
     * Stops the updates, closes the processor and forgets every listener.
     */
    public void close() {
        CloudLogUtil.saveAlways("11110", null);
        BLog.e("11110", "close");
        if (mBizProcessor != null) {
            mBizProcessor.removeLocationUpdate();
            mBizProcessor.close();
            mBizProcessor = null;
        }
        // Listeners are dropped without any callback; later registrations wait for a new init.
        synchronized (mReceivers) {
            mReceivers.clear();
        }
    }

    private void remove(QxLocationListener listener) {
        boolean noneLeft;
        synchronized (mReceivers) {
            // An unknown listener returns at once and leaves the processor untouched.
            if (mReceivers.remove(listener) == null) {
                return;
            }
            noneLeft = mReceivers.isEmpty();
        }
        // The processor's updates stop when the last listener goes, but the processor stays open,
        // so a later request can restart it.
        if (noneLeft && mBizProcessor != null) {
            mBizProcessor.removeLocationUpdate();
        }
    }

    /**
     * Snapshot taken under the lock, so callbacks run without holding it and can call remove
     * without a ConcurrentModificationException.
     */
    private List<Map.Entry<QxLocationListener, Receiver>> receivers() {
        synchronized (mReceivers) {
            return new ArrayList<>(mReceivers.entrySet());
        }
    }

    @Override
    public void onInternalLocationChanged(QxLocation qxLocation) {
        for (Map.Entry<QxLocationListener, Receiver> entry : receivers()) {
            Receiver receiver = entry.getValue();
            if (!receiver.shouldBroadcast(qxLocation)) {
                continue;
            }
            receiver.lastLocation = qxLocation;
            QxLocationListener listener = entry.getKey();
            listener.onLocationChanged(qxLocation);
            // A single-shot request is told to unregister with STATUS_REMOVE_LISTENER and is then
            // dropped here; if it was the last listener, the processor's updates stop.
            if (receiver.request.isSingleShot()) {
                Bundle extras = new Bundle();
                extras.putBoolean("removelistener", true);
                listener.onStatusChanged(STATUS_REMOVE_LISTENER, extras);
                remove(listener);
            }
        }
    }

    @Override
    public void onInternalStatusChanged(int statusCode, Bundle bundle) {
        for (Map.Entry<QxLocationListener, Receiver> entry : receivers()) {
            // Every listener receives the same Bundle instance.
            entry.getKey().onStatusChanged(statusCode, bundle);
        }
    }

    @Override
    public void onInternalNmeaReceived(String nmeaMsg) {
        for (Map.Entry<QxLocationListener, Receiver> entry : receivers()) {
            entry.getKey().onNmeaReceived(nmeaMsg);
        }
    }

    /**
     * Listeners hear of a lost network as QXWZ_STATUS_NETWORK_UNAVAILABLE; a connection is only
     * logged.
     */
    @Override
    public void onInternalNetworkChanged(NetUtil.ConnectStatus connectStatus) {
        if (connectStatus != NetUtil.ConnectStatus.NO_NETWORK
                && connectStatus != NetUtil.ConnectStatus.NO_CONNECTED) {
            BLog.e("11113", "connectStatus: " + connectStatus);
            return;
        }
        CloudLogUtil.saveAlways("71000", "connectStatus: " + connectStatus);
        BLog.e("71000", "connectStatus: " + connectStatus);
        Bundle bundle = new Bundle();
        bundle.putString("extra-msg", QxSdkStatus.QXWZ_STATUS_NETWORK_UNAVAILABLE.getMessage());
        onInternalStatusChanged(QxSdkStatus.QXWZ_STATUS_NETWORK_UNAVAILABLE.getCode(), bundle);
    }

    /**
     * Listeners get the engine's device id as QXWZ_STATUS_SET_DEVICEID_SUCCESS, the id under
     * "deviceId" in the extras.
     */
    @Override
    public void onInternalDeviceIdReceived(String deviceId) {
        Bundle bundle = new Bundle();
        bundle.putString("extra-msg", QxSdkStatus.QXWZ_STATUS_SET_DEVICEID_SUCCESS.getMessage());
        bundle.putString("deviceId", deviceId);
        onInternalStatusChanged(QxSdkStatus.QXWZ_STATUS_SET_DEVICEID_SUCCESS.getCode(), bundle);
    }
}
