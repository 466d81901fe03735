/*
 * Adds three view-state flags (downloaded, downloading, selected) on top of the status code and
 * progress inherited from AbstractDownloadStatus, and the two text font beans extend it and supply
 * the path methods.
 */
package com.belribex.magical.edit.entity;

import java.io.Serializable;

public abstract class AbstTextBean extends AbstractDownloadStatus implements IBean, Serializable {

    private static final long serialVersionUID = 272416931185930078L;
    /**
     * Kept apart from the inherited status code, so these setters never change getDownLoadStatus
     * or getProgress.
     */
    private boolean mAlreadyDown;
    private boolean mIsDownloading;
    private boolean mIsSelect;

    public boolean isAlreadyDown() {
        return mAlreadyDown;
    }

    public void setAlreadyDown(boolean alreadyDown) {
        mAlreadyDown = alreadyDown;
    }

    public boolean isDownloading() {
        return mIsDownloading;
    }

    public void setDownloading(boolean downloading) {
        mIsDownloading = downloading;
    }

    public boolean isSelect() {
        return mIsSelect;
    }

    public void setSelect(boolean select) {
        mIsSelect = select;
    }
}
