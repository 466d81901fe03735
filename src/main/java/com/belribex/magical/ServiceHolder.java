/*
 * Creates one DownloadManager from the given context and exposes it as helper.
 */
package com.belribex.magical;

import android.content.Context;

public final class ServiceHolder {
    public DownloadManager helper;

    public ServiceHolder(Context context) {
        this.helper = new DownloadManager(context);
    }
}
