package com.belribex.magical;

/**
 * Receives the result of an HttpManager request on the main thread.
 */
public abstract class HttpCallback {

    /**
     * Runs before each request is sent; nothing is needed there.
     */
    public static void onBeforeRequest() {
    }

    /**
     * body is the response text, or null with error set when the request failed.
     */
    abstract void onResult(String body, Exception error);
}
