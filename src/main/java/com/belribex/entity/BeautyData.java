/*
 * Carries the parameters of a beauty retouch: cleanser and skin color intensities, an integer type
 * with radial and linear region geometry, whitening, bright-eye and dispel-black overlays, tall
 * and slim settings, and an array of Breast entries. It is both Serializable and Parcelable, and
 * writeToParcel and the Parcel constructor exchange fields in one fixed sequence. The three Bitmap
 * fields take part in neither route. Any copy obtained by serialization or parceling therefore has
 * them null, and only the overlay strings survive.
 */
package com.belribex.entity;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Arrays;

public class BeautyData implements Parcelable, Serializable {
    /**
     * Fixed version id for Java serialization; changing it breaks reading of data serialized
     * earlier.
     */
    private static final long serialVersionUID = -2592533863930980971L;

    private float cleanserIntensity;
    private float skinColorWhiteIntensity;
    private float skinColorYellowIntensity;
    private float skinColorBlackIntensity;

    /**
     * Stored and parceled as a plain int; this class defines no allowed values and does not check
     * it.
     */
    private int type;
    /**
     * Plain floats with no ordering check; nothing here requires the inside radius to be smaller
     * than the outside one.
     */
    private float radialInsideRadius;
    private float radialOutsideRadius;
    private float linearAngle;
    private float whitenIntensity;
    private float brightEyeIntensity;
    private float dispelBlackIntensity;
    /**
     * Tall and slim settings each pair a start array with a size and an intensity; none of them is
     * range-checked here.
     */
    private float tallHeight;
    private float tallIntensity;
    private float slimWidth;
    private float slimIntensity;
    /**
     * These arrays can have any length or be null. writeFloatArray stores the length before the
     * values, and createFloatArray returns null for a null array.
     */
    private float[] radialCentral;
    private float[] tallStart;
    private float[] slimStart;
    /**
     * Only the String side of each overlay pair is serialized and parceled. Each Bitmap is
     * transient and is also skipped by writeToParcel, so it must be set again after a round trip.
     */
    private String whiteningOverlay;
    private transient Bitmap whiteningImg;
    private String brightEyeOverlay;
    private transient Bitmap brightEyeImg;
    private String dispelBlackOverlay;
    private transient Bitmap dispelBlackImg;
    /**
     * Parceled with Breast.CREATOR; for Java serialization, non-null elements must themselves be
     * Serializable.
     */
    private Breast[] breasts;

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public float getCleanserIntensity() {
        return cleanserIntensity;
    }

    public void setCleanserIntensity(float cleanserIntensity) {
        this.cleanserIntensity = cleanserIntensity;
    }

    public float getSkinColorWhiteIntensity() {
        return skinColorWhiteIntensity;
    }

    public void setSkinColorWhiteIntensity(float skinColorWhiteIntensity) {
        this.skinColorWhiteIntensity = skinColorWhiteIntensity;
    }

    public float getSkinColorYellowIntensity() {
        return skinColorYellowIntensity;
    }

    public void setSkinColorYellowIntensity(float skinColorYellowIntensity) {
        this.skinColorYellowIntensity = skinColorYellowIntensity;
    }

    public float getSkinColorBlackIntensity() {
        return skinColorBlackIntensity;
    }

