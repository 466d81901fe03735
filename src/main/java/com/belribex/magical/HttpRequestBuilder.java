/*
 * Collects RequestParams, then execute turns them into a form body. HttpClient.enqueue reports
 * start, parsing and the result to the BaseCallback.
 */
package com.belribex.magical;

import java.util.Map;

import okhttp3.FormBody;

/**
 * A form POST: the params go out as form fields in the order they were put.
 */
public final class HttpRequestBuilder extends Request<Object, HttpRequestBuilder> {

    private RequestParams params;

    HttpRequestBuilder(String url) {
        super(url);
    }

    public HttpRequestBuilder params(RequestParams params) {
        this.params = params;
        return this;
    }

    public <T> void execute(BaseCallback<T> callback) {
        FormBody.Builder form = new FormBody.Builder();
        // Without params, an empty form is posted.
        if (params != null) {
            for (Map.Entry<String, String> field : params.fields.entrySet()) {
                form.add(field.getKey(), field.getValue());
            }
        }
        // The tag is set on the OkHttp request, which lets the request be found later in the
        // shared dispatcher.
        HttpClient.enqueue(this, new okhttp3.Request.Builder().url(url).tag(tag).post(form.build()).build(), callback);
    }
}
