package com.belribex.magical;

import android.content.Context;

/**
 * The app's download service: one Downloader over the system download manager.
 */
public final class DownloadManager {

    public final Downloader downloader;

    public DownloadManager(Context context) {
        this.downloader = new Downloader(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }
}
