/*
 * Carries one HSL adjustment: an angle range given by a start and an end angle, hue, saturation
 * and lightness amounts, and a falloff value. All six are floats with no range checks, so whatever
 * a setter receives is stored and passed on as it is. It moves between components as a Parcel,
 * through writeToParcel, the Parcel constructor and CREATOR, or through Java serialization.
 */
package com.belribex.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class HSLAdjustmentData implements Parcelable, Serializable {

    /**
     * Kept fixed so stored instances still deserialize; a mismatch throws InvalidClassException.
     */
    private static final long serialVersionUID = -4926509611662598161L;

    /**
     * 起始角度
     */
    private float startAngle;

    /**
     * 结束角度
     */
    private float endAngle;

    /**
     * 色相
     */
    private float hue;

    /**
     * 饱和度
     */
    private float saturation;

    /**
     * 亮度
     */
    private float lightness;

    /**
     * 平滑度
     */
    private float fallOff;

    public float getStartAngle() {
        return startAngle;
    }

    public void setStartAngle(float startAngle) {
        this.startAngle = startAngle;
    }

    public float getEndAngle() {
        return endAngle;
    }

    public void setEndAngle(float endAngle) {
        this.endAngle = endAngle;
    }

    public float getHue() {
        return hue;
    }

    public void setHue(float hue) {
        this.hue = hue;
    }

    public float getSaturation() {
        return saturation;
    }

    public void setSaturation(float saturation) {
        this.saturation = saturation;
    }

    public float getLightness() {
        return lightness;
    }

    public void setLightness(float lightness) {
        this.lightness = lightness;
    }

    public float getFallOff() {
        return fallOff;
    }

    public void setFallOff(float fallOff) {
        this.fallOff = fallOff;
    }

    /**
     * Leaves every value at 0.0f until its setter is called.
     */
    public HSLAdjustmentData() {
    }

    /**
     * Prints all six values in the same order they are parceled.
     */
    @Override
    public String toString() {
        return "HSLAdjustmentData{" +
                "startAngle=" + startAngle +
                ", endAngle=" + endAngle +
                ", hue=" + hue +
                ", saturation=" + saturation +
                ", lightness=" + lightness +
                ", fallOff=" + fallOff +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes six floats in the order startAngle, endAngle, hue, saturation, lightness, fallOff.
     * The Parcel constructor reads the same sequence. Because every value is a float, swapping two
     * lines in only one method raises no error; the two values just trade places, for example hue
     * coming back as saturation.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(this.startAngle);
        dest.writeFloat(this.endAngle);
        dest.writeFloat(this.hue);
        dest.writeFloat(this.saturation);
        dest.writeFloat(this.lightness);
        dest.writeFloat(this.fallOff);
    }

    /**
     * Expects the Parcel to be positioned at data written by writeToParcel, with exactly six
     * floats.
     */
    protected HSLAdjustmentData(Parcel in) {
        this.startAngle = in.readFloat();
        this.endAngle = in.readFloat();
        this.hue = in.readFloat();
        this.saturation = in.readFloat();
        this.lightness = in.readFloat();
        this.fallOff = in.readFloat();
    }

    /**
     * The platform finds this exact field name to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<HSLAdjustmentData> CREATOR = new Creator<HSLAdjustmentData>() {
        @Override
        public HSLAdjustmentData createFromParcel(Parcel source) {
            return new HSLAdjustmentData(source);
        }

        @Override
        public HSLAdjustmentData[] newArray(int size) {
            return new HSLAdjustmentData[size];
        }
    };
}
