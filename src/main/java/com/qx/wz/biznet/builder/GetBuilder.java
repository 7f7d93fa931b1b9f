/*
 * Builds a GET call from the collected url, tag, params and headers; every build() makes a new
 * GetRequest.
 */
package com.qx.wz.biznet.builder;

import com.qx.wz.biznet.request.GetRequest;
import com.qx.wz.biznet.request.RequestCall;

/**
 * Get RequestCall Builder
 */
public class GetBuilder extends OkHttpRequestBuilder<GetBuilder>
{
    @Override
    public RequestCall build()
    {
        return new GetRequest(url, tag, params, headers).build();
    }
}
