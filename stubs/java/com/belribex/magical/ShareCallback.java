package com.belribex.magical;

/**
 * Stand-in for the Facebook SDK's FacebookCallback of a share (not served by any registry).
 * onSuccess receives a ShareResult.ShareResultData.
 */
public interface ShareCallback {
    void onSuccess(Object result);

    void onCancel();

    void onError(ShareError error);
}
