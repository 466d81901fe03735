/*
 * Sends the map entries as form fields to the URL after serverUrl routing, using the shared
 * OkHttpClient. On the main thread, the callback gets the status code and body text for any
 * response. When the call fails or the body cannot be read, it gets onFailure instead.
 */
package com.belribex.magical;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;

/**
 * Posts a form and reports the status and body text to an HttpClient2.HttpCallback.
 */
public final class HttpPost {

    public static void post(String url, Map<String, String> form, final HttpClient2.HttpCallback callback) {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> field : form.entrySet()) {
            body.add(field.getKey(), field.getValue());
        }
        okhttp3.Request request = new okhttp3.Request.Builder().url(HttpClient.serverUrl(url)).post(body.build()).build();
        HttpClient.getInstance().getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                HttpClient.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                try {
                    // Statuses other than 2xx are also delivered here, with their body.
                    // HttpClient.enqueue treats them as errors.
                    final int code = response.code();
                    // The text is read on the network thread before finally closes the response.
                    // Only the String goes to the main thread.
                    final String text = response.body().string();
                    HttpClient.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(code, text);
                        }
                    });
                } catch (IOException e) {
                    // A failed body read is passed to the same main-thread onFailure path as a
                    // network failure.
                    onFailure(call, e);
                } finally {
                    response.close();
                }
            }
        });
    }
}
