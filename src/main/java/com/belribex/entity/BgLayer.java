/*
 * Adds a background colour, an image path and an in-memory bitmap to the shared layer placement. A
 * parcel holds the base fields first, then the colour and the path, and the Parcel constructor
 * reads them back in that same order.
 */
package com.belribex.entity;

import android.graphics.Bitmap;
import android.os.Parcel;

/**
 * 背景图层：颜色（0 表示无）或图片
 */
public class BgLayer extends LayerData {

    private static final long serialVersionUID = 1L;

    private int color;
    private String imgPath;
    /**
     * Transient and never parcelled, so it is null after Java deserialization or a parcel round
     * trip, while imgPath survives.
     */
    private transient Bitmap img;

    public BgLayer() {
    }

    protected BgLayer(Parcel in) {
        super(in);
        color = in.readInt();
        imgPath = in.readString();
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public Bitmap getImg() {
        return img;
    }

    public void setImg(Bitmap img) {
        this.img = img;
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(color);
        dest.writeString(imgPath);
    }

    public static final Creator<BgLayer> CREATOR = new Creator<BgLayer>() {
        @Override
        public BgLayer createFromParcel(Parcel source) {
            return new BgLayer(source);
        }

        @Override
        public BgLayer[] newArray(int size) {
            return new BgLayer[size];
        }
    };
}
