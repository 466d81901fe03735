package com.belribex.magical;

/**
 * The body of a successful response, read once by the callback's parseNetworkResponse.
 */
public final class ResponseBody {

    public final okhttp3.ResponseBody payload;

    ResponseBody(okhttp3.Response response) {
        this.payload = response.body();
    }
}
