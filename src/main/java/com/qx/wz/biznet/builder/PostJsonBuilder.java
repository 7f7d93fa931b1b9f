/*
 * Collects a JSON string and an optional media type alongside the inherited url, tag, params and
 * headers, then passes them all to PostJsonRequest to produce a RequestCall.
 */
package com.qx.wz.biznet.builder;

import com.qx.wz.biznet.request.PostJsonRequest;
import com.qx.wz.biznet.request.RequestCall;
import okhttp3.MediaType;

/**
 * PostJson RequestCall Builder
 */
public class PostJsonBuilder extends OkHttpRequestBuilder<PostJsonBuilder>
{
    private MediaType mediaType;
    private String mJson;

    @Override
    public RequestCall build()
    {
        return new PostJsonRequest(url, tag, params, headers, mJson, mediaType).build();
    }

    public PostJsonBuilder json(String content)
    {
        mJson = content;
        return this;
    }

    public PostJsonBuilder mediaType(MediaType mediaType)
    {
        this.mediaType = mediaType;
        return this;
    }
}
