/*
 * Carries one enlarge circle as plain data that moves through a Parcel or Java serialization. Both
 * arrays are kept by reference: setters store the caller's array and getters hand back that same
 * array, so edits made outside show up here.
 */
package com.belribex.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Arrays;

/**
 * 丰胸的一个圆：圆心和半径（显示像素）、强度（0..1）、显示尺寸 {宽, 高}
 */
public class Breast implements Parcelable, Serializable {

    private static final long serialVersionUID = 1L;

    private float[] circlePoint;
    private float radius;
    private float intensity;
    private float[] dimension;

    public Breast() {
    }

    /**
     * Reads in the order writeToParcel writes: centre array, radius, intensity, then dimension
     * array. An array written as null comes back as null.
     */
    protected Breast(Parcel in) {
        circlePoint = in.createFloatArray();
        radius = in.readFloat();
        intensity = in.readFloat();
        dimension = in.createFloatArray();
    }

    public float[] getCirclePoint() {
        return circlePoint;
    }

    public void setCirclePoint(float[] circlePoint) {
        this.circlePoint = circlePoint;
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public float getIntensity() {
        return intensity;
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    public float[] getDimension() {
        return dimension;
    }

    public void setDimension(float[] dimension) {
        this.dimension = dimension;
    }

    /**
     * Arrays.toString prints a null array as "null", so a circle with unset arrays can still be
     * logged.
     */
    @Override
    public String toString() {
        return "Breast{circlePoint=" + Arrays.toString(circlePoint) + ", radius=" + radius
                + ", intensity=" + intensity + ", dimension=" + Arrays.toString(dimension) + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any change here must be mirrored in the Parcel constructor, because fields are read back
        // by position, not by name.
        dest.writeFloatArray(circlePoint);
        dest.writeFloat(radius);
        dest.writeFloat(intensity);
        dest.writeFloatArray(dimension);
    }

    public static final Creator<Breast> CREATOR = new Creator<Breast>() {
        @Override
        public Breast createFromParcel(Parcel source) {
            return new Breast(source);
        }

        @Override
        public Breast[] newArray(int size) {
            return new Breast[size];
        }
    };
}
