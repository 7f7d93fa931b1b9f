/*
 * Turns the shared Request.Builder into a GET. buildRequestBody gives null because a GET carries
 * no body, and buildRequest ignores the body it is passed.
 */
package com.qx.wz.biznet.request;

import okhttp3.Request;
import okhttp3.RequestBody;

import java.util.Map;

/**
 * 构造GET请求
 */
public class GetRequest extends OkHttpRequest
{
    public GetRequest(String url, Object tag, Map<String, String> params, Map<String, String> headers)
    {
        super(url, tag, params, headers);
    }

    @Override
    protected RequestBody buildRequestBody()
    {
        return null;
    }

    @Override
    protected Request buildRequest(RequestBody requestBody)
    {
        return builder.get().build();
    }
}
