/*
 * Runs a periodic upload loop on a HandlerThread named after the subclass. The first posted task
 * fetches the server config when none was passed and an SDK type was, then schedules mUpload.
 * mUpload calls the subclass's upload and reschedules itself from the subclass's period.
 * Subclasses only choose the period field and move rows; quit ends the loop.
 */
package com.qx.wz.dataservice.dataUploader;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.pop.android.common.beans.WzSdkType;
import com.qx.wz.cloudlog.db.WzDBHelper;
import com.qx.wz.pop.PopApiServiceFactory;
import com.qx.wz.pop.rpc.apiService.ShadowService;
import com.qx.wz.pop.rpc.common.Protocol;
import com.qx.wz.pop.rpc.dto.ServerConfig;
import com.qx.wz.pop.rpc.result.Result;

/**
 * Uploads rows of one table on its own thread, every period of the server config (fetched first
 * when none was given; DEFAULT_PERIOD_S when that fails), until quit.
 */
abstract class BaseUploader {
    private static final long DEFAULT_PERIOD_S = 300L;

    protected final Context mContext;
    protected final String mAppKey;
    protected final String mDeviceId;
    protected final long mTrackId;
    protected final ShadowService mShadowService;
    private final HandlerThread mThread;
    private final Handler mHandler;
    /**
     * Written in the constructor before the first post and afterwards only on the handler thread,
     * so it needs no locking.
     */
    private ServerConfig mServerConfig;

    BaseUploader(Context context, String appKey, String appSecret, long trackId, String deviceId,
                 final WzSdkType sdkType, ServerConfig serverConfig) {
        mContext = context;
        mAppKey = appKey;
        mDeviceId = deviceId;
        mTrackId = trackId;
        mServerConfig = serverConfig;
        final PopApiServiceFactory service = PopApiServiceFactory.getInstance(Protocol.REST, appKey, appSecret, deviceId, context);
        mShadowService = service.getShadowService();
        mThread = new HandlerThread(getClass().getSimpleName());
        mThread.start();
        mHandler = new Handler(mThread.getLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Skipped when a config was given or no sdkType is known; a failed fetch leaves
                // the config null, and the default period applies.
                if (mServerConfig == null && sdkType != null) {
                    try {
                        mServerConfig = service.getServerConfigService().getConfigByAllConditions(
                                mDeviceId, mAppKey, sdkType.name(), ServerConfig.class);
                    } catch (Exception e) {
                        Log.w(BaseUploader.this.getClass().getSimpleName(), "no server config: " + e);
                    }
                }
                mHandler.postDelayed(mUpload, periodMs());
            }
        });
    }

    /**
     * Initialised before the constructor body runs, whatever its place in the source, so the first
     * task can schedule it.
     */
    private final Runnable mUpload = new Runnable() {
        @Override
        public void run() {
            try {
                upload(WzDBHelper.getInstance(mContext));
            } catch (Exception e) {
                Log.w(BaseUploader.this.getClass().getSimpleName(), "upload failed: " + e);
            }
            // Rescheduled even after a failure, so rows left in the table are retried on the next
            // pass.
            mHandler.postDelayed(this, periodMs());
        }
    };

    private long periodMs() {
        // e.g. a period of 60 gives 60000 ms; a null config or a period of 0 or less gives 300 s,
        // that is 300000 ms.
        long seconds = mServerConfig == null ? 0 : period(mServerConfig);
        return (seconds > 0 ? seconds : DEFAULT_PERIOD_S) * 1000L;
    }

    static boolean succeeded(Result result) {
        // A null result or any non-zero code counts as failure, and callers then keep their rows.
        return result != null && result.getCode() == 0;
    }

    /** The upload period in seconds from the config. */
    abstract long period(ServerConfig config);

    /** Reads rows, sends them, and deletes what the server took. */
    abstract void upload(WzDBHelper db) throws Exception;

    public void quit() {
        // Callbacks are removed first, then quitSafely drops any delayed upload still pending; an
        // upload already running finishes its pass.
        mHandler.removeCallbacksAndMessages(null);
        mThread.quitSafely();
    }
}
