/*
 * Holds one end of a split-tone setting, a packed colour int and an intensity, and moves it
 * through a Parcel or Java serialization. The parcel is just the colour followed by the intensity,
 * read back in that order.
 */
package com.belribex.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 分离色调的一端（高光或阴影）：颜色（0 表示关闭）和强度
 */
public class ToneAdjustmentData implements Parcelable, Serializable {

    private static final long serialVersionUID = 1L;

    private int color;
    private float intensity;

    public ToneAdjustmentData() {
    }

    protected ToneAdjustmentData(Parcel in) {
        color = in.readInt();
        intensity = in.readFloat();
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public float getIntensity() {
        return intensity;
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    @Override
    public String toString() {
        // Integer.toHexString shows the colour unsigned, so opaque red 0xFFFF0000 prints as
        // ffff0000 and a zero colour as 0.
        return "ToneAdjustmentData{color=" + Integer.toHexString(color) + ", intensity=" + intensity + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this order in step with the Parcel constructor, since fields are read by position.
        dest.writeInt(color);
        dest.writeFloat(intensity);
    }

    public static final Creator<ToneAdjustmentData> CREATOR = new Creator<ToneAdjustmentData>() {
        @Override
        public ToneAdjustmentData createFromParcel(Parcel source) {
            return new ToneAdjustmentData(source);
        }

        @Override
        public ToneAdjustmentData[] newArray(int size) {
            return new ToneAdjustmentData[size];
        }
    };
}
