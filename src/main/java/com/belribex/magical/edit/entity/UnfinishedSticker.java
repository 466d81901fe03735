/*
 * Snapshot of a sticker or text item being edited: a transform array, a size array and its text,
 * with slots for a style text bean, a custom text bean and a sticker bean, plus network data and a
 * paint configuration. Setters store the references they get without copying.
 */
package com.belribex.magical.edit.entity;

import com.xiaopo.flying.sticker.PaintConfig;

import java.io.Serializable;

/**
 * 未完成的贴纸.
 */

public class UnfinishedSticker implements Serializable {

    private static final long serialVersionUID = 8721023764247856421L;

    private float[] mMatrix;
    private String mText;

    private StyleTextBean mStyleTextBean;
    private CustomTextBean mCustomTextBean;
    private StickerCateBean.StickersBean mStickersBean;

    /**
     * Typed as Object, so Java serialization of the whole snapshot throws NotSerializableException
     * unless the object held here is Serializable; the same holds for mPaintConfig.
     */
    private Object mNetData;
    private PaintConfig mPaintConfig;
    /**
     * Stored as given, with no length checked.
     */
    private float[] mSize;

    public Object getNetData() {
        return mNetData;
    }

    public void setNetData(Object netData) {
        mNetData = netData;
    }

    public PaintConfig getPaintConfig() {
        return mPaintConfig;
    }

    public void setPaintConfig(PaintConfig paintConfig) {
        mPaintConfig = paintConfig;
    }

    public float[] getMatrix() {
        return mMatrix;
    }

    public void setMatrix(float[] matrix) {
        mMatrix = matrix;
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text;
    }

    public float[] getSize() {
        return mSize;
    }

    public void setSize(float[] size) {
        mSize = size;
    }

    public StyleTextBean getStyleTextBean() {
        return mStyleTextBean;
    }

    public void setStyleTextBean(StyleTextBean styleTextBean) {
        mStyleTextBean = styleTextBean;
    }

    public CustomTextBean getCustomTextBean() {
        return mCustomTextBean;
    }

    public void setCustomTextBean(CustomTextBean customTextBean) {
        mCustomTextBean = customTextBean;
    }

    public StickerCateBean.StickersBean getStickersBean() {
        return mStickersBean;
    }

    public void setStickersBean(StickerCateBean.StickersBean stickersBean) {
        mStickersBean = stickersBean;
    }
}
