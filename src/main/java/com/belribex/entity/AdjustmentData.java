/*
 * Carries the numeric settings of a set of photo adjustments, as float intensities, two tone
 * objects and an array of HSL data, so they can be passed between Android components or stored. It
 * supports two routes. Java serialization writes all fields. Under Parcelable, writeToParcel emits
 * the fields in a fixed sequence and the Parcel constructor, reached through CREATOR, reads them
 * back in that same sequence, so the two parcel methods must always change together.
 */
package com.belribex.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Arrays;

public class AdjustmentData implements Parcelable, Serializable {
    /**
     * Fixed so Java serialization stays compatible while the fields stay compatible; changing it
     * makes earlier serialized data fail with InvalidClassException.
     */
    private static final long serialVersionUID = -4383960189839311205L;

    /**
     * No range is enforced on any intensity; each is 0 on a freshly constructed instance and
     * otherwise holds whatever its setter was given.
     */
    private float brightnessIntensity;
    private float contrastIntensity;
    private float saturationIntensity;
    private float sharpenIntensity;
    private float shadowIntensity;
    private float aberrationIntensity;
    private float vignetteIntensity;
    private float beatifyIntensity;
    private float temperatureIntensity;
    private float blurIntensity;
    private float grainIntensity;
    private float fadeIntensity;
    private float exposureIntensity;
    private float structureIntensity;
    private float highlightIntensity;
    /**
     * These may be null; the parcel code writes and restores null as null. For Java serialization
     * to succeed, non-null tone objects and array elements must themselves be Serializable.
     */
    private ToneAdjustmentData highlightTone;
    private ToneAdjustmentData shadowTone;

    private HSLAdjustmentData[] hslAdjustmentData;

    public float getBrightnessIntensity() {
        return brightnessIntensity;
    }

    public void setBrightnessIntensity(float brightnessIntensity) {
        this.brightnessIntensity = brightnessIntensity;
    }

    public float getContrastIntensity() {
        return contrastIntensity;
    }

    public void setContrastIntensity(float contrastIntensity) {
        this.contrastIntensity = contrastIntensity;
    }

    public float getSaturationIntensity() {
        return saturationIntensity;
    }

    public void setSaturationIntensity(float saturationIntensity) {
        this.saturationIntensity = saturationIntensity;
    }

    public float getSharpenIntensity() {
        return sharpenIntensity;
    }

    public void setSharpenIntensity(float sharpenIntensity) {
        this.sharpenIntensity = sharpenIntensity;
    }

    public float getShadowIntensity() {
        return shadowIntensity;
    }

    public void setShadowIntensity(float shadowIntensity) {
        this.shadowIntensity = shadowIntensity;
    }

    public float getAberrationIntensity() {
        return aberrationIntensity;
    }

    public void setAberrationIntensity(float aberrationIntensity) {
        this.aberrationIntensity = aberrationIntensity;
    }

    public float getVignetteIntensity() {
        return vignetteIntensity;
    }

    public void setVignetteIntensity(float vignetteIntensity) {
        this.vignetteIntensity = vignetteIntensity;
    }

    public float getBeatifyIntensity() {
        return beatifyIntensity;
    }

    public void setBeatifyIntensity(float beatifyIntensity) {
        this.beatifyIntensity = beatifyIntensity;
    }

    public float getTemperatureIntensity() {
        return temperatureIntensity;
    }

    public void setTemperatureIntensity(float temperatureIntensity) {
        this.temperatureIntensity = temperatureIntensity;
    }

    public float getBlurIntensity() {
        return blurIntensity;
    }

    public void setBlurIntensity(float blurIntensity) {
        this.blurIntensity = blurIntensity;
    }

    public float getGrainIntensity() {
        return grainIntensity;
    }

    public void setGrainIntensity(float grainIntensity) {
        this.grainIntensity = grainIntensity;
    }

    public float getFadeIntensity() {
        return fadeIntensity;
    }

    public void setFadeIntensity(float fadeIntensity) {
        this.fadeIntensity = fadeIntensity;
    }

    /**
     * Returns the stored array itself, not a copy, so element changes made by the caller alter
     * this object.
     */
    public HSLAdjustmentData[] getHslAdjustmentData() {
        return hslAdjustmentData;
    }

    public void setHslAdjustmentData(HSLAdjustmentData[] hslAdjustmentData) {
        this.hslAdjustmentData = hslAdjustmentData;
    }

    public float getExposureIntensity() {
        return exposureIntensity;
    }

    public void setExposureIntensity(float exposureIntensity) {
        this.exposureIntensity = exposureIntensity;
    }

    public float getStructureIntensity() {
        return structureIntensity;
    }

    public void setStructureIntensity(float structureIntensity) {
        this.structureIntensity = structureIntensity;
    }

    public float getHighlightIntensity() {
        return highlightIntensity;
    }

