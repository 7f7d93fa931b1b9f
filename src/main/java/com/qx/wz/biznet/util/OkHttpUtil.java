package com.qx.wz.biznet.util;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.util.Map;

/**
 * Request bodies: params as a form, or a JSON text.
 */
public final class OkHttpUtil
{
    private static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=UTF-8");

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

    public static RequestBody createRequestBody(String json)
    {
        return RequestBody.create(MEDIA_TYPE_JSON, json == null ? "" : json);
    }
}
