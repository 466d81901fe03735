package com.belribex.magical;

import android.util.Log;

/**
 * Callback of one request. parseNetworkResponse runs on the network thread; the other methods
 * run on the main thread.
 */
public abstract class BaseCallback<T> {

    public void onStart(Request<T, ? extends Request> request) {
    }

    public abstract void onSuccess(Response<T> response);

    public void onError(Response<T> response) {
        if (response != null && response.exception != null) {
            Log.w("HttpClient", "request failed", response.exception);
        }
    }

    public void onCacheSuccess(Response<T> response) {
    }

    public abstract T parseNetworkResponse(ResponseBody body) throws Throwable;
}
