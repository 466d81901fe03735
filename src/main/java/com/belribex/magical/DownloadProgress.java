package com.belribex.magical;

/**
 * Progress of a download: status uses the codes of AbstractDownloadStatus (2 loading, 5 done),
 * percent runs from 0 to 1.
 */
public final class DownloadProgress {

    public final int status;
    public final float percent;

    DownloadProgress(int status, float percent) {
        this.status = status;
        this.percent = percent;
    }
}
