/*
 * Builds a POST request whose body is a caller-supplied JSON string rather than the parameters,
 * defaulting the media type to JSON with UTF-8 when none is given.
 */
package com.qx.wz.biznet.request;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import java.util.Map;

/**
 * 构造POST请求，使用Json提交的方式
 */
public class PostJsonRequest<T> extends OkHttpRequest
{
    private static MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=UTF-8");
    private MediaType mMediaType;
    private String mJson;

    public PostJsonRequest(String url, Object tag,
                           Map<String, String> params, Map<String, String> headers,
                           String json, MediaType mediaType)
    {
        super(url, tag, params, headers);
        // A null JSON string is kept as is here and becomes an empty body later.
        this.mJson = json;
        this.mMediaType = mediaType;
        // Replacing a null media type here means buildRequestBody always passes a non-null type to
        // RequestBody.create.
        if (mMediaType == null)
        {
            mMediaType = MEDIA_TYPE_JSON;
        }
    }

    @Override
    protected RequestBody buildRequestBody()
    {
        // Only the JSON string becomes the body, labelled with the media type; params are not used.
        return RequestBody.create(mMediaType, mJson == null ? "" : mJson);
    }

    @Override
    protected Request buildRequest(RequestBody requestBody)
    {
        return builder.post(requestBody).build();
    }
}
