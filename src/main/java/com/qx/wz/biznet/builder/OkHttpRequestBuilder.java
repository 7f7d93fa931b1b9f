/*
 * Collects the parts of a request through fluent setters that return the concrete builder type T,
 * so a chain keeps the subclass's methods; each subclass turns the fields into a RequestCall.
 */
package com.qx.wz.biznet.builder;

import com.qx.wz.biznet.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base of the request builders: url, tag, params and headers, then build() gives the call.
 */
public abstract class OkHttpRequestBuilder<T extends OkHttpRequestBuilder> implements HasParamsable
{
    protected String url;
    protected Object tag;
    protected Map<String, String> headers;
    protected Map<String, String> params;

    public T url(String url)
    {
        this.url = url;
        // Unchecked cast that holds as long as each subclass names itself as T.
        return (T) this;
    }

    /**
     * Replaces the params with a copy of the given map.
     */
    @Override
    public T params(Map<String, String> params)
    {
        this.params = params == null ? null : new LinkedHashMap<>(params);
        return (T) this;
    }

    @Override
    public T addParams(String key, String val)
    {
        // Created lazily as a LinkedHashMap so params keep insertion order; a repeated key
        // replaces the value but keeps its first position, e.g. a=1, b=2, a=3 gives a=3, b=2.
        if (this.params == null)
        {
            params = new LinkedHashMap<>();
        }
        params.put(key, val);
        return (T) this;
    }

    public abstract RequestCall build();
}
