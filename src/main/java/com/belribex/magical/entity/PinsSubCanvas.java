/*
 * Holds the saved state of one collage frame so it can travel in a Parcel or be written with Java
 * serialization. Fields are filled one by one through setters. The Parcel constructor reads
 * fifteen values in the order writeToParcel writes them: eight ints for the frame edges and
 * paddings, the image rect as a Parcelable, then floats, float arrays and the tag string. The
 * getters return the stored RectF and arrays themselves, so a caller that changes them changes
 * this object.
 */
package com.belribex.magical.entity;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One photo frame of a saved collage: frame bounds and paddings, the image rect, angle and
 * matrix, corner radii, rotation, alpha and the photo path (tag).
 */
public class PinsSubCanvas implements Parcelable, Serializable {

    /**
     * A fixed value stops Java deserialization from rejecting stored objects when the class
     * changes in a compatible way.
     */
    private static final long serialVersionUID = 1L;
    private int left;
    private int top;
    private int right;
    private int bottom;
    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;
    /**
     * May be null; writeParcelable stores a null marker and readParcelable restores null.
     */
    private RectF imageLTRB;
    private float imageAngle;
    /**
     * Corner radii; a null array round-trips as null through writeFloatArray and createFloatArray.
     */
    private float[] corners;
    private float rotation;
    private float imageAlpha;
    private String tag;
    /**
     * Image matrix values kept as a plain array; null round-trips as null, as it does for the
     * corner array.
     */
    private float[] imageMatrix;

    public PinsSubCanvas() {
    }

    protected PinsSubCanvas(Parcel in) {
        left = in.readInt();
        top = in.readInt();
        right = in.readInt();
        bottom = in.readInt();
        paddingLeft = in.readInt();
        paddingTop = in.readInt();
        paddingRight = in.readInt();
        paddingBottom = in.readInt();
        // RectF's own class loader is passed so the framework class can be found while
        // unparcelling.
        imageLTRB = in.readParcelable(RectF.class.getClassLoader());
        imageAngle = in.readFloat();
        corners = in.createFloatArray();
        rotation = in.readFloat();
        imageAlpha = in.readFloat();
        tag = in.readString();
        imageMatrix = in.createFloatArray();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(left);
        dest.writeInt(top);
        dest.writeInt(right);
        dest.writeInt(bottom);
        dest.writeInt(paddingLeft);
        dest.writeInt(paddingTop);
        dest.writeInt(paddingRight);
        dest.writeInt(paddingBottom);
        dest.writeParcelable(imageLTRB, flags);
        dest.writeFloat(imageAngle);
        dest.writeFloatArray(corners);
        dest.writeFloat(rotation);
        dest.writeFloat(imageAlpha);
        dest.writeString(tag);
        dest.writeFloatArray(imageMatrix);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PinsSubCanvas> CREATOR = new Creator<PinsSubCanvas>() {
        @Override
        public PinsSubCanvas createFromParcel(Parcel source) {
            return new PinsSubCanvas(source);
        }

        @Override
        public PinsSubCanvas[] newArray(int size) {
            return new PinsSubCanvas[size];
        }
    };

    public int getLeft() {
        return left;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public int getRight() {
        return right;
    }

    public void setRight(int right) {
        this.right = right;
    }

    public int getBottom() {
        return bottom;
    }

    public void setBottom(int bottom) {
        this.bottom = bottom;
    }

    public int getPaddingLeft() {
        return paddingLeft;
    }

    public void setPaddingLeft(int paddingLeft) {
        this.paddingLeft = paddingLeft;
    }

    public int getPaddingTop() {
        return paddingTop;
    }

    public void setPaddingTop(int paddingTop) {
        this.paddingTop = paddingTop;
    }

    public int getPaddingRight() {
        return paddingRight;
    }

    public void setPaddingRight(int paddingRight) {
        this.paddingRight = paddingRight;
    }

    public int getPaddingBottom() {
        return paddingBottom;
    }

    public void setPaddingBottom(int paddingBottom) {
        this.paddingBottom = paddingBottom;
    }

    public RectF getImageLTRB() {
        return imageLTRB;
    }

    public void setImageLTRB(RectF imageLTRB) {
        this.imageLTRB = imageLTRB;
    }

    public float getImageAngle() {
        return imageAngle;
    }

    public void setImageAngle(float imageAngle) {
        this.imageAngle = imageAngle;
    }

    public float[] getCorners() {
        return corners;
    }

    public void setCorners(float[] corners) {
        this.corners = corners;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public float getImageAlpha() {
        return imageAlpha;
    }

    public void setImageAlpha(float imageAlpha) {
        this.imageAlpha = imageAlpha;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public float[] getImageMatrix() {
        return imageMatrix;
    }

    public void setImageMatrix(float[] imageMatrix) {
        this.imageMatrix = imageMatrix;
    }
}
