/*
 * Image sticker layer: LayerData plus an image path, a transient Bitmap, and alpha, blend type and
 * intensity, hue and blur settings. writeToParcel lets LayerData write first and then appends the
 * path and the five settings. The Parcel constructor reads them back in the same order after
 * super(in). The Bitmap is left out of both the Parcel and Java serialization, so a restored
 * sticker has img null and keeps only imgPath.
 */
package com.belribex.entity;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 图片贴纸图层
 */
public class ImgStickerLayer extends LayerData implements Parcelable, Serializable {

    /**
     * Kept fixed so stored stickers still deserialize; a mismatch throws InvalidClassException.
     */
    private static final long serialVersionUID = 5710588527480969573L;

    /**
     * 图片路径
     */
    private String imgPath;

    /**
     * transient 表示图片不会跟随着该类序列化
     */
    private transient Bitmap img;

    /**
     * 透明度
     */
    private float alpha;

    /**
     * 混合模式
     */
    private String blendType;

    /**
     * 混合模式的强度
     */
    private float blendIntensity;

    /**
     * 色相
     */
    private float hue;

    /**
     * 模糊
     */
    private float blur;

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public Bitmap getImg() {
        return img;
    }

    public void setImg(Bitmap img) {
        this.img = img;
    }

    /**
     * No range is enforced, so any float a caller passes is stored and parceled as it is.
     */
    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public String getBlendType() {
        return blendType;
    }

    public void setBlendType(String blendType) {
        this.blendType = blendType;
    }

    public float getBlendIntensity() {
        return blendIntensity;
    }

    public void setBlendIntensity(float blendIntensity) {
        this.blendIntensity = blendIntensity;
    }

    public float getHue() {
        return hue;
    }

    public void setHue(float hue) {
        this.hue = hue;
    }

    public float getBlur() {
        return blur;
    }

    public void setBlur(float blur) {
        this.blur = blur;
    }

    /**
     * Lists only this class's fields, without LayerData's values and unlike ImgLayer.toString; the
     * Bitmap prints through its own toString.
     */
    @Override
    public String toString() {
        return "ImgStickerLayer{" +
                "imgPath='" + imgPath + '\'' +
                ", img=" + img +
                ", alpha=" + alpha +
                ", blendType='" + blendType + '\'' +
                ", blendIntensity=" + blendIntensity +
                ", hue=" + hue +
                ", blur=" + blur +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The wire order is LayerData's fields, then imgPath, alpha, blendType, blendIntensity, hue
     * and blur. The reader must follow the same sequence. If it read blendType before alpha, for
     * example, every later value would be misread.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.imgPath);
        dest.writeFloat(this.alpha);
        dest.writeString(this.blendType);
        dest.writeFloat(this.blendIntensity);
        dest.writeFloat(this.hue);
        dest.writeFloat(this.blur);
    }

    /**
     * Every float starts at 0.0f and both strings start null until their setters are called.
     */
    public ImgStickerLayer() {
    }

    /**
     * Expects a Parcel written by writeToParcel; super(in) must consume LayerData's part before
     * the sticker fields are read.
     */
    protected ImgStickerLayer(Parcel in) {
        super(in);
        this.imgPath = in.readString();
        this.alpha = in.readFloat();
        this.blendType = in.readString();
        this.blendIntensity = in.readFloat();
        this.hue = in.readFloat();
        this.blur = in.readFloat();
    }

    /**
     * The platform looks up this exact field name to rebuild stickers from a Parcel.
     */
    public static final Creator<ImgStickerLayer> CREATOR = new Creator<ImgStickerLayer>() {
        @Override
        public ImgStickerLayer createFromParcel(Parcel source) {
            return new ImgStickerLayer(source);
        }

        @Override
        public ImgStickerLayer[] newArray(int size) {
            return new ImgStickerLayer[size];
        }
    };
}