    public void setSkinColorBlackIntensity(float skinColorBlackIntensity) {
        this.skinColorBlackIntensity = skinColorBlackIntensity;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Returns the stored reference, not a copy, so a caller that modifies the array modifies this
     * object.
     */
    public float[] getRadialCentral() {
        return radialCentral;
    }

    public void setRadialCentral(float[] radialCentral) {
        this.radialCentral = radialCentral;
    }

    public float getRadialInsideRadius() {
        return radialInsideRadius;
    }

    public void setRadialInsideRadius(float radialInsideRadius) {
        this.radialInsideRadius = radialInsideRadius;
    }

    public float getRadialOutsideRadius() {
        return radialOutsideRadius;
    }

    public void setRadialOutsideRadius(float radialOutsideRadius) {
        this.radialOutsideRadius = radialOutsideRadius;
    }

    public float getLinearAngle() {
        return linearAngle;
    }

    public void setLinearAngle(float linearAngle) {
        this.linearAngle = linearAngle;
    }

    public String getWhiteningOverlay() {
        return whiteningOverlay;
    }

    public void setWhiteningOverlay(String whiteningOverlay) {
        this.whiteningOverlay = whiteningOverlay;
    }

    public Bitmap getWhiteningImg() {
        return whiteningImg;
    }

    public void setWhiteningImg(Bitmap whiteningImg) {
        this.whiteningImg = whiteningImg;
    }

    public float getWhitenIntensity() {
        return whitenIntensity;
    }

    public void setWhitenIntensity(float whitenIntensity) {
        this.whitenIntensity = whitenIntensity;
    }

    public String getBrightEyeOverlay() {
        return brightEyeOverlay;
    }

    public void setBrightEyeOverlay(String brightEyeOverlay) {
        this.brightEyeOverlay = brightEyeOverlay;
    }

    public Bitmap getBrightEyeImg() {
        return brightEyeImg;
    }

    public void setBrightEyeImg(Bitmap brightEyeImg) {
        this.brightEyeImg = brightEyeImg;
    }

    public float getBrightEyeIntensity() {
        return brightEyeIntensity;
    }

    public void setBrightEyeIntensity(float brightEyeIntensity) {
        this.brightEyeIntensity = brightEyeIntensity;
    }

    public String getDispelBlackOverlay() {
        return dispelBlackOverlay;
    }

    public void setDispelBlackOverlay(String dispelBlackOverlay) {
        this.dispelBlackOverlay = dispelBlackOverlay;
    }

    public Bitmap getDispelBlackImg() {
        return dispelBlackImg;
    }

    public void setDispelBlackImg(Bitmap dispelBlackImg) {
        this.dispelBlackImg = dispelBlackImg;
    }

    public float getDispelBlackIntensity() {
        return dispelBlackIntensity;
    }

    public void setDispelBlackIntensity(float dispelBlackIntensity) {
        this.dispelBlackIntensity = dispelBlackIntensity;
    }

    public float[] getTallStart() {
        return tallStart;
    }

    public void setTallStart(float[] tallStart) {
        this.tallStart = tallStart;
    }

    public float getTallHeight() {
        return tallHeight;
    }

    public void setTallHeight(float tallHeight) {
        this.tallHeight = tallHeight;
    }

    public float getTallIntensity() {
        return tallIntensity;
    }

    public void setTallIntensity(float tallIntensity) {
        this.tallIntensity = tallIntensity;
    }

    public float[] getSlimStart() {
        return slimStart;
    }

    public void setSlimStart(float[] slimStart) {
        this.slimStart = slimStart;
    }

    public float getSlimWidth() {
        return slimWidth;
    }

    public void setSlimWidth(float slimWidth) {
        this.slimWidth = slimWidth;
    }

    public float getSlimIntensity() {
        return slimIntensity;
    }

    public void setSlimIntensity(float slimIntensity) {
        this.slimIntensity = slimIntensity;
    }

    public Breast[] getBreasts() {
        return breasts;
    }

    public void setBreasts(Breast[] breasts) {
        this.breasts = breasts;
    }

    @Override
    public String toString() {
        // Unlike the parcel code, this includes the Bitmap fields, printed by their own toString,
        // and it prints arrays through Arrays.toString, where a null array prints as null.
        return "BeautyData{" +
                "cleanserIntensity=" + cleanserIntensity +
                ", skinColorWhiteIntensity=" + skinColorWhiteIntensity +
                ", skinColorYellowIntensity=" + skinColorYellowIntensity +
                ", skinColorBlackIntensity=" + skinColorBlackIntensity +
                ", type=" + type +
                ", radialCentral=" + Arrays.toString(radialCentral) +
                ", radialInsideRadius=" + radialInsideRadius +
                ", radialOutsideRadius=" + radialOutsideRadius +
                ", linearAngle=" + linearAngle +
                ", whiteningOverlay='" + whiteningOverlay + '\'' +
                ", whiteningImg=" + whiteningImg +
                ", whitenIntensity=" + whitenIntensity +
                ", brightEyeOverlay='" + brightEyeOverlay + '\'' +
                ", brightEyeImg=" + brightEyeImg +
                ", brightEyeIntensity=" + brightEyeIntensity +
                ", dispelBlackOverlay='" + dispelBlackOverlay + '\'' +
                ", dispelBlackImg=" + dispelBlackImg +
                ", dispelBlackIntensity=" + dispelBlackIntensity +
                ", tallStart=" + Arrays.toString(tallStart) +
                ", tallHeight=" + tallHeight +
                ", tallIntensity=" + tallIntensity +
                ", slimStart=" + Arrays.toString(slimStart) +
                ", slimWidth=" + slimWidth +
                ", slimIntensity=" + slimIntensity +
                ", breasts=" + Arrays.toString(breasts) +
                '}';
    }

    @Override
    public int describeContents() {
        // 0: no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(this.cleanserIntensity);
        dest.writeFloat(this.skinColorWhiteIntensity);
        dest.writeFloat(this.skinColorYellowIntensity);
        dest.writeFloat(this.skinColorBlackIntensity);
        dest.writeInt(this.type);
        dest.writeFloatArray(this.radialCentral);
        dest.writeFloat(this.radialInsideRadius);
        dest.writeFloat(this.radialOutsideRadius);
        dest.writeFloat(this.linearAngle);
        // writeString and readString keep null as null, so unset overlays survive the trip.
        dest.writeString(this.whiteningOverlay);
        dest.writeFloat(this.whitenIntensity);
        dest.writeString(this.brightEyeOverlay);
        dest.writeFloat(this.brightEyeIntensity);
        dest.writeString(this.dispelBlackOverlay);
        dest.writeFloat(this.dispelBlackIntensity);
        dest.writeFloatArray(this.tallStart);
        dest.writeFloat(this.tallHeight);
        dest.writeFloat(this.tallIntensity);
        dest.writeFloatArray(this.slimStart);
        dest.writeFloat(this.slimWidth);
        dest.writeFloat(this.slimIntensity);
        // Written last, as a length followed by each Breast with the same flags; a null array
        // comes back null.
        dest.writeTypedArray(this.breasts, flags);
    }

    /**
     * Leaves the numbers at 0 and the arrays, strings and bitmaps null.
     */
    public BeautyData() {
    }

    /**
     * Invoked through CREATOR; the reads mirror writeToParcel step for step, and the Bitmap fields
     * are left null because they were never written.
     */
    protected BeautyData(Parcel in) {
        this.cleanserIntensity = in.readFloat();
        this.skinColorWhiteIntensity = in.readFloat();
        this.skinColorYellowIntensity = in.readFloat();
        this.skinColorBlackIntensity = in.readFloat();
        this.type = in.readInt();
        this.radialCentral = in.createFloatArray();
        this.radialInsideRadius = in.readFloat();
        this.radialOutsideRadius = in.readFloat();
        this.linearAngle = in.readFloat();
        this.whiteningOverlay = in.readString();
        this.whitenIntensity = in.readFloat();
        this.brightEyeOverlay = in.readString();
        this.brightEyeIntensity = in.readFloat();
        this.dispelBlackOverlay = in.readString();
        this.dispelBlackIntensity = in.readFloat();
        this.tallStart = in.createFloatArray();
        this.tallHeight = in.readFloat();
        this.tallIntensity = in.readFloat();
        this.slimStart = in.createFloatArray();
        this.slimWidth = in.readFloat();
        this.slimIntensity = in.readFloat();
        // Rebuilds each element with Breast.CREATOR.
        this.breasts = in.createTypedArray(Breast.CREATOR);
    }

    /**
     * Android looks this field up by name when rebuilding instances from a parcel; newArray
     * allocates an array of null slots.
     */
    public static final Creator<BeautyData> CREATOR = new Creator<BeautyData>() {
        @Override
        public BeautyData createFromParcel(Parcel source) {
            return new BeautyData(source);
        }

        @Override
        public BeautyData[] newArray(int size) {
            return new BeautyData[size];
        }
    };
}
