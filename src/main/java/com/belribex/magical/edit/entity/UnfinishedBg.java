/*
 * Snapshot of a background being edited: its transform as a float array, a padding, the chosen
 * category and the chosen entry. It is Serializable along with both bean types, and the setters
 * keep the references they are given, so later changes to a passed matrix array show through.
 */
package com.belribex.magical.edit.entity;

import java.io.Serializable;

/**
 * 一个未完成的背景.
 */

public class UnfinishedBg implements Serializable {

    private static final long serialVersionUID = 8514115781421252318L;

    private float[] mMatrix;

    private float mPadding;

    private BackgroundBean mBackgroundBean;

    private BackgroundBean.BgListBean mBgListBean;

    public float[] getMatrix() {
        return mMatrix;
    }

    public void setMatrix(float[] matrix) {
        mMatrix = matrix;
    }

    public float getPadding() {
        return mPadding;
    }

    public void setPadding(float padding) {
        mPadding = padding;
    }

    public BackgroundBean getBackgroundBean() {
        return mBackgroundBean;
    }

    public void setBackgroundBean(BackgroundBean backgroundBean) {
        mBackgroundBean = backgroundBean;
    }

    public BackgroundBean.BgListBean getBgListBean() {
        return mBgListBean;
    }

    public void setBgListBean(BackgroundBean.BgListBean bgListBean) {
        mBgListBean = bgListBean;
    }
}
