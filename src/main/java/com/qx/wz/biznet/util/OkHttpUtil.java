/*
 * Encodes params as a URL-encoded form body in the map's iteration order. Null params give an
 * empty form, and a null value is sent as an empty string, e.g. {a=null} becomes a=.
 */
package com.qx.wz.biznet.util;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import java.util.Map;

/**
 * Request bodies: params as a form.
 */
public final class OkHttpUtil
{
    private OkHttpUtil()
    {
    }

    public static RequestBody createRequestBody(Map<String, String> params)
    {
        FormBody.Builder builder = new FormBody.Builder();
        if (params != null)
        {
            for (Map.Entry<String, String> param : params.entrySet())
            {
                builder.add(param.getKey(), param.getValue() == null ? "" : param.getValue());
            }
        }
        return builder.build();
    }
}
