/*
 * Returns the body read whole as text, with no result-code check; the body can't be read again
 * afterwards.
 */
package com.qx.wz.biznet.callback;

import okhttp3.Response;

/**
 * Hands the answer's body on as text.
 */
public abstract class StringCallback extends Callback<String>
{
    @Override
    public String parseResponse(Response response) throws Exception
    {
        return response.body().string();
    }
}
