/*
 * Image layer: LayerData plus an image path and an in-memory Bitmap. Only the path is saved. The
 * Bitmap is transient and is not written to the Parcel, so after either kind of round trip img is
 * null and has to be set again. Both clone and copy call LayerData.copyLayer and cast its result.
 */
package com.belribex.entity;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 图片图层
 */
public class ImgLayer extends LayerData implements Parcelable, Serializable, Cloneable {

    /**
     * Kept fixed so stored layers still deserialize; a mismatch throws InvalidClassException.
     */
    private static final long serialVersionUID = -7686842471785051763L;

    /**
     * 图片路径
     */
    private String imgPath;

    /**
     * transient 表示图片不会跟随着该类序列化
     */
    private transient Bitmap img;

    /**
     * Casts the result of copyLayer; if it is not an ImgLayer at runtime, the cast throws
     * ClassCastException.
     */
    @Override
    public ImgLayer clone() throws CloneNotSupportedException {
        return (ImgLayer) super.copyLayer();
    }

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

    public final ImgLayer copy() throws CloneNotSupportedException {
        return (ImgLayer) super.copyLayer();
    }

    /**
     * Puts this class's fields first, then a newline and LayerData's own text.
     */
    @Override
    public String toString() {
        return "ImgLayer{" +
                "imgPath='" + imgPath + '\'' +
                ", img=" + img +
                '}' + "\n" + super.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * LayerData's fields are written first and imgPath last. The Parcel constructor calls
     * super(in) before it reads imgPath, so both must keep this order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.imgPath);
    }

    public ImgLayer() {
    }

    protected ImgLayer(Parcel in) {
        super(in);
        this.imgPath = in.readString();
    }

    /**
     * Used by the platform to rebuild ImgLayer instances from a Parcel.
     */
    public static final Creator<ImgLayer> CREATOR = new Creator<ImgLayer>() {
        @Override
        public ImgLayer createFromParcel(Parcel source) {
            return new ImgLayer(source);
        }

        @Override
        public ImgLayer[] newArray(int size) {
            return new ImgLayer[size];
        }
    };
}
