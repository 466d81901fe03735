package com.belribex.magical;

/**
 * The result of one request: the parsed body, or the exception that ended it.
 */
public final class Response<T> {

    public final T body;
    public final Throwable exception;

    Response(T body, Throwable exception) {
        this.body = body;
        this.exception = exception;
    }
}
