/*
 * Parses an HTTP body as JSON into T with Gson. The target type is chosen in this order:
 * responseType, then responseClass, then the type argument that the subclass declares.
 */
package com.belribex.magical;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.Reader;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class JsonResponseCallback<T> extends BaseCallback<T> {

    private Type responseType;
    private Class<T> responseClass;

    @Override
    public void onSuccess(Response<T> response) {
    }

    @Override
    public final T parseNetworkResponse(ResponseBody body) throws Throwable {
        okhttp3.ResponseBody httpBody = body.payload;
        T result = null;
        // With no body, null is returned and nothing is parsed.
        if (httpBody != null) {
            Gson jsonParser = new Gson();
            // 复用已创建的字符流，没有时按响应的字符集新建 (charStream keeps the reader it creates,
            // so later reads of this body share one reader)
            Reader reader = httpBody.charStream();
            JsonReader jsonReader = new JsonReader(reader);
            if (responseType != null) {
                result = jsonParser.fromJson(jsonReader, responseType);
            } else if (responseClass != null) {
                result = jsonParser.fromJson(jsonReader, (Type) responseClass);
            } else {
                // This needs a subclass that declares a concrete argument, for example new
                // JsonResponseCallback<NetBean<List<FilterCategory>>>() {}. A subclass with no
                // type argument fails the ParameterizedType cast.
                Type genType = getClass().getGenericSuperclass();
                Type type = ((ParameterizedType) genType).getActualTypeArguments()[0];
                result = jsonParser.fromJson(jsonReader, type);
            }
        }
        return result;
    }
}
