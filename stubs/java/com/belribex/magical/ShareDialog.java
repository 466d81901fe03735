package com.belribex.magical;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Facebook share SDK's ShareDialog (not served by any registry). It behaves as
 * the SDK does without the Facebook app: show() reports an error to the registered callback, on
 * the main thread.
 */
public final class ShareDialog {

    private ShareCallback callback;

    public ShareDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, ShareCallback callback) {
        this.callback = callback;
    }

    public void show(SharePhotoContent content) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onError(new ShareError("Unable to show the provided content: the Facebook app is not installed"));
                }
            }
        });
    }
}
