/*
 * Keeps the parent's envelope check, then hands only the data member to Gson; a missing or
 * JSON-null data decodes to null.
 */
package com.qx.wz.cloudlog.callback;

import com.google.gson.JsonElement;
import com.qx.wz.biznet.callback.GsonCallBack;
import com.qx.wz.biznet.exception.QxException;

/**
 * Reads the "data" of a successful result into T (the server config).
 */
public abstract class ConfigCallback<T> extends GsonCallBack<T>
{
    @Override
    protected JsonElement checkResult(String body) throws QxException
    {
        return super.checkResult(body).getAsJsonObject().get("data");
    }
}
