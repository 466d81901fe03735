package com.belribex.magical;

import java.io.IOException;

/**
 * Holds the callback of HttpPost.post.
 */
public final class HttpClient2 {

    /**
     * Called on the main thread: onResponse with the status code and the body String, or
     * onFailure when no response came.
     */
    public abstract static class HttpCallback {
        public abstract void onResponse(int statusCode, Object response);

        public abstract void onFailure(IOException e);
    }
}
