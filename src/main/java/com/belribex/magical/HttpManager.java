package com.belribex.magical;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.OkHttpClient;

/**
 * GET and form-POST helper of AppConstants: builds RequestCalls and hands results to an
 * HttpCallback on the main thread. It shares HttpClient's OkHttpClient.
 */
public final class HttpManager {

    private static HttpManager instance;

    public final OkHttpClient client = HttpClient.getInstance().getClient();

    public static synchronized HttpManager getInstance() {
        if (instance == null) {
            instance = new HttpManager();
        }
        return instance;
    }

    public static RequestBuilder requestBuilder() {
        return new RequestBuilder();
    }

    /**
     * An OkHttp callback that reads the body text and passes it, or the failure, to callback on
     * the main thread. A status other than 2xx is a failure. id is the request's id.
     */
    public Callback newCallback(final HttpCallback callback, int id) {
        return new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(callback, null, e);
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + " " + response.request().url());
                    }
                    deliver(callback, response.body().string(), null);
                } catch (IOException e) {
                    deliver(callback, null, e);
                } finally {
                    response.close();
                }
            }
        };
    }

    /**
     * Posts form as form fields with headers as request headers.
     */
    public void post(String url, Map<String, String> headers, Map<String, String> form, HttpCallback callback) {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> field : form.entrySet()) {
            body.add(field.getKey(), field.getValue());
        }
        okhttp3.Request request = new okhttp3.Request.Builder().url(HttpClient.serverUrl(url))
                .headers(Headers.of(headers)).post(body.build()).build();
        HttpCallback.onBeforeRequest();
        client.newCall(request).enqueue(newCallback(callback, 0));
    }

    private static void deliver(final HttpCallback callback, final String body, final Exception error) {
        HttpClient.runOnMain(new Runnable() {
            @Override
            public void run() {
                callback.onResult(body, error);
            }
        });
    }

    public static final class RequestBuilder {
        private String url;
        private Map<String, String> headers;
        private Map<String, String> params;

        public RequestBuilder url(String url) {
            this.url = url;
            return this;
        }

        public RequestBuilder headers(Map<String, String> headers) {
            this.headers = headers;
            return this;
        }

        public RequestBuilder params(Map<String, String> params) {
            this.params = params;
            return this;
        }

        public RequestCall build() {
            return new RequestCall(new RequestCall.RequestSpec(url, headers, params));
        }
    }
}
