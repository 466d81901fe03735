package com.belribex.magical;

import java.io.File;

/**
 * Callback for various File I/O events
 */

public interface DownloadListener {

    /**
     * downloadFile calls this during response parsing, separately from onDownloadSucceeded.
     */
    void onFileCached(File file);

    void onDownloadSucceeded(File file);

    void onDownloadFailed();

}
