/*
 * Builds a POST request whose body comes from the parameter map through
 * OkHttpUtil.createRequestBody, while url, tag and headers go to OkHttpRequest.
 */
package com.qx.wz.biznet.request;

import com.qx.wz.biznet.util.OkHttpUtil;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import java.util.Map;

/**
 * 构造POST请求，使用表单提交的方式
 */
public class PostFormRequest<T> extends OkHttpRequest
{
    private static MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=UTF-8");
    private MediaType mediaType;

    public PostFormRequest(String url, Object tag,
                           Map<String, String> params, Map<String, String> headers,
                           MediaType mediaType)
    {
        super(url, tag, params, headers);
        this.mediaType = mediaType;
        // A null media type falls back to the shared JSON type, so the field is always set once
        // construction finishes.
        if (this.mediaType == null)
        {
            this.mediaType = MEDIA_TYPE_JSON;
        }
    }

    @Override
    protected RequestBody buildRequestBody()
    {
        return OkHttpUtil.createRequestBody(params);
    }

    @Override
    protected Request buildRequest(RequestBody requestBody)
    {
        return builder.post(requestBody).build();
    }

}
