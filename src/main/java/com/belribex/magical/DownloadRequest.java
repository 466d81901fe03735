package com.belribex.magical;

import java.io.File;

/**
 * A GET whose body the FileDownloadCallback writes to its file.
 */
public final class DownloadRequest extends Request<File, DownloadRequest> {

    DownloadRequest(String url) {
        super(url);
    }

    public void execute(FileDownloadCallback callback) {
        HttpClient.enqueue(this, new okhttp3.Request.Builder().url(url).tag(tag).get().build(), callback);
    }
}
