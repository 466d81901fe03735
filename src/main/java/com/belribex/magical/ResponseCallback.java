package com.belribex.magical;

/**
 * An HttpCallback for text responses: onSuccess gets the body String, onFailure a failed request,
 * and onComplete follows either.
 */
public abstract class ResponseCallback extends HttpCallback {

    public abstract void onSuccess(Object response);

    public void onFailure() {
    }

    public void onComplete() {
    }

    @Override
    final void onResult(String body, Exception error) {
        if (error == null) {
            onSuccess(body);
        } else {
            onFailure();
        }
        onComplete();
    }
}
