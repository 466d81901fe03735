/*
 * Holds where one layer sits on a canvas: canvas and image sizes, rotation angle, translation,
 * per-axis scale and two mirror flags. BgLayer and TextStickerLayer extend it and parcel these
 * fields first, then their own. A layer can move as a Parcelable, be written with Java
 * serialization, or be duplicated through copyLayer.
 */
package com.belribex.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 图层的位置数据：画布大小、图片大小、旋转、平移、缩放、镜像
 */
public class LayerData implements Parcelable, Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    private float canvasWidth;
    private float canvasHeight;
    private float imageWidth;
    private float imageHeight;
    private float angle;
    private float transX;
    private float transY;
    /**
     * Scale starts at 1 on both axes, so a new layer draws at its image size; the Parcel
     * constructor overwrites it with the written value.
     */
    private float scaleX = 1f;
    private float scaleY = 1f;
    private boolean flipHorizontally;
    private boolean flipVertically;

    public LayerData() {
    }

    /**
     * Subclasses call this first, so the base fields always head the parcel. The read order must
     * equal writeToParcel's order.
     */
    protected LayerData(Parcel in) {
        canvasWidth = in.readFloat();
        canvasHeight = in.readFloat();
        imageWidth = in.readFloat();
        imageHeight = in.readFloat();
        angle = in.readFloat();
        transX = in.readFloat();
        transY = in.readFloat();
        scaleX = in.readFloat();
        scaleY = in.readFloat();
        flipHorizontally = in.readByte() != 0;
        flipVertically = in.readByte() != 0;
    }

    /**
     * A shallow clone of the runtime class.
     */
    public Object copyLayer() throws CloneNotSupportedException {
        // Object.clone makes an object of the runtime class with every field copied. All fields
        // here are primitives, so the copy stands alone, but a subclass's reference fields, such
        // as a bitmap, are shared. CloneNotSupportedException cannot occur, because Cloneable is
        // implemented here and inherited by subclasses.
        return super.clone();
    }

    public float getCanvasWidth() {
        return canvasWidth;
    }

    public void setCanvasWidth(float canvasWidth) {
        this.canvasWidth = canvasWidth;
    }

    public float getCanvasHeight() {
        return canvasHeight;
    }

    public void setCanvasHeight(float canvasHeight) {
        this.canvasHeight = canvasHeight;
    }

    public float getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(float imageWidth) {
        this.imageWidth = imageWidth;
    }

    public float getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(float imageHeight) {
        this.imageHeight = imageHeight;
    }

    public float getAngle() {
        return angle;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public float getTransX() {
        return transX;
    }

    public void setTransX(float transX) {
        this.transX = transX;
    }

    public float getTransY() {
        return transY;
    }

    public void setTransY(float transY) {
        this.transY = transY;
    }

    public float getScaleX() {
        return scaleX;
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    public boolean isFlipHorizontally() {
        return flipHorizontally;
    }

    public boolean isFlipVertically() {
        return flipVertically;
    }

    @Override
    public String toString() {
        // A new layer prints canvas=0.0x0.0 and scale=1.0,1.0.
        return "LayerData{canvas=" + canvasWidth + "x" + canvasHeight + ", image=" + imageWidth + "x" + imageHeight
                + ", angle=" + angle + ", trans=" + transX + "," + transY + ", scale=" + scaleX + "," + scaleY
                + ", flip=" + flipHorizontally + "," + flipVertically + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(canvasWidth);
        dest.writeFloat(canvasHeight);
        dest.writeFloat(imageWidth);
        dest.writeFloat(imageHeight);
        dest.writeFloat(angle);
        dest.writeFloat(transX);
        dest.writeFloat(transY);
        dest.writeFloat(scaleX);
        dest.writeFloat(scaleY);
        // Each flag goes in as one byte, 1 or 0, and reads back as true for any non-zero byte.
        dest.writeByte((byte) (flipHorizontally ? 1 : 0));
        dest.writeByte((byte) (flipVertically ? 1 : 0));
    }

    /**
     * Reads only the base fields. A parcel written by a subclass must be read through that
     * subclass's own CREATOR, or its extra fields stay unread.
     */
    public static final Creator<LayerData> CREATOR = new Creator<LayerData>() {
        @Override
        public LayerData createFromParcel(Parcel source) {
            return new LayerData(source);
        }

        @Override
        public LayerData[] newArray(int size) {
            return new LayerData[size];
        }
    };
}
