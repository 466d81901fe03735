/*
 * Base for downloadable items: it holds a status code and a progress value, and leaves each
 * subclass to say, for a given file index, where to fetch the file, where to cache it, what to
 * name it and what its MD5 is.
 */
package com.belribex.magical.edit.entity;

import android.content.Context;

import java.io.Serializable;

/**
 * 支持下载,具有下载状态.
 */

public abstract class AbstractDownloadStatus implements IBean, Serializable {

    public static final int NONE = 0;
    /**
     * 等待下载中
     */
    public static final int WAITING = 1;
    /**
     * 下载中
     */
    public static final int LOADING = 2;
    /**
     * 下载的暂停
     */
    public static final int PAUSE = 3;
    /**
     * 下载的错误
     */
    public static final int ERROR = 4;
    /**
     * 下载完成
     */
    public static final int FINISH = 5;
    private static final long serialVersionUID = -1016647338062021384L;
    /**
     * Starts at NONE, and the setter stores any int without checking it against the constants NONE
     * to FINISH.
     */
    private int mDownLoadStatus = NONE;
    /**
     * Starts at 0 and is stored as given, with no range enforced here.
     */
    private float mProgress = 0;

    /**
     * 下载地址
     */
    public abstract String getDownLoadPath(int type);

    /**
     * 获取保存将要保存路径
     */
    public abstract String getSavePath(int from);

    /**
     * 获取缓存保存路径
     */
    public abstract String getCacheSavePath(Context context, int from);

    /**
     * 下载保存的文件名字
     */
    public abstract String getFileName(int from);

    /**
     * 文件的MD5码
     */
    public abstract String getFileMd5(int from);

    public int getDownLoadStatus() {
        return mDownLoadStatus;
    }

    public void setDownLoadStatus(int status) {
        mDownLoadStatus = status;
    }

    public float getProgress() {
        return mProgress;
    }

    public void setProgress(float progress) {
        mProgress = progress;
    }
}
