package com.qx.wz.biznet.callback;

import com.qx.wz.biznet.exception.QxException;
import okhttp3.Response;

/**
 * A callback interface that can be used to handle
 * when the result of the service call.
 *
 * @param <T> type of the parsed response
 */
public abstract class Callback<T>
{
    /**
     * Called only for successful status codes; anything it throws is reported through onError.
     */
    public abstract T parseResponse(Response response) throws Exception;

    public abstract void onSuccess(T result);

    public abstract void onError(QxException e);
}