    public void setHighlightIntensity(float highlightIntensity) {
        this.highlightIntensity = highlightIntensity;
    }

    public ToneAdjustmentData getHighlightTone() {
        return highlightTone;
    }

    public void setHighlightTone(ToneAdjustmentData highlightTone) {
        this.highlightTone = highlightTone;
    }

    public ToneAdjustmentData getShadowTone() {
        return shadowTone;
    }

    public void setShadowTone(ToneAdjustmentData shadowTone) {
        this.shadowTone = shadowTone;
    }

    @Override
    public String toString() {
        // The array is printed element by element through Arrays.toString; the tone objects print
        // through their own toString, or as null.
        return "AdjustmentData{" +
                "brightnessIntensity=" + brightnessIntensity +
                ", contrastIntensity=" + contrastIntensity +
                ", saturationIntensity=" + saturationIntensity +
                ", sharpenIntensity=" + sharpenIntensity +
                ", shadowIntensity=" + shadowIntensity +
                ", aberrationIntensity=" + aberrationIntensity +
                ", vignetteIntensity=" + vignetteIntensity +
                ", beatifyIntensity=" + beatifyIntensity +
                ", temperatureIntensity=" + temperatureIntensity +
                ", blurIntensity=" + blurIntensity +
                ", grainIntensity=" + grainIntensity +
                ", fadeIntensity=" + fadeIntensity +
                ", hslAdjustmentData=" + Arrays.toString(hslAdjustmentData) +
                ", exposureIntensity=" + exposureIntensity +
                ", structureIntensity=" + structureIntensity +
                ", highlightIntensity=" + highlightIntensity +
                ", highlightTone=" + highlightTone +
                ", shadowTone=" + shadowTone +
                '}';
    }

    @Override
    public int describeContents() {
        // 0 marks that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(this.brightnessIntensity);
        dest.writeFloat(this.contrastIntensity);
        dest.writeFloat(this.saturationIntensity);
        dest.writeFloat(this.sharpenIntensity);
        dest.writeFloat(this.shadowIntensity);
        dest.writeFloat(this.aberrationIntensity);
        dest.writeFloat(this.vignetteIntensity);
        dest.writeFloat(this.beatifyIntensity);
        dest.writeFloat(this.temperatureIntensity);
        dest.writeFloat(this.blurIntensity);
        dest.writeFloat(this.grainIntensity);
        dest.writeFloat(this.fadeIntensity);
        // Writes the length and then each element with the same flags; a null array is written as
        // length -1 and read back as null.
        dest.writeTypedArray(this.hslAdjustmentData, flags);
        dest.writeFloat(this.exposureIntensity);
        dest.writeFloat(this.structureIntensity);
        dest.writeFloat(this.highlightIntensity);
        // writeParcelable also records the class name, which the reader resolves with the class
        // loader passed in the constructor.
        dest.writeParcelable(this.highlightTone, flags);
        dest.writeParcelable(this.shadowTone, flags);
    }

    /**
     * Leaves every float at 0 and the tone and HSL references null.
     */
    public AdjustmentData() {
    }

    /**
     * Called through CREATOR when a parcel is unmarshalled; the reads must stay in the exact order
     * of writeToParcel.
     */
    protected AdjustmentData(Parcel in) {
        this.brightnessIntensity = in.readFloat();
        this.contrastIntensity = in.readFloat();
        this.saturationIntensity = in.readFloat();
        this.sharpenIntensity = in.readFloat();
        this.shadowIntensity = in.readFloat();
        this.aberrationIntensity = in.readFloat();
        this.vignetteIntensity = in.readFloat();
        this.beatifyIntensity = in.readFloat();
        this.temperatureIntensity = in.readFloat();
        this.blurIntensity = in.readFloat();
        this.grainIntensity = in.readFloat();
        this.fadeIntensity = in.readFloat();
        // Each element is rebuilt with HSLAdjustmentData.CREATOR.
        this.hslAdjustmentData = in.createTypedArray(HSLAdjustmentData.CREATOR);
        this.exposureIntensity = in.readFloat();
        this.structureIntensity = in.readFloat();
        this.highlightIntensity = in.readFloat();
        // The ToneAdjustmentData class loader is passed so the recorded class name can be
        // resolved; a loader that cannot see that class makes unmarshalling fail.
        this.highlightTone = in.readParcelable(ToneAdjustmentData.class.getClassLoader());
        this.shadowTone = in.readParcelable(ToneAdjustmentData.class.getClassLoader());
    }

    /**
     * Android looks up this public static field by name to rebuild instances; newArray only
     * allocates an array of null slots.
     */
    public static final Creator<AdjustmentData> CREATOR = new Creator<AdjustmentData>() {
        @Override
        public AdjustmentData createFromParcel(Parcel source) {
            return new AdjustmentData(source);
        }

        @Override
        public AdjustmentData[] newArray(int size) {
            return new AdjustmentData[size];
        }
    };
}
