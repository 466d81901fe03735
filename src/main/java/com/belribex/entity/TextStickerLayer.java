/*
 * Adds a rendered text image, kept as a file path and as an in-memory bitmap, to the shared layer
 * placement. A parcel holds the base fields followed by the path; the bitmap is never written.
 */
package com.belribex.entity;

import android.graphics.Bitmap;
import android.os.Parcel;

/**
 * 文字贴纸图层
 */
public class TextStickerLayer extends LayerData {

    private static final long serialVersionUID = 1L;

    private String imgPath;
    /**
     * Transient, so it is null after Java deserialization, and also after a parcel round trip
     * because writeToParcel skips it.
     */
    private transient Bitmap img;

    public TextStickerLayer() {
    }

    protected TextStickerLayer(Parcel in) {
        super(in);
        imgPath = in.readString();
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
    public String toString() {
        // Puts this layer's path on its own line, ahead of the base placement text.
        return "TextStickerLayer{imgPath='" + imgPath + "'}\n" + super.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(imgPath);
    }

    public static final Creator<TextStickerLayer> CREATOR = new Creator<TextStickerLayer>() {
        @Override
        public TextStickerLayer createFromParcel(Parcel source) {
            return new TextStickerLayer(source);
        }

        @Override
        public TextStickerLayer[] newArray(int size) {
            return new TextStickerLayer[size];
        }
    };
}
