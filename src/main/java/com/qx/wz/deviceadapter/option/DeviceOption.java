/*
 * Holds connection settings for a device adapter: the application context, how long to keep
 * reconnecting (disconnectTime), how many tries to make (tryConnectCount), and what to do when the
 * first connect fails. Values are set through Builder, whose type parameter lets subclass builders
 * chain their own setters. build() copies them into an object that has getters only.
 */
package com.qx.wz.deviceadapter.option;

import android.content.Context;

import com.qx.wz.utils.ObjectUtil;

public class DeviceOption {
    public static final int DO_NOTHING = 0;
    public static final int TRY_CONNECT = 1;
    public static final int WAITING_DEVICE_ATTACH = 2;
    public static final int CONNECT_FAIL_DISCONNECT = 3;
    /**
     * Marks disconnectTime or tryConnectCount as not set.
     */
    protected static final int DEFAULT = -1;
    public static final long NORMAL_TIME = 60 * 1000;

    private Context context;
    private long disconnectTime;//设备连接时长
    private int tryConnectCount;//设备尝试连接次数
    /*首次连接设备失败时应进行的操作
    0：什么都不做，1：重新尝试连接，2：等待设备挂载，3：disconnect*/
    private int firstConnectFailAction;//默认等待设备挂载

    protected DeviceOption(Builder builder) {
        this.context = builder.context;
        this.disconnectTime = builder.disconnectTime;
        this.tryConnectCount = builder.tryConnectCount;
        this.firstConnectFailAction = builder.firstConnectFailAction;
    }

    /**
     * T is the concrete builder type, so each setter returns it through an unchecked cast and
     * chained calls keep subclass methods.
     */
    public static class Builder<T extends Builder> {
        protected Context context;
        protected long disconnectTime = DEFAULT;
        protected int tryConnectCount = DEFAULT;
        protected int firstConnectFailAction = WAITING_DEVICE_ATTACH;

        public T context(Context context) {
            // Stores the application context, not the one passed in, and rejects null at once.
            this.context = ObjectUtil.requireNonNull(context, "context == null").getApplicationContext();
            return (T) this;
        }

        public T disconnectTime(long disconnectTime) {
            this.disconnectTime = disconnectTime;
            return (T) this;
        }

        public T tryConnectCount(int tryConnectCount) {
            this.tryConnectCount = tryConnectCount;
            return (T) this;
        }

        public T firstConnectFailAction(int firstConnectFailAction) {
            // Only the four action codes 0 to 3 are accepted; for example 4 throws.
            if (firstConnectFailAction < 0)
                throw new IllegalArgumentException("firstConnectFailAction < 0");
            else if (firstConnectFailAction > CONNECT_FAIL_DISCONNECT)
                throw new IllegalArgumentException("firstConnectFailAction > 3");
            this.firstConnectFailAction = firstConnectFailAction;
            return (T) this;
        }

        public DeviceOption build() {
            ObjectUtil.checkNonNull(context, "context == null");
            // When neither limit was given, a 60 000 ms disconnectTime is used: both at -1 gives
            // 60000 and -1, while if either was set the other stays -1. The default is written
            // back into the builder, so a second build() from it keeps 60000.
            if (disconnectTime < 0 && tryConnectCount < 0) {
                disconnectTime = NORMAL_TIME;
            }
            return new DeviceOption(this);
        }
    }

    public Context getContext() {
        return context;
    }

    public long getDisconnectTime() {
        return disconnectTime;
    }

    public int getTryConnectCount() {
        return tryConnectCount;
    }

    public int getFirstConnectFailAction() {
        return firstConnectFailAction;
    }

    @Override
    public String toString() {
        return "DeviceOption{" +
                "context=" + context +
                ", disconnectTime=" + disconnectTime +
                ", tryConnectCount=" + tryConnectCount +
                ", firstConnectFailAction=" + firstConnectFailAction +
                '}';
    }
}
