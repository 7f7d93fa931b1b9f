/*
 * Holds the parts of one request and a Request.Builder that fills up in two stages: url, tag and
 * headers at construction, then the timestamp header and the subclass's body and method in
 * generateRequest. build() only wraps this object in a RequestCall, and the Request itself is made
 * when generateRequest runs.
 */
package com.qx.wz.biznet.request;

import com.qx.wz.biznet.QxHttp;
import com.qx.wz.utils.StringUtil;
import okhttp3.Request;
import okhttp3.RequestBody;

import java.util.Map;

/**
 * One request: url, tag, params and headers; subclasses give the body and the method. The
 * signed timestamp of QxHttp.SERVICE goes out as a header.
 */
public abstract class OkHttpRequest
{
    protected String url;
    protected Object tag;
    protected Map<String, String> params;
    protected Map<String, String> headers;

    protected Request.Builder builder = new Request.Builder();

    protected OkHttpRequest(String url, Object tag, Map<String, String> params, Map<String, String> headers)
    {
        this.url = url;
        this.tag = tag;
        this.params = params;
        this.headers = headers;
        builder.url(url).tag(tag);
        if (headers != null)
        {
            for (Map.Entry<String, String> header : headers.entrySet())
            {
                // header() replaces any earlier value for the same name, so of two entries with
                // one name the later wins.
                builder.header(header.getKey(), header.getValue());
            }
        }
    }

    protected abstract RequestBody buildRequestBody();

    protected abstract Request buildRequest(RequestBody requestBody);

    public RequestCall build()
    {
        return new RequestCall(this);
    }

    public Request generateRequest()
    {
        // Read when the request is generated, not at construction, so a call built earlier still
        // sends the newest value; a second generateRequest replaces the header instead of adding
        // one.
        String timestamp = QxHttp.SERVICE.getTimestamp();
        if (StringUtil.isNotBlank(timestamp))
        {
            builder.header(QxHttp.HEADER_TIMESTAMP, timestamp);
        }
        return buildRequest(buildRequestBody());
    }
}
