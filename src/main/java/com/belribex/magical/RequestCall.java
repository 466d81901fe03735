package com.belribex.magical;

import java.util.Map;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

/**
 * One GET being prepared by AppConstants.sendGetRequest: its spec, the built request, optional
 * timeouts (0 = the shared client's), the client and the call.
 */
public final class RequestCall {

    public final RequestSpec requestSpec;
    public okhttp3.Request request;
    public long readTimeout;
    public long writeTimeout;
    public long connectTimeout;
    public OkHttpClient client;
    public Call call;

    RequestCall(RequestSpec requestSpec) {
        this.requestSpec = requestSpec;
    }

    public static final class RequestSpec {
        private final String url;
        private final Map<String, String> headers;
        private final Map<String, String> params;

        RequestSpec(String url, Map<String, String> headers, Map<String, String> params) {
            this.url = url;
            this.headers = headers;
            this.params = params;
        }

        /**
         * A GET of url (pointed at the server setting) with params as query parameters and
         * headers as request headers.
         */
        public okhttp3.Request generateRequest(HttpCallback callback) {
            HttpUrl.Builder builder = HttpUrl.get(HttpClient.serverUrl(url)).newBuilder();
            if (params != null) {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    builder.addQueryParameter(param.getKey(), param.getValue());
                }
            }
            okhttp3.Request.Builder request = new okhttp3.Request.Builder().url(builder.build()).get();
            if (headers != null) {
                request.headers(Headers.of(headers));
            }
            return request.build();
        }

        public int getId() {
            return 0;
        }
    }
}
