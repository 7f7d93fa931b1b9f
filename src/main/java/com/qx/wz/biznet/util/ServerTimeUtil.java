/*
 * Keeps an estimate of server time. init fetches the server's millisecond time once over HTTP and
 * blocks until the request ends. It pairs that value with SystemClock.elapsedRealtime at that
 * moment, and getTime adds the time elapsed since then. Both fields are volatile because the
 * callback writes them and other threads read them; -1 in either means no server time is known.
 */
package com.qx.wz.biznet.util;

import android.content.Context;
import android.os.SystemClock;

import com.qx.wz.biznet.QxHttp;
import com.qx.wz.biznet.callback.StringCallback;
import com.qx.wz.biznet.exception.QxException;
import com.qx.wz.utils.NetUtil;
import com.qx.wz.utils.ObjectUtil;
import com.qx.wz.utils.StringUtil;

import java.util.concurrent.CountDownLatch;

public class ServerTimeUtil {

    public static final long NO_GET_SERVER_TIME = -1;
    private static volatile long serviceTime = NO_GET_SERVER_TIME;
    private static volatile long sUbootTime = NO_GET_SERVER_TIME;

    public static boolean init(Context context, String ak) {
        ObjectUtil.checkNonNull(context, "Context is null!");
        StringUtil.checkNotBlank(ak, "ak is null!");
        // Clearing first means a failed, blank or non-numeric reply makes init return false
        // instead of leaving an earlier fetch in place.
        clear();
        if (NetUtil.isNetConnected(context)) {
            final CountDownLatch countDownLatch = new CountDownLatch(1);
            try {
                QxHttp.SERVICE.get().url("https://api.provider.example/rest/sys.time/sik/" + ak)
                        .build().execute(new StringCallback() {
                    @Override
                    public void onSuccess(String response) {

                        if (StringUtil.isNotBlank(response) && StringUtil.isNumeric(response)) {
                            serviceTime = Long.parseLong(response);
                            sUbootTime = SystemClock.elapsedRealtime();
                        }

                        // The latch is counted down on success, on error and on a thrown
                        // exception, so the await below is released on each of these paths.
                        countDownLatch.countDown();
                    }

                    @Override
                    public void onError(QxException e) {
                        countDownLatch.countDown();
                    }
                });
            } catch (Exception e) {
                countDownLatch.countDown();
            }
            try {
                countDownLatch.await();
            } catch (InterruptedException e) {
                // Restores the interrupt flag; init still returns a result from whatever the
                // fields hold.
                Thread.currentThread().interrupt();
                e.printStackTrace();
            }

            return ((serviceTime != NO_GET_SERVER_TIME) && (sUbootTime != NO_GET_SERVER_TIME));
        }

        return false;
    }

    public static long getTime() {
        if ((serviceTime == NO_GET_SERVER_TIME) || (sUbootTime == NO_GET_SERVER_TIME)) {
            return NO_GET_SERVER_TIME;
        }

        // Example: a server time of 1,000,000 taken at elapsed 5,000 gives 1,003,000 once elapsed
        // reads 8,000. elapsedRealtime is monotonic, so changing the device clock does not shift
        // the result.
        return SystemClock.elapsedRealtime() - sUbootTime + serviceTime;
    }

    public static void clear() {
        serviceTime = NO_GET_SERVER_TIME;
        sUbootTime = NO_GET_SERVER_TIME;
    }
}
