/*
 * Checks the result envelope before decoding. checkResult throws for a body that is not an object
 * or has a non-zero code, and otherwise returns the element that Gson binds to the type argument
 * found by reflection. Subclasses narrow which element gets decoded by overriding checkResult.
 */
package com.qx.wz.biznet.callback;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qx.wz.biznet.exception.QxException;
import com.qx.wz.biznet.internal.ErrorHandler;
import okhttp3.Response;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Reads a JSON answer into T with Gson. An answer whose result code is not 0 becomes a
 * QxException with that code and message.
 *
 * @param <T> type of the parsed answer, taken from the subclass's type argument
 */
public abstract class GsonCallBack<T> extends Callback<T>
{
    protected final Gson mGson = new Gson();

    @Override
    public T parseResponse(Response response) throws Exception
    {
        // Reads the whole body once; an OkHttp body can't be read again after this.
        return mGson.fromJson(checkResult(response.body().string()), resultType());
    }

    /**
     * The checked answer; subclasses pick the part that becomes T.
     */
    protected JsonElement checkResult(String body) throws QxException
    {
        JsonElement json = JsonParser.parseString(body);
        if (!json.isJsonObject())
        {
            throw new QxException(ErrorHandler.UNKNOWN_ERROR, "not a result: " + body);
        }
        JsonObject result = json.getAsJsonObject();
        // A missing code counts as success; a code that is not a number makes getAsInt throw.
        int code = result.has("code") ? result.get("code").getAsInt() : 0;
        if (code != 0)
        {
            String message = result.has("message") ? result.get("message").getAsString() : "";
            throw new QxException(code, message);
        }
        return result;
    }

    private Type resultType()
    {
        Type type = getClass().getGenericSuperclass();
        // Works only when the runtime class's direct superclass carries the type argument, e.g.
        // new GsonCallBack<Foo>() {} gives Foo; a raw subclass gets Object.class.
        return type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[0] : Object.class;
    }
}
