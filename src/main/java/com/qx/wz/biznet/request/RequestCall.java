/*
 * Wraps one prepared OkHttpRequest and runs it at most once on the client from QxHttp.SERVICE. The
 * okhttp Call is built lazily on the first execute. The asynchronous execute hands the response to
 * Callback.parseResponse on the OkHttp thread. It then posts onSuccess or onError through the
 * service's delivery executor, with errors converted by ErrorHandler.
 */
package com.qx.wz.biznet.request;

import com.qx.wz.biznet.QxHttp;
import com.qx.wz.biznet.callback.Callback;
import com.qx.wz.biznet.exception.HttpException;
import com.qx.wz.biznet.internal.ErrorHandler;
import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import com.qx.wz.utils.ObjectUtil;

import java.io.IOException;

/**
 * 构造请求实例，{@link #execute(Callback)}开始网络请求
 */
public class RequestCall
{
    private OkHttpRequest okHttpRequest;
    private Request request;
    private Call rawCall;
    private Throwable creationFailure;
    /**
     * Set by either execute method and never cleared, so a second execute on the same instance
     * throws IllegalStateException.
     */
    private boolean executed;

    public RequestCall(OkHttpRequest request)
    {
        okHttpRequest = request;
    }

    /**
     * 构建请求Call对象
     */
    private Call buildCall() throws IOException
    {
        request = okHttpRequest.generateRequest();
        rawCall = QxHttp.SERVICE.getOkHttpClient().newCall(request);
        // Guards against the client returning no call; the NullPointerException is caught by the
        // execute methods and handled like any other build failure.
        if (rawCall == null)
        {
            throw new NullPointerException(
                    "Call returned null.");
        }
        return rawCall;
    }

    /**
     * Execute the request. For aborting in-flight requests，{@link #cancel()}
     */
    public void execute(Callback callback)
    {
        ObjectUtil.checkNonNull(callback, "callback == null !");
        Call call;
        Throwable failure;

        // The lock makes the executed check-and-set and the lazy build atomic, so two threads
        // calling execute cannot both start the call.
        synchronized (this)
        {
            if (executed)
                throw new IllegalStateException("Already executed.");
            executed = true;
            call = rawCall;
            failure = creationFailure;
            if (call == null && failure == null)
            {
                try
                {
                    call = rawCall = buildCall();
                }
                catch (Throwable t)
                {
                    // Any Throwable is caught here, errors included, and stored; it goes to the
                    // callback below instead of propagating to the caller.
                    failure = creationFailure = t;
                }
            }
        }

        if (failure != null)
        {
            sendFailResultCallback(failure instanceof Exception ? (Exception) failure : new Exception(failure), callback);
            return;
        }

        // A canceled flag left set on the shared service causes this call to be canceled before it
        // is enqueued.
        if (QxHttp.SERVICE.isCanceled())
        {
            cancel();
        }

        final Callback finalCallback = callback;

        call.enqueue(new okhttp3.Callback()
        {
            @Override
            public void onFailure(Call call, final IOException e)
            {
                sendFailResultCallback(e, finalCallback);
            }

            @Override
            public void onResponse(Call call, Response response)
            {
                // Defaults to 200 and is overwritten with the real status, so a 404 response
                // produces an HttpException with code 404 and an empty message.
                int respCode = 200;
                try
                {
                    if (response != null)
                    {
                        respCode = response.code();
                    }
                    if (!response.isSuccessful())
                    {
                        sendFailResultCallback(new HttpException(respCode, ""), finalCallback);
                        return;
                    }
                    //解析服务端返回的数据
                    Object result = finalCallback.parseResponse(response);
                    sendSuccessResultCallback(result, finalCallback);
                }
                catch (Exception e)
                {
                    sendFailResultCallback(e, finalCallback);
                }
                finally
                {
                    // Closing the body in finally releases it on the success, HTTP-error and
                    // parse-failure paths alike.
                    if (response.body() != null)
                    {
                        response.body().close();
                    }
                }
            }
        });
    }

    /**
     * Blocking counterpart of the public execute: it throws the cached or new build failure
     * instead of calling back, and returns the raw Response.
     */
    private Response execute() throws IOException
    {
        Call call;

        synchronized (this)
        {
            if (executed)
                throw new IllegalStateException("Already executed.");
            executed = true;
            if (creationFailure != null)
            {
                if (creationFailure instanceof IOException)
                {
                    throw (IOException) creationFailure;
                }
                else
                {
                    throw (RuntimeException) creationFailure;
                }
            }
            call = rawCall;
            if (call == null)
            {
                try
                {
                    call = rawCall = buildCall();
                }
                catch (IOException | RuntimeException e)
                {
                    creationFailure = e;
                    throw e;
                }
            }
        }

        if (QxHttp.SERVICE.isCanceled())
        {
            cancel();
        }
        return call.execute();
    }

    /**
     * 回调错误信息
     *
     * @param e        exception
     * @param callback callback
     */
    private void sendFailResultCallback(final Exception e, final Callback callback)
    {
        if (callback == null) return;
        QxHttp.SERVICE.getDelivery().execute(new Runnable()
        {
            @Override
            public void run()
            {
                // ErrorHandler turns the raw exception into the QxException type that
                // Callback.onError expects.
                callback.onError(ErrorHandler.createQxException(e));
            }
        });
    }

    /**
     * 回调结果
     *
     * @param object   解析后的对象
     * @param callback callback
     */
    private void sendSuccessResultCallback(final Object object, final Callback callback)
    {
        if (callback == null) return;
        QxHttp.SERVICE.getDelivery().execute(new Runnable()
        {
            @Override
            public void run()
            {
                callback.onSuccess(object);
            }
        });
    }

    /**
     * 取消当前发起的网络请求
     */
    public void cancel()
    {
        // The canceled flag lives on the shared service, so later execute calls on other
        // RequestCall instances also cancel their calls while it stays set.
        QxHttp.SERVICE.setCanceled(true);
        Call call;
        // If execute has not yet built the call, only the flag is set.
        synchronized (this)
        {
            call = rawCall;
        }
        if (call != null && !call.isCanceled())
        {
            call.cancel();
        }
    }
}
