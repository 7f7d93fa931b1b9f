/*
 * Builder contract for attaching request parameters, either as a whole map or as one key-value
 * pair.
 */
package com.qx.wz.biznet.builder;

import java.util.Map;

/**
 * ParamsBuilder Interface
 */
public interface HasParamsable
{
    OkHttpRequestBuilder params(Map<String, String> params);
    
    OkHttpRequestBuilder addParams(String key, String val);
}
