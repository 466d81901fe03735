package com.belribex.magical;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

/**
 * The app's HTTP client on OkHttp: form POSTs (post) and file downloads (get) share one
 * OkHttpClient, whose dispatcher SubscribedFilterLoader.cancelDownloads searches by tag.
 * Responses are parsed on the network thread; every callback runs on the main thread.
 * <p>
 * Server setting: when the system property "artists.server" names a server (for example
 * "http://127.0.0.1:8080"), every request of the app goes there with its path and query kept.
 * Unset, the URLs in the code stand.
 */
public final class HttpClient {

    public static final String SERVER_PROPERTY = "artists.server";

    private static HttpClient instance;

    private final OkHttpClient client = new OkHttpClient();

    private HttpClient() {
    }

    public static synchronized HttpClient getInstance() {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    public OkHttpClient getClient() {
        return client;
    }

    public static HttpRequestBuilder post(String url) {
        return new HttpRequestBuilder(url);
    }

    public static DownloadRequest get(String url) {
        return new DownloadRequest(url);
    }

    /**
     * The URL as sent: scheme, host and port replaced by those of the server setting, if set.
     */
    static String serverUrl(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        HttpUrl base = server == null || server.isEmpty() ? null : HttpUrl.parse(server);
        HttpUrl target = HttpUrl.parse(url);
        if (base == null || target == null) {
            return url;
        }
        return target.newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build().toString();
    }

    static void runOnMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * onStart first, then the call; the body is parsed by the callback on the network thread, and
     * onSuccess or onError follows on the main thread. A status other than 2xx is an error.
     */
    static <T> void enqueue(final Request handle, okhttp3.Request request, final BaseCallback<T> callback) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                callback.onStart(handle);
            }
        });
        getInstance().client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(callback, null, e);
            }

            @Override
            public void onResponse(Call call, okhttp3.Response raw) {
                try {
                    if (!raw.isSuccessful()) {
                        throw new IOException("HTTP " + raw.code() + " " + raw.request().url());
                    }
                    deliver(callback, callback.parseNetworkResponse(new ResponseBody(raw)), null);
                } catch (Throwable t) {
                    deliver(callback, null, t);
                } finally {
                    raw.close();
                }
            }
        });
    }

    private static <T> void deliver(final BaseCallback<T> callback, T body, Throwable exception) {
        final Response<T> response = new Response<>(body, exception);
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (response.exception == null) {
                    callback.onSuccess(response);
                } else {
                    callback.onError(response);
                }
            }
        });
    }
}
