package com.belribex.magical;

/**
 * A request being built: its URL (already pointed at the server setting) and the tag that
 * cancelDownloads matches. Handed to BaseCallback.onStart.
 */
public abstract class Request<T, R extends Request> {

    final String url;
    Object tag;

    Request(String url) {
        this.url = HttpClient.serverUrl(url);
    }

    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }
}
