/*
 * Keeps process-wide HTTP state in a single enum constant: one shared OkHttpClient, a delivery
 * executor, a cancel flag and the current timestamp. get() and post() hand out a fresh builder on
 * every call, while every request made through SERVICE shares the client, the executor and the
 * flags.
 */
package com.qx.wz.biznet;

import com.qx.wz.biznet.builder.GetBuilder;
import com.qx.wz.biznet.builder.PostFormBuilder;
import okhttp3.OkHttpClient;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * The HTTP service: one OkHttp client, the request builders, and the executor that delivers
 * results off the network thread. The timestamp of the last signature goes out with each request.
 */
public enum QxHttp
{
    /**
     * The only instance, created once when the enum is first used.
     */
    SERVICE;

    /**
     * Header that carries the signed timestamp.
     */
    public static final String HEADER_TIMESTAMP = "timestamp";

    /**
     * Connect, read and write each give up after 10 seconds.
     */
    private final OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .build();
    /**
     * One thread runs delivered tasks in submission order; it is a daemon, so it never holds the
     * JVM open.
     */
    private final ExecutorService mDelivery = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "qxhttp-delivery");
        thread.setDaemon(true);
        return thread;
    });
    private volatile boolean mCanceled;
    /**
     * Volatile because it is set on one thread and read on whichever thread generates a request.
     */
    private volatile String mTimestamp;

    public GetBuilder get()
    {
        return new GetBuilder();
    }

    public PostFormBuilder post()
    {
        return new PostFormBuilder();
    }

    public OkHttpClient getOkHttpClient()
    {
        return mOkHttpClient;
    }

    public Executor getDelivery()
    {
        return mDelivery;
    }

    public boolean isCanceled()
    {
        return mCanceled;
    }

    public void setCanceled(boolean canceled)
    {
        mCanceled = canceled;
    }

    public String getTimestamp()
    {
        return mTimestamp;
    }

    public void setTimestamp(String timestamp)
    {
        mTimestamp = timestamp;
    }
}
