/*
 * Turns a response body into a file. parseNetworkResponse copies the stream to destDir/fileName in
 * 8 KB chunks and tracks the bytes written against the content length. Each time the whole percent
 * changes it sends a loading report, and after the streams close it sends a done report. Both
 * reports reach onProgress through HttpClient.runOnMain, so subclasses override onProgress and
 * receive calls on the main thread.
 */
package com.belribex.magical;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes a download to destDir/fileName (an existing file is replaced) and reports progress on
 * the main thread at each whole percent, then once more as done.
 */
public abstract class FileDownloadCallback extends BaseCallback<File> {

    private final String destDir;
    private final String fileName;

    public FileDownloadCallback(String destDir, String fileName) {
        this.destDir = destDir;
        this.fileName = fileName;
    }

    public void onProgress(DownloadProgress progress) {
    }

    @Override
    public File parseNetworkResponse(ResponseBody body) throws Throwable {
        File dir = new File(destDir);
        // An existing directory is used as is; a directory that is missing and cannot be created
        // stops the download with an IOException.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File file = new File(dir, fileName);
        long total = body.payload.contentLength();
        long done = 0;
        int lastPercent = -1;
        InputStream in = body.payload.byteStream();
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
                done += count;
                // For example, 4096 of 10000 bytes gives 40. A length of zero or less keeps
                // percent at -1, so a single loading report goes out, clamped to 0.
                int percent = total > 0 ? (int) (done * 100 / total) : -1;
                // Reports only when the whole percent changes, so a known length yields at most
                // 101 loading reports however small the chunks are.
                if (percent != lastPercent) {
                    lastPercent = percent;
                    report(2, percent / 100f);
                }
            }
        } finally {
            out.close();
            in.close();
        }
        // Sent after both streams are closed, so the file is complete when the done report
        // arrives.
        report(5, 1f);
        return file;
    }

    private void report(int status, float percent) {
        // Clamps the -1 used for an unknown length to 0.
        final DownloadProgress progress = new DownloadProgress(status, Math.max(percent, 0f));
        HttpClient.runOnMain(new Runnable() {
            @Override
            public void run() {
                onProgress(progress);
            }
        });
    }
}
