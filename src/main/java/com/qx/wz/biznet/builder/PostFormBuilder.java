/*
 * Builds a POST call from the collected fields and passes null as PostFormRequest's fifth
 * argument; every build() makes a new request.
 */
package com.qx.wz.biznet.builder;

import com.qx.wz.biznet.request.PostFormRequest;
import com.qx.wz.biznet.request.RequestCall;

/**
 * Post Form RequestCall Builder
 */
public class PostFormBuilder extends OkHttpRequestBuilder<PostFormBuilder>
{
    @Override
    public RequestCall build()
    {
        return new PostFormRequest(url, tag, params, headers, null).build();
    }
}
